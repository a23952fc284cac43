/*
 * Draws a rounded outlined rectangle with a faint fill of the same color, plus a solid inner
 * rectangle that covers the left ratio fraction of its width. The radius, ratio and stroke width
 * are read from XML attributes in init, and the property setters restyle the drawables.
 * onSizeChanged sets the outer bounds inside the padding, and the inner width is derived from
 * those bounds.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View

import ch.beekeeper.sdk.ui.R

import kotlin.properties.Delegates

class RatioView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    var cornerRadius by Delegates.observable(0, { _, _, _ -> updateView() })

    /**
     * Unlike the other properties, changing ratio resizes the inner shape and redraws the view. A
     * ratio of 0 gives an empty inner shape and 1 fills the full width.
     */
    var ratio by Delegates.observable(0f, { _, _, _ -> updateInnerShape(); invalidate() })

    var color by Delegates.observable(0, { _, _, _ -> updateView() })

    var strokeWidth by Delegates.observable(0, { _, _, _ -> updateView() })

    private val backAlpha = 0.1f
    private val outerShapeStroke = GradientDrawable()
    private val outerShapeBack = GradientDrawable()
    private val innerShape = GradientDrawable()

    init {
        extractAttributes(context, attrs)
        updateView()
    }

    private fun updateView() {
        with(outerShapeStroke) {
            setStroke(strokeWidth, this@RatioView.color)
            cornerRadius = this@RatioView.cornerRadius.toFloat()
        }
        with(outerShapeBack) {
            cornerRadius = this@RatioView.cornerRadius.toFloat()
            setColor(this@RatioView.color)
            // backAlpha 0.1 gives 0.1 * 255 = 25.5, which truncates to 25, so the background is a
            // faint tint of the stroke color.
            alpha = (backAlpha * 255).toInt()
        }
        with(innerShape) {
            cornerRadius = this@RatioView.cornerRadius.toFloat()
            setColor(this@RatioView.color)
        }
    }

    private fun extractAttributes(context: Context, attrs: AttributeSet?) {
        context.theme.obtainStyledAttributes(attrs, R.styleable.RatioView, 0, 0).run {
            try {
                cornerRadius = getDimensionPixelSize(R.styleable.RatioView_radius, 0)
                ratio = getFloat(R.styleable.RatioView_ratio, 0f)
                strokeWidth = getDimensionPixelSize(R.styleable.RatioView_strokeWidth, 0)
            } finally {
                recycle()
            }
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val left = paddingLeft
        val top = paddingTop
        val right = w - paddingRight
        val bottom = h - paddingBottom
        outerShapeStroke.setBounds(left, top, right, bottom)
        outerShapeBack.setBounds(left, top, right, bottom)
        updateInnerShape()
    }

    /**
     * The inner shape is derived from the outer stroke bounds, which stay empty until the first
     * onSizeChanged, so the inner shape has zero size until then. Example: bounds 10..210 with
     * ratio 0.25 give innerRight = 10 + 200 * 0.25 = 60.
     */
    private fun updateInnerShape(): Unit = with(outerShapeStroke.bounds) {
        val innerRight = left + (width() * ratio)

        innerShape.setBounds(left, top, innerRight.toInt(), bottom)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The faint fill and the inner bar are painted after the outline, so they appear over it.
        outerShapeStroke.draw(canvas)
        outerShapeBack.draw(canvas)
        innerShape.draw(canvas)
    }
}
