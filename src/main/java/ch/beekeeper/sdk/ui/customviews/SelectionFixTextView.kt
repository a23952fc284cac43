package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/*
* All default implementations are left alone.
* When the selection bounds are negative, the selection is reset to the start of the text instead.
*/
open class SelectionFixTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * Negative bounds skip super. Spannable text gets its selection moved to offset 0, and any
     * other text is left as it is.
     */
    override fun onSelectionChanged(selStart: Int, selEnd: Int) {
        if (selStart >= 0 && selEnd >= 0) {
            super.onSelectionChanged(selStart, selEnd)
        } else {
            (text as? Spannable)?.let {
                Selection.setSelection(it, 0, 0)
            }
        }
    }
}
