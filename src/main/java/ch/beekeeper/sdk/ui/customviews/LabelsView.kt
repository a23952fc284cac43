/*
 * A FlowLayout of labels that draws each label as a pill and can briefly highlight one of them.
 * After every measure pass, the corner radius of each child's GradientDrawable background is set
 * to half the child's measured height, skipping tailView. highlightLabel fades a chosen label's
 * stroke color from the warning color to the injected link color while shrinking it back from a
 * slight enlargement.
 */
package ch.beekeeper.sdk.ui.customviews

import android.animation.AnimatorSet
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.dimen

import javax.inject.Inject

class LabelsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FlowLayout(context, attrs, defStyleAttr) {

    @Inject
    lateinit var colors: BeekeeperColors

    private val startColor: Int by lazy { context.color(R.color.warning) }
    private val strokeWidth: Int by lazy { dimen(R.dimen.label_stroke_width) }

    init {
        injectDependencies(context)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        bubbleViews()
    }

    private fun bubbleViews() {
        // Children other than tailView need a GradientDrawable background or none; a null
        // background is skipped. A child 48 px tall gets a radius of 24, so its ends are fully
        // round.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child !== tailView) {
                val background = child.background as GradientDrawable?
                background?.cornerRadius = child.measuredHeight.toFloat() / 2
            }
        }
    }

    fun highlightLabel(index: Int) {
        val view = getChildAt(index)
        // An index outside the children yields null from getChildAt, so nothing happens.
        if (view != null && view !== tailView) {
            highlightView(view)
        }
    }

    private fun highlightView(view: View) {
        // Views whose background is not a GradientDrawable are not animated.
        if (view.background is GradientDrawable) {
            val background = view.background as GradientDrawable
            val endColor = colors.link
            val colorAnimation =
                ValueAnimator.ofObject(ArgbEvaluator(), startColor, endColor)
            colorAnimation.duration = 750L
            colorAnimation.addUpdateListener {
                background.setStroke(
                    strokeWidth,
                    it.animatedValue as Int
                )
                view.background = background
            }
            val scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", 1.05f, 1f)
            val scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", 1.05f, 1f)
            scaleXAnimator.duration = 500L
            scaleYAnimator.duration = 500L
            val animatorSet = AnimatorSet()
            // The 750 ms stroke fade and both 500 ms scale animations from 1.05 to 1 start
            // together.
            animatorSet.play(colorAnimation).with(scaleXAnimator).with(scaleYAnimator)
            animatorSet.start()
        }
    }
}
