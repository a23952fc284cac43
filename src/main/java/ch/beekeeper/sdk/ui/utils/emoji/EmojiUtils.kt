/*
 * Marks emoji sequences in text with EmojiSpans by walking a codepoint trie that is built once, on
 * first use, from EmojiCharacters.EMOJIS. wrapEmojis creates the spans. getEmojiOnlyCount and
 * replaceEmojisWithBigEmojis only read or swap existing EmojiSpans, so they expect text that has
 * already gone through wrapEmojis.
 */
package ch.beekeeper.sdk.ui.utils.emoji

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.ui.customviews.BigEmojiSpan
import ch.beekeeper.sdk.ui.customviews.EmojiSpan

object EmojiUtils {

    private const val UNICODE_ZERO_WIDTH_JOINER = 0x200D
    private const val UNICODE_VARIATION_SELECTOR_16 = 0xFE0F

    /**
     * Built on first access, so the first caller pays the tree-building cost that generateTree
     * logs.
     */
    private val rootNode: EmojiNode by lazy {
        generateTree()
    }

    fun wrapEmojis(context: Context, text: CharSequence?): CharSequence {
        if (text == null) {
            return ""
        }

        // -1 means no match is pending; otherwise this is the index where the current match began.
        var start = -1
        val length = text.length
        val spannableText = SpannableStringBuilder(text)
        var node = rootNode
        var i = 0

        while (i < length) {
            val codepoint = Character.codePointAt(text, i)
            // Inside a match, variation selector 16 and the zero width joiner are stepped over
            // without moving in the trie, so they end up inside the span.
            if (start != -1 && (codepoint == UNICODE_VARIATION_SELECTOR_16 || codepoint == UNICODE_ZERO_WIDTH_JOINER)) {
                i += Character.charCount(codepoint)
                continue
            }
            val child = node.getChild(codepoint)
            if (child != null) {
                if (start == -1) {
                    start = i
                }
                node = child
            } else {
                if (start != -1) {
                    if (node.isEmoji()) {
                        // The span covers start up to, but not including, the codepoint that
                        // failed to match; the continue below then retries that codepoint from the
                        // root.
                        spannableText.setSpan(EmojiSpan(context, node.resource!!), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        // No emoji ends at this node, so scanning restarts just after the first
                        // codepoint of the attempted match; that codepoint stays plain text.
                        i = start + Character.charCount(Character.codePointAt(text, start))
                    }
                    start = -1
                    node = rootNode
                    // Re-examine the current position from the root
                    continue
                } else {
                    node = rootNode
                }
            }
            i += Character.charCount(codepoint)
        }
        // Text that ends mid-match gets a span up to its end only if the last node reached is an
        // emoji; otherwise the partial match stays unwrapped.
        if (start != -1 && node.isEmoji()) {
            spannableText.setSpan(EmojiSpan(context, node.resource!!), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannableText
    }

    /**
     * @return a node tree representing the emoji characters
     */
    internal fun generateTree(): EmojiNode {
        val root = EmojiNode(resource = null)
        val startTime = System.currentTimeMillis()
        for (emoji in EmojiCharacters.EMOJIS) {
            val codepoints = emoji.codePoints
            val length = codepoints.size
            var node = root
            for (i in 0 until length) {
                // Only the last codepoint's node gets resId; inner nodes stay null unless a
                // shorter emoji ends there.
                node = node.addChild(codepoints[i], if (i == codepoints.size - 1) emoji.resId else null)
            }
        }
        logDebug("Generated emoji tree in ${System.currentTimeMillis() - startTime} ms")
        return root
    }

    fun getEmojiOnlyCount(text: CharSequence): Int {
        if (text !is Spanned) {
            return 0
        }
        val spans = text.getSpans(0, text.length, EmojiSpan::class.java)
        var count = 0
        var length = text.length
        for (span in spans) {
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)
            length -= spanEnd - spanStart
        }
        // Counts only when spans cover every char: length 4 with two 2-char spans gives 2, while
        // one leftover char gives 0.
        if (length == 0) {
            count = spans.size
        }
        return count
    }

    fun replaceEmojisWithBigEmojis(text: CharSequence): CharSequence {
        val spannable = SpannableStringBuilder(text)
        for (emojiSpan in spannable.getSpans(0, spannable.length, EmojiSpan::class.java)) {
            // The range is read before removeSpan, because a removed span no longer has a start or
            // end.
            spannable.setSpan(BigEmojiSpan(emojiSpan), spannable.getSpanStart(emojiSpan), spannable.getSpanEnd(emojiSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.removeSpan(emojiSpan)
        }
        return spannable
    }
}
