/*
 * A floating view that slides up into place when isShowing becomes true and slides down by its own
 * height when it becomes false. It also plays zoom animations when its badge is shown or hidden.
 * It inflates its own layout, starts invisible, and is moved below its position once its height is
 * known. Both properties act only when their value actually changes.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout

import androidx.core.view.ViewCompat

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.animation.AnimationListener
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setDuration
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import kotlin.properties.Delegates

import kotterknife.bindView

import me.sargunvohra.lib.ktunits.milliseconds

internal class ScrollToBottomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        private val ANIMATION_DURATION = 200.milliseconds
    }

    /**
     * true animates translationY to 0, and false moves the view down by its full height, each over
     * 200 ms. Assigning the current value starts no animation.
     */
    var isShowing by Delegates.observable(false) { _, old, new ->
        if (old != new) {
            if (new) {
                ViewCompat.animate(this).translationY(0f).setDuration(ANIMATION_DURATION).start()
            } else {
                ViewCompat.animate(this).translationY(height.toFloat()).setDuration(ANIMATION_DURATION).start()
            }
        }
    }

    var badgeVisible = false
        set(value) {
            // This guard keeps the zoom animation from replaying when the same value is assigned
            // again.
            if (field != value) {
                field = value
                updateBadge()
            }
        }

    private val badge: View by bindView(R.id.badge)

    init {
        setContentView(R.layout.scroll_to_bottom_view)
        visibility = View.INVISIBLE

        // Initially hide the view below the parent's bottom edge.
        // Slight workaround because height is not valid yet at this point and can not be used to calculate the proper translation.
        post { translationY = height.toFloat() }
    }

    private fun updateBadge() {
        if (badgeVisible) {
            badge.setVisible(true)
            val animation = AnimationUtils.loadAnimation(context, R.anim.badge_zoom)
            badge.startAnimation(animation)
        } else {
            // The badge stays visible while zoom_out plays and is hidden only in onAnimationEnd,
            // so the shrink can be seen.
            val animation = AnimationUtils.loadAnimation(context, R.anim.zoom_out)
            animation.setAnimationListener(object : AnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    badge.setVisible(false)
                }
            })
            badge.startAnimation(animation)
        }
    }
}
