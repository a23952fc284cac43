/*
 * Animates a view's layout width from its width at construction to a target width, rewriting the
 * layout params on each frame.
 */
package ch.beekeeper.sdk.ui.utils.animation

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class ResizeWidthAnimation(private val view: View, private val width: Int) : Animation() {
    private val oldWidth = view.width

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // Linear blend: for example, oldWidth 100, width 300 and interpolatedTime 0.5 give 200.
        val newWidth = oldWidth + (((width - oldWidth) * interpolatedTime)).toInt()
        view.layoutParams.width = newWidth
        view.requestLayout()
    }

    override fun willChangeBounds() = true
}
