/*
 * Limits the text to maxLines by cutting it and appending an ellipsis, a space and a colored
 * "more" label. The work is deferred to the next draw. setText, setMaxLines and large size changes
 * only mark the result stale, and draw then rebuilds either the truncated text or the original
 * from the stored copy. A flag marks the view's own text swaps, so the original is never replaced
 * by its truncated form.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.widget.TextView
import androidx.annotation.ColorInt
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.color

class TruncatingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinkifyTextView(context, attrs) {

    companion object {
        const val ELLIPSIS = "\u2026"
    }

    private val moreLabel: String
    private val moreLabelWidth: Float
    @ColorInt private val moreLabelColor: Int
    private var originalText: CharSequence? = null
    private var isStale: Boolean = false
    private var truncatedTextChange: Boolean = false
    private var maxLines: Int = super.getMaxLines()

    init {
        moreLabel = context.getString(R.string.label_more)
        // Reserves room for the ellipsis, a space, the label and two spaces of margin; the cut
        // must leave at least this much on the last visible line.
        moreLabelWidth = paint.measureText("$ELLIPSIS $moreLabel  ")
        moreLabelColor = color(R.color.list_secondary_text)
    }

    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        super.setText(text, type)

        // Only text set by callers becomes the original; the truncated text set below passes with
        // the flag on.
        if (!truncatedTextChange) {
            originalText = getText()
            isStale = true
        }
    }

    override fun draw(canvas: Canvas) {
        if (isStale) {
            resetText()
            isStale = false
        }

        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        if (isRelevantForTextRecalculation(w, h, oldw, oldh)) {
            isStale = true
        }
        super.onSizeChanged(w, h, oldw, oldh)
    }

    private fun resetText() {
        val layout = createLayout(originalText)
        if (layout.lineCount > maxLines) {

            val end: Int
            val lastLineFreeWidth = layout.width.toFloat() - layout.getLineWidth(maxLines - 1)
            if (lastLineFreeWidth < moreLabelWidth) {
                end = layout.getOffsetForHorizontal(maxLines - 1, layout.width.toFloat() - moreLabelWidth)
            } else {
                // Drops the last character of the last visible line before the ellipsis is
                // appended.
                end = layout.getLineEnd(maxLines - 1) - 1
            }

            val workingText = SpannableStringBuilder(originalText)
                .replace(end, originalText!!.length, "")
                .append(ELLIPSIS)
                .append(" ")

            val labelStart = workingText.length
            workingText.append(moreLabel)
            workingText.setSpan(ForegroundColorSpan(moreLabelColor), labelStart, labelStart + moreLabel.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            // The finally block restores both settings even if setting the text throws.
            try {
                linkifyEnabled = false
                truncatedTextChange = true
                text = workingText
            } finally {
                truncatedTextChange = false
                linkifyEnabled = true
            }
        } else if (text !== originalText) {
            try {
                truncatedTextChange = true
                text = originalText
            } finally {
                truncatedTextChange = false
            }
        }
    }

    private fun isRelevantForTextRecalculation(w: Int, h: Int, oldw: Int, oldh: Int): Boolean {
        // Changes of 50 px or less in both width and height keep the current truncation.
        return Math.abs(oldw - w) > 50 || Math.abs(oldh - h) > 50
    }

    override fun setMaxLines(maxLines: Int) {
        super.setMaxLines(maxLines)
        if (this.maxLines != maxLines) {
            isStale = true
        }
        this.maxLines = maxLines
    }

    override fun getMaxLines(): Int {
        return maxLines
    }

    private fun createLayout(workingText: CharSequence?): Layout {
        return StaticLayout(workingText, paint, width - paddingLeft - paddingRight,
            Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false)
    }
}
