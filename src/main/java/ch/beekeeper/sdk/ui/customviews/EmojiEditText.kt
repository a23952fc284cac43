/*
 * An autocomplete text field that turns emoji characters into emoji spans, both for text set in
 * code and for text the user types. A watcher tags each changed range with a NewTextMarker span
 * during the edit. Once the edit ends, it rewrites only those tagged ranges and removes the
 * markers. The watcher is registered only while the view is attached to a window.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.Spanned
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatAutoCompleteTextView

import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis

open class EmojiEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatAutoCompleteTextView(context, attrs) {


    override fun setText(text: CharSequence?, type: BufferType?) {
        val wrappedText = text?.wrapEmojis(context)
        super.setText(wrappedText, type)
    }

    // Marks newly typed text and replaces emojis in it once the edit is done
    private val watcher = object : SimpleTextWatcher() {

        override fun onTextChanged(sequence: CharSequence, start: Int, before: Int, count: Int) {
            // Typing one character at index 5 gives start 5 and count 1, so the range 5 to 6 is
            // marked; INCLUSIVE_INCLUSIVE lets the mark grow if more text is inserted at its edges
            // before the edit ends.
            if (sequence is Spannable) {
                sequence.setSpan(
                    NewTextMarker(),
                    start,
                    start + count,
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE
                )
            }
        }

        override fun afterTextChanged(s: Editable) {
            // The watcher is detached while the text is rewritten, so that its own replace calls
            // do not fire the watcher again and loop.
            removeTextChangedListener(this)
            for (marker in s.getSpans(0, s.length, NewTextMarker::class.java)) {
                replaceEmojis(s, marker)
                s.removeSpan(marker)
            }
            addTextChangedListener(this)
        }

        private fun replaceEmojis(sequence: Editable, marker: Any) {
            val start = sequence.getSpanStart(marker)
            // A span that has already left the text reports -1, so it is skipped rather than
            // passed to subSequence.
            if (start == -1) return
            val end = sequence.getSpanEnd(marker)
            if (end == -1) return
            val source = sequence.subSequence(start, end)
            sequence.replace(start, end, source.wrapEmojis(context))
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addTextChangedListener(watcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeTextChangedListener(watcher)
    }

    class NewTextMarker
}
