package ch.beekeeper.sdk.ui.utils

import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import ch.beekeeper.sdk.core.model.MentionDetail
import ch.beekeeper.sdk.ui.customviews.ClickableMentionSpan
import ch.beekeeper.sdk.ui.customviews.MentionReplacementSpan
import java.util.Arrays
import java.util.LinkedList
import java.util.Locale
import java.util.regex.Pattern

/**
 * Utility methods for handling mentions in messages
 *
 * In the raw text a mention looks like `@key`, and the mention details list maps each key
 * (case-insensitively) to the text that is shown instead of it.
 *
 * NOTE: A mention does not need to be preceded by whitespace, it only must not directly follow a
 * word character. For example, in "Hi @first,@second" both mentions are found.
 */
internal object MentionUtils {

    private const val MENTION_PREFIX: String = "@"
    private val PATTERN: Pattern = Pattern.compile("(?<=\\B)$MENTION_PREFIX([_a-zA-Z0-9]+)")

    /**
     * Replaces the plain text mentions with clickable mention spans
     *
     * @param [text]           The text to change
     * @param [mentionDetails] The mention details
     * @param [color]          The color for the mention
     */
    fun addMentions(text: String, mentionDetails: List<MentionDetail>, color: Int): CharSequence {
        // The span gets the lowercased key, not the key as written in the text.
        return processMentions(text, mentionDetails) { replacement ->
            ClickableMentionSpan(replacement.profile, color)
        }
    }

    /**
     * Creates a [Spanned] text object where all the ids are replaced with the actual profile names.
     * Uses [MentionReplacementSpan] separators to track the location of a span
     * (ids might have the same text)
     */
    fun getTextForEditor(text: String, mentionDetails: List<MentionDetail>, color: Int): Spanned {
        // Each mention's span keeps "@" plus the lowercased key, so getTextForSaving can restore
        // the raw form even when two mentions show the same text.
        return processMentions(text, mentionDetails) { replacement ->
            MentionReplacementSpan(color, "$MENTION_PREFIX${replacement.profile}", replacement.text)
        }
    }

    /**
     * Replaces the mentions in the text with their plain detail text
     */
    fun removeMentions(text: String, mentionDetails: List<MentionDetail>): String {
        // With no span generator, only the detail text replaces each known mention.
        return processMentions(text, mentionDetails).toString()
    }

    /**
     * Processes mentions and applies replacements to the text
     *
     * @param [text]       The original text that contains mention indicators
     * @param [mentions]   List of mention details containing the data for each mention
     * @param [spanGenerator] Optional function that can generate spans for each mention replacement
     *
     * @return A [Spanned] text object with all mentions processed and optionally styled with
     * custom spans
     */
    private fun processMentions(
        text: String,
        mentions: List<MentionDetail>,
        spanGenerator: ((Replacement) -> Any?)? = null
    ): Spanned {
        val replacements = getReplacements(text, mentions)
        val builder = SpannableStringBuilder(text)

        // Replacements come in ascending start order, so working from the last one keeps the
        // indexes of earlier ones valid while lengths change.
        val iterator = replacements.descendingIterator()

        while (iterator.hasNext()) {
            val replacement = iterator.next()
            builder.replace(replacement.startIndex, replacement.endIndex, replacement.text)

            val span = spanGenerator?.invoke(replacement)
            if (span != null) {
                // The span covers the inserted detail text, whose length may differ from the
                // replaced "@key".
                builder.setSpan(
                    span,
                    replacement.startIndex,
                    replacement.startIndex + replacement.text.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
                )
            }
        }
        return builder
    }

    /**
     * Returns the message value from editor
     */
    fun getTextForSaving(text: Spanned): String {
        val spans = text.getSpans(0, text.length, MentionReplacementSpan::class.java)

        // sort by occurrence from the end so indexes don't change
        Arrays.sort(spans) { span1, span2 ->
            text.getSpanStart(span2) - text.getSpanStart(span1)
        }

        val builder = StringBuilder(text)

        for (span in spans) {
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)

            // The text and the span positions are read from the unchanged text; only the builder
            // is edited.
            var replacement: String = span.originalText
            // If the next character would extend the key (for example "@bob" followed by "s" forms
            // "@bobs"), a space keeps the key apart. A following "." does not match, so no space
            // is added.
            if (spanEnd < text.length && PATTERN.matcher(
                    replacement + text[spanEnd]
                ).matches()
            ) {
                replacement += " "
            }
            // find(1) asks whether the @ would still be seen as a mention after the preceding
            // character. After a word character it would not, so "hi" + "@bob" becomes "hi @bob".
            if (spanStart > 0 && !PATTERN.matcher(
                    text[spanStart - 1].toString() + replacement
                ).find(1)
            ) {
                replacement = " $replacement"
            }

            // Spans are handled from the end, so added spaces never shift the positions of spans
            // still to come.
            builder.replace(spanStart, spanEnd, replacement)
        }

        return builder.toString()
    }

    /**
     * Process the text and tracks the matches
     *
     * @return LinkedList of matches. Each match keeps track of the replacement text,
     * and where it starts/stops so replacement is easier
     */
    private fun getReplacements(text: String, mentions: List<MentionDetail>): LinkedList<Replacement> {
        val matcher = PATTERN.matcher(text)
        val details = getDetailMap(mentions)
        val replacements = LinkedList<Replacement>()

        while (matcher.find()) {
            // Lowercased with the same locale as the detail map keys so that lookups agree. Keys
            // with no detail stay as raw text.
            val key = matcher.group(1).lowercase(Locale.getDefault())
            val detail = details[key]

            if (detail != null) {
                replacements.add(
                    Replacement(
                        startIndex = matcher.start(),
                        endIndex = matcher.end(),
                        text = detail.detail,
                        profile = key,
                    )
                )
            }
        }
        // Ordered by start index, which processMentions relies on when it iterates backwards.
        return replacements
    }

    /**
     * Returns a map of the details from the list, normalized keys to lowercase
     */
    private fun getDetailMap(mentions: List<MentionDetail>): Map<String, MentionDetail> {
        // If two details differ only in case, the last one in the list wins.
        return mentions.associate { it.key.lowercase(Locale.getDefault()) to it }
    }

    /**
     * Inserts mention indicator at a specific position with proper spacing
     *
     * @return The offset from [start] just past the inserted mention prefix
     */
    fun insertMentionIndicator(
        text: Editable,
        start: Int,
        end: Int
    ): Int {
        val insertText = StringBuilder(MENTION_PREFIX)
        var cursorOffset = 1

        // Check if space is needed before
        if (start > 0) {
            val prevChar = text[start - 1].toString()
            // Same test as in getTextForSaving: a space goes in front only if the @ would
            // otherwise follow a word character.
            if (!PATTERN.matcher("$prevChar$MENTION_PREFIX" + "dummy").find(1)) {
                insertText.insert(0, ' ') // Add space before
                cursorOffset = 2
            }
        }

        // Check if space is needed after
        if (end < text.length) {
            // The character after the replaced range is checked. A space is added unless it is
            // whitespace, so the mention is not glued to it.
            if (!text[end].isWhitespace()) {
                insertText.append(' ') // Add space after
            }
        }

        text.replace(start, end, insertText.toString())

        // Counts the leading space, if any, plus the @. For example, inserting at 2 in "hithere"
        // gives "hi @ there" and 2, so the cursor lands at 4, just after the @.
        return cursorOffset
    }

    /**
     * Indexes refer to the text before any replacement; profile is the lowercased key.
     */
    private class Replacement(

        internal val startIndex: Int,
        internal val endIndex: Int,
        internal val text: String,
        internal val profile: String,
    )
}
