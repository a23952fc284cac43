/*
 * Bold span that also forces one text color, set on the paint in both the draw and measure passes
 * before the bold style is applied.
 */
package ch.beekeeper.sdk.ui.customviews

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.StyleSpan

internal class MentionSpan(private val color: Int) : StyleSpan(Typeface.BOLD) {

    override fun updateDrawState(paint: TextPaint) {
        paint.color = color
        super.updateDrawState(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.color = color
        super.updateMeasureState(paint)
    }
}
