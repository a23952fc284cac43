/*
 * Styles mention text bold in the given color. A click opens "/profiles/<profileName>" through
 * LinkHandler, using the clicked widget's context.
 */
package ch.beekeeper.sdk.ui.customviews

import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import androidx.annotation.ColorInt

import ch.beekeeper.sdk.ui.utils.LinkHandler

class ClickableMentionSpan(
    private val profileName: String,
    @ColorInt private val color: Int
) : ClickableSpan() {

    override fun onClick(widget: View) {
        LinkHandler.handle(widget.context, "/profiles/$profileName")
    }

    /**
     * super is not called, so ClickableSpan's default link color and underline are not applied.
     */
    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.typeface = Typeface.DEFAULT_BOLD
    }
}
