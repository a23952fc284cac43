package ch.beekeeper.sdk.ui.utils.animation

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.annotation.AnimRes
import ch.beekeeper.sdk.ui.R
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.milliseconds

class AnimationUtils : android.view.animation.AnimationUtils() {

    companion object {
        /**
         * Duration of a quick fade.
         */
        val QUICK_FADE_DURATION = 100.milliseconds

        /**
         * Default length for fade in & out
         */
        private val NORMAL_FADE_DURATION = 300.milliseconds

        /**
         * Duration of static zoom animation.
         */
        private val ZOOM_ANIM_DURATION = 150.milliseconds

        /**
         * Exposes the platform loader through this class's companion.
         */
        fun loadAnimation(context: Context, @AnimRes animationResourceId: Int): Animation {
            return android.view.animation.AnimationUtils.loadAnimation(context, animationResourceId)
        }

        /**
         * Fades in View
         *
         * @param view     View to fade in.
         * @param listener Listener set for callback methods
         */
        fun fadeIn(view: View, listener: Animation.AnimationListener? = null, duration: TimeValue = NORMAL_FADE_DURATION) {
            fadeView(view, true, listener, duration)
        }

        /**
         * Fades out View
         *
         * @param view     View to fade out.
         * @param listener Listener set for callback methods
         */
        fun fadeOut(view: View, listener: Animation.AnimationListener? = null, duration: TimeValue = NORMAL_FADE_DURATION) {
            fadeView(view, false, listener, duration)
        }

        /**
         * Fades view in and out.
         *
         * @param view       View to fade out or in.
         * @param fadeIn     If true fade view in, if false fade view out.
         */
        private fun fadeView(view: View, fadeIn: Boolean, listener: Animation.AnimationListener?, duration: TimeValue = NORMAL_FADE_DURATION) {
            // Forced visible first, otherwise a hidden view would animate unseen; after a fade out
            // it stays VISIBLE but fully transparent.
            view.visibility = View.VISIBLE
            // Alpha runs 0 to 1 when fading in and 1 to 0 when fading out.
            val animation = AlphaAnimation(if (fadeIn) 0.0f else 1.0f, if (fadeIn) 1.0f else 0.0f)
            animation.duration = duration.toMilliseconds
            // Keeps the end alpha once finished; without it a faded-out view would snap back to
            // opaque.
            animation.fillAfter = true
            animation.setAnimationListener(listener)
            view.startAnimation(animation)
        }

        fun zoomIn(view: View, listener: Animation.AnimationListener? = null) {
            zoomView(view, true, listener)
        }

        fun zoomOut(view: View, listener: Animation.AnimationListener? = null) {
            zoomView(view, false, listener)
        }

        private fun zoomView(view: View, zoomIn: Boolean, listener: Animation.AnimationListener?) {
            // Same as fading: made visible before zooming so a hidden view shows the animation.
            view.visibility = View.VISIBLE
            val animation = android.view.animation.AnimationUtils.loadAnimation(view.context, (if (zoomIn) R.anim.zoom_in else R.anim.zoom_out))
            // Overrides any duration declared in the anim resource, so zooms always take 150 ms.
            animation.duration = ZOOM_ANIM_DURATION.toMilliseconds
            animation.fillAfter = true
            animation.setAnimationListener(listener)
            view.startAnimation(animation)
        }
    }

}
