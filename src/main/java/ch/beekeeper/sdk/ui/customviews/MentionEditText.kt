/*
 * Text field that turns "@" words into user mentions. Caret moves rerun the inherited filter on
 * the word around the caret, and a picked suggestion either pushes the typed query to
 * searchRequests or swaps the word for a display name covered by a MentionReplacementSpan.
 * addMention places a mention the same way from outside the suggestion list. A text watcher,
 * registered only while attached, deletes any mention whose text no longer matches its name, so
 * mentions stay whole.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.text.Editable
import android.text.Spanned
import android.util.AttributeSet
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher
import ch.beekeeper.sdk.ui.utils.ViewUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject

internal class MentionEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ImageEditText(context, attrs) {

    companion object {
        private const val NO_SELECTION = -1
    }

    @Inject lateinit var colors: BeekeeperColors

    val searchRequests: Observable<String> get() = searchRequestsSubject

    private val trigger = '@'
    private val mentionWatcher = MentionWatcher()
    private val searchRequestsSubject = PublishSubject.create<String>()
    /**
     * Read from android:maxLength; when unset it is Int.MAX_VALUE, so the length check in
     * replaceText never fails.
     */
    private val maxLength: Int

    init {
        injectDependencies(context)

        maxLength = ViewUtils.getAttributeValue(context, attrs, android.R.attr.maxLength, Int.MAX_VALUE)

        // Clears the too-long error that replaceText sets, once focus leaves the field.
        onFocusChangeListener = OnFocusChangeListener { _, hasFocus -> if (!hasFocus) error = null }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Added on attach and removed on detach so the watcher is never registered twice across
        // attach cycles.
        addTextChangedListener(mentionWatcher)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        removeTextChangedListener(mentionWatcher)
    }

    override fun performFiltering(text: CharSequence, keyCode: Int) {
        // Only a collapsed caret is filtered, and only the word around it, not the whole text.
        if (selectionStart != NO_SELECTION && selectionStart == selectionEnd && text.isNotEmpty()) {
            filter.filter(getWord(text, selectionStart))
        }
    }

    override fun enoughToFilter(): Boolean {
        if (selectionStart > NO_SELECTION && selectionStart == selectionEnd && text.isNotEmpty()) {
            val wordContainingCaret = getWord(text, selectionStart).toString()

            // Example: in "hi @ann b" with the caret at the end, the word is "@ann b", which
            // starts with the trigger and has one space, so it passes; a word with two spaces
            // fails.
            if (wordContainingCaret.length > 1
                && wordContainingCaret[0] == trigger
                && wordContainingCaret.indexOf(' ') == wordContainingCaret.lastIndexOf(' ')) {
                // A caret already inside a placed mention must not reopen the suggestions.
                val mentionSpans = text.getSpans(selectionStart, selectionEnd, MentionReplacementSpan::class.java)
                return mentionSpans.isEmpty()
            }
        }
        return false
    }

    private fun getWord(text: CharSequence, position: Int): CharSequence {
        return text.subSequence(getWordStart(text, position), getWordEnd(text, position))
    }

    private fun getWordStart(text: CharSequence, position: Int): Int {
        var start = position
        // Walks left over identifier characters, spaces and the trigger, stopping right on the
        // first trigger so the word begins with it.
        while (start > 0
            && (Character.isJavaIdentifierPart(text[start - 1])
                || text[start - 1] == ' '
                || text[start - 1] == trigger)) {
            start--
            if (text[start] == trigger) break
        }
        // Pulls in one more preceding character: in "a@b" the start moves from '@' to 'a', so the
        // word no longer starts with the trigger and an address-like text is not filtered.
        if (start > 0 && (Character.isJavaIdentifierPart(text[start - 1]) || text[start - 1] == trigger)) {
            start--
        }
        return start
    }

    private fun getWordEnd(text: CharSequence, position: Int): Int {
        var end = position
        val selectionEnd = selectionEnd
        // With a caret present the walk cannot pass selectionEnd, so when called at the caret the
        // word ends at the caret.
        while (end < text.length
            && (selectionEnd == NO_SELECTION || end < selectionEnd)
            && (Character.isJavaIdentifierPart(text[end]) || text[end] == ' ')) {
            end++
        }
        return end
    }

    override fun replaceText(text: CharSequence?) {
        if (text == null || text.isEmpty()) return

        clearComposingText()

        val editableText = this.text
        val wordStart = getWordStart(editableText, selectionStart)
        val wordEnd = getWordEnd(editableText, selectionEnd)

        // The "search" entry requests a search for the text typed after the trigger
        if (text == "search") {
            val partialMention = editableText.subSequence(wordStart + 1, wordEnd).toString()
            searchRequestsSubject.onNext(partialMention)
        } else {
            // Suggestions have the form "userName|displayName"
            val result = text.split("\\|".toRegex(), 2).toTypedArray()

            val userId = "@" + result[0]
            val displayName = result[1] + ' '

            // Predicts the length after replacement: with 20 characters, a 4-character word and
            // "Anna Smith " (11), the result is 27, which with maxLength 25 shows the error and
            // leaves the text unchanged.
            if (editableText.length - (wordEnd - wordStart) + displayName.length > maxLength) {
                error = StringFormatter.format(context.getString(R.string.error_title_too_long), maxLength)
            } else {
                editableText.replace(wordStart, wordEnd, displayName)

                // The span covers the name without its trailing space.
                applyMention(userId, result[1], editableText, wordStart)
            }
        }
    }

    fun addMention(userName: String, displayName: String, originalQuery: String?) {
        val target = "@" + originalQuery.orEmpty()

        val text = text
        val userId = "@$userName"
        // Position where "@" plus the query would start if it sits right before the caret.
        var startSelection = selectionStart - target.length
        val selectionStart = selectionStart

        // If the typed "@query" is found it is replaced; otherwise the name is inserted at the
        // caret and the span starts there.
        if (startSelection >= 0 && text.subSequence(startSelection, selectionStart).toString() == target) {
            text.replace(startSelection, selectionStart, "$displayName ")
        } else {
            text.insert(selectionStart, displayName + ' ')
            startSelection = selectionStart
        }
        applyMention(userId, displayName, text, startSelection)
    }

    private fun applyMention(userId: String, mentionedUserName: String, originalText: Editable, start: Int) {
        val textColor = colors.link
        originalText.setSpan(MentionReplacementSpan(textColor, userId, mentionedUserName),
            start, start + mentionedUserName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        // The +1 puts the caret after the trailing space.
        setSelection(start + mentionedUserName.length + 1)
    }

    override fun setSelection(index: Int) {
        // Clamped so an index past the end, such as after the trailing space, does not go out of
        // range.
        super.setSelection(Math.min(index, text.length))
    }

    override fun showDropDown() {
        if (layout != null) {
            val caretPosition = selectionStart
            val caretLine = layout.getLineForOffset(caretPosition)
            // Line ascent is negative, so subtracting it adds its height; subtracting the view
            // height makes the offset relative to the view bottom, placing the drop-down under the
            // caret's line.
            val dropDownVerticalOffset = layout.getLineBottom(caretLine) - layout.getLineAscent(caretLine) - height
            this.dropDownVerticalOffset = dropDownVerticalOffset
        }
        super.showDropDown()
    }

    override fun onSelectionChanged(selectionStart: Int, selectionEnd: Int) {
        super.onSelectionChanged(selectionStart, selectionEnd)

        // Reruns filtering and shows suggestions whenever the caret lands on a qualifying "@"
        // word.
        if (layout != null && enoughToFilter()) {
            val currentText = text
            performFiltering(currentText, 0)
            showDropDown()
        }
    }

    private inner class MentionWatcher : SimpleTextWatcher() {

        override fun afterTextChanged(s: Editable) {
            val spans = s.getSpans(0, s.length, MentionReplacementSpan::class.java)
            for (span in spans) {
                val spanStart = s.getSpanStart(span)
                val spanEnd = s.getSpanEnd(span)
                val mentionText = s.subSequence(spanStart, spanEnd).toString()
                // Any edit inside a mention makes its text differ from its display name, and the
                // whole mention is removed.
                if (mentionText != span.displayName) {
                    s.delete(spanStart, spanEnd)
                    // Deleting fires this watcher again for the changed text, so one removal per
                    // pass is enough.
                    return
                }
            }
        }
    }
}
