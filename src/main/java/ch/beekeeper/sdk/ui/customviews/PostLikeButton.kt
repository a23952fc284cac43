/*
 * Shows a like toggle made of a heart icon and a label, tinted from injected colors. Assigning
 * isLiked updates the label at once and swaps the icon. The first assignment applies its state
 * without animation. Later changes zoom the icon out, swap it, then zoom it back in.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.animation.AnimationListener
import ch.beekeeper.sdk.ui.utils.animation.AnimationUtils
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.setContentView

import javax.inject.Inject

import kotterknife.bindView

class PostLikeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    @Inject lateinit var colors: BeekeeperColors

    private val likeButtonLabel: TextView by bindView(R.id.stream_post_like_button_label)
    private val likeButtonIcon: ImageView by bindView(R.id.stream_post_like_button_icon)

    /**
     * Null until isLiked is first assigned, which lets the setter tell the initial state apart
     * from a real change.
     */
    private var liked: Boolean? = null

    var isLiked: Boolean
        get() = liked ?: false
        set(value) {
            // Assigning the current value does nothing, so no animation replays.
            if (value == liked) {
                return
            }
            val animate = liked != null
            liked = value
            updateViews(value, animate)
        }

    init {
        // Must run before colors is read below, since colors is lateinit and would throw if read
        // before injection.
        injectDependencies(context)
        setContentView(R.layout.post_like_button)
        gravity = Gravity.CENTER

        likeButtonLabel.setTextColor(colors.link)
    }

    private fun updateViews(liked: Boolean, animate: Boolean) {
        updateLabel(liked)
        if (animate) {
            // The icon is swapped only once the zoom-out ends, so the new icon appears as it zooms
            // back in.
            AnimationUtils.zoomOut(likeButtonIcon, object : AnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    updateIcon(liked)
                    AnimationUtils.zoomIn(likeButtonIcon)
                }
            })
        } else {
            updateIcon(liked)
        }
    }

    private fun updateIcon(liked: Boolean) {
        if (liked) {
            val color = likeButtonIcon.color(R.color.like)
            likeButtonIcon.setImageResource(R.drawable.ic_favorite_black_24dp)
            likeButtonIcon.setColorFilter(color)
        } else {
            likeButtonIcon.setImageResource(R.drawable.ic_favorite_border_black_24dp)
            likeButtonIcon.setColorFilter(colors.link)
        }

    }

    private fun updateLabel(liked: Boolean) {
        // Shows the unlike text while liked and the like text otherwise.
        likeButtonLabel.setText(if (liked) R.string.btn_unlike else R.string.btn_like)
    }
}
