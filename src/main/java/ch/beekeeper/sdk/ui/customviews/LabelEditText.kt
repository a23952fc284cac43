/*
 * An autocomplete field that turns typed text into labels held by an EditableLabelAdapter. Each
 * text change is split at characters that cannot be part of a Java identifier, the pieces go to
 * the adapter and the field is cleared. Text still present when focus is lost becomes a label, and
 * a delete at the very start of the field removes the last label.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.TextView

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

import ch.beekeeper.sdk.ui.adapters.EditableLabelAdapter
import ch.beekeeper.sdk.ui.utils.extensions.hideSoftKeyboard

class LabelEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatAutoCompleteTextView(context, attrs), TextWatcher, TextView.OnEditorActionListener {
    var labelAdapter: EditableLabelAdapter? = null

    init {
        setOnEditorActionListener(this)
        // Suggestions appear after a single typed character.
        threshold = 1
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        var start = start
        // Also stops the empty text from the setText("") calls below, which re-enter this method.
        if (s.isNotEmpty()) {
            // Split the text at non-identifier characters and turn every part into a label
            var prev = 0
            var leftOver = false
            while (start < s.length) {
                while (start < s.length && Character.isJavaIdentifierPart(s[start])) {
                    start++
                }
                // A piece is cut when a separator is found, or at the end once an earlier
                // separator was seen (prev > 0), and it is always measured from prev, which starts
                // at 0. Example: "ab,cd" scanned from 0 stops at 2 and adds "ab", sets prev to 3,
                // then reaches the end with prev > 0 and adds "cd". Plain "ab" has no separator,
                // so nothing is cut and the text stays.
                if (start < s.length && !Character.isJavaIdentifierPart(s[start]) || prev > 0) {
                    leftOver = true

                    val str: CharSequence = s.subSequence(prev, start)

                    // Consecutive separators, as in "a,,b", give an empty piece that is skipped.
                    if (str.isNotEmpty()) {
                        addLabel(str.toString())
                    }
                }

                prev = start + 1
                start++
            }

            if (leftOver) {
                setText("")
            }
        }
    }

    private fun addLabel(label: String) {
        labelAdapter?.addLabel(label)
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (!focused) {
            // Whatever text remains, possibly empty, goes to the adapter before the field is
            // cleared.
            addLabel(text.toString())
            setText("")
        }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // do nothing
    }

    override fun afterTextChanged(s: Editable) {
        // do nothing
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideSoftKeyboard()
            return true
        }
        return false
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): LabelInputConnection {
        val connection = super.onCreateInputConnection(outAttrs)
        return LabelInputConnection(connection, true)
    }

    inner class LabelInputConnection(target: InputConnection, fullEditor: Boolean) :
        InputConnectionWrapper(target, fullEditor) {
        override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
            // With the cursor at 0 and no selection there is no text to delete, so the last label
            // is removed; the delete is still forwarded.
            if (selectionStart == 0 && selectionEnd == 0) {
                labelAdapter?.removeLastLabel()
            }
            return super.deleteSurroundingText(beforeLength, afterLength)
        }

        override fun sendKeyEvent(event: KeyEvent): Boolean {
            // Only the key-down half is checked, so one press removes at most one label.
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DEL) {
                if (selectionStart == 0 && selectionEnd == 0) {
                    labelAdapter?.removeLastLabel()
                }
            }
            return super.sendKeyEvent(event)
        }
    }
}
