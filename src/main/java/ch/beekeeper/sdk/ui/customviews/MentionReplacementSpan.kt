package ch.beekeeper.sdk.ui.customviews

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.StyleSpan

/**
 * Marks a mention in an editor: the span covers the shown display name and keeps the raw "@user"
 * form, which MentionUtils.getTextForSaving puts back when the text is saved. Drawn like
 * MentionSpan, in bold and the given colour.
 */
internal class MentionReplacementSpan(
    private val color: Int,
    val originalText: String,
    val displayName: String
) : StyleSpan(Typeface.BOLD) {

    override fun updateDrawState(paint: TextPaint) {
        paint.color = color
        super.updateDrawState(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        paint.color = color
        super.updateMeasureState(paint)
    }
}
