/*
 * After each edit, removes every CharacterStyle span from the text except emoji and mention spans,
 * so only those stay styled.
 */
package ch.beekeeper.sdk.ui.utils

import android.text.Editable
import android.text.style.CharacterStyle

import ch.beekeeper.sdk.ui.customviews.EmojiSpan
import ch.beekeeper.sdk.ui.customviews.MentionReplacementSpan
import ch.beekeeper.sdk.ui.customviews.MentionSpan

internal class RemoveFormattingTextWatcher : SimpleTextWatcher() {

    override fun afterTextChanged(s: Editable) {
        // getSpans returns an array first, so removing spans in forEach does not change the set
        // being scanned.
        s.getSpans(0, s.length, CharacterStyle::class.java)
            .filterNot(::isAllowed)
            .forEach(s::removeSpan)
    }

    private fun isAllowed(span: CharacterStyle): Boolean {
        return span is EmojiSpan || span is MentionReplacementSpan || span is MentionSpan
    }

}
