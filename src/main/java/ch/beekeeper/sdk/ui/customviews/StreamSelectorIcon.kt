/*
 * Shows a tinted icon with a count badge. The badge zooms in when the count first turns positive,
 * zooms out when the count drops to zero or below, and otherwise only has its text updated. The
 * init block injects colors, inflates the layout and tints the icon, in that order. badgeVisible
 * holds the badge's intended state, so setBadgeCount picks show, hide or update without reading
 * the view itself.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.animation.AnimationListener
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import javax.inject.Inject

import kotterknife.bindView

class StreamSelectorIcon @JvmOverloads constructor(context: Context,
                                                   attrs: AttributeSet? = null,
                                                   defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    @Inject
    lateinit var colors: BeekeeperColors

    private val icon: ImageView by bindView(R.id.stream_selector_icon)
    private val badge: TextView by bindView(R.id.stream_selector_badge)

    /**
     * Flips as soon as a show or hide starts, while the view itself stays visible through the
     * zoom-out.
     */
    private var badgeVisible: Boolean = false

    init {
        // Injection has to run before icon.setColorFilter below reads colors, or the lateinit field
        // throws.
        injectDependencies(context)
        // Inflating must come before the tint call, because the bound icon view only exists once
        // this layout is in place.
        setContentView(R.layout.stream_selector_icon)
        icon.setColorFilter(colors.mainContrast)
    }

    fun setBadgeCount(count: Int) {
        // For counts 0, 3, 5, 0, 0 in turn: the first call matches no branch, 3 shows the badge, 5
        // only changes the text, 0 hides it, and the last 0 again matches nothing. Negative counts
        // act like zero.
        when {
            // Show badge with animation
            !badgeVisible && count > 0 -> {
                badgeVisible = true
                badge.setVisible(true)
                badge.text = formatCount(count)
                badge.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.badge_zoom))
            }

            // Hide badge with animation
            badgeVisible && count <= 0 -> {
                badgeVisible = false
                val hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out)
                hideAnimation.setAnimationListener(object : AnimationListener() {
                    override fun onAnimationEnd(animation: Animation) {
                        // The view is hidden only when the zoom-out ends, so the animation stays
                        // visible while it runs.
                        badge.setVisible(false)
                    }
                })
                badge.startAnimation(hideAnimation)
            }

            // Update current value
            count > 0 -> {
                badge.text = formatCount(count)
            }
        }
    }

    private fun formatCount(count: Int): String {
        // Counts above 100 read "100+", while exactly 100 still reads "100".
        return if (count > MAX_COUNT) "100+"  else count.toString()
    }

    companion object {
        private const val MAX_COUNT = 100
    }
}
