/*
 * Finds links in text with Android Linkify using every link type. It trims trailing punctuation
 * from each match and drops tel: links that are too short. It then returns either the URL strings
 * or the text with caller-made spans placed over each link's range.
 */
package ch.beekeeper.sdk.core.utils

import android.text.Spannable
import android.text.SpannableString
import android.text.style.URLSpan
import android.text.util.Linkify

object LinkUtils {

    private const val TEL_PREFIX = "tel:"
    private const val MIN_PHONE_NUMBER_LENGTH = 9

    private val TRAILING_CHARACTERS_BLACKLIST = charArrayOf('.', ')', '!', '?', ',', ';')

    fun parseLinks(text: CharSequence): List<String> {
        return parse(text).map { it.url }
    }

    /**
     * Text with no links is returned untouched. A text that is already Spannable gets the new
     * spans set on that same object, not on a copy.
     */
    fun linkify(text: CharSequence, spanGenerator: (url: String) -> Any): CharSequence {
        var result = text
        val links = parse(text)
        if (links.isNotEmpty()) {
            result = text.toSpannable()
            for ((url, start, end) in links) {
                // Each span covers the trimmed range, so trailing punctuation stays unlinked.
                result.setSpan(spanGenerator(url), start, end, 0)
            }
        }
        return result
    }

    private fun parse(text: CharSequence): List<Url> {
        val spannable = text.toSpannable()

        // addLinks returns false when it found nothing to link.
        if (!Linkify.addLinks(spannable, Linkify.ALL)) {
            return emptyList()
        }

        val spans = spannable.getSpans(0, spannable.length, URLSpan::class.java)
        val urls = ArrayList<Url>()

        for (span in spans) {
            val urlStart = spannable.getSpanStart(span)
            var urlEnd = spannable.getSpanEnd(span)
            // The URLSpan is removed so that a Spannable passed in by the caller keeps no Linkify
            // spans.
            spannable.removeSpan(span) // Clean-up

            val url = run {
                val input = span.url
                input.subSequence(0, input.indexOfLast { !isUnwantedTrailingCharacter(it) } + 1).toString()
            }

            // Adjust the end by the length difference
            urlEnd -= span.url.length - url.length

            // Example: a span.url of 14 characters trimmed to 12 moves urlEnd back by 2.
            val validatedUrl = if (isURLValid(url)) Url(url, urlStart, urlEnd) else null

            if (validatedUrl != null) {
                urls.add(validatedUrl)
            }
        }
        return urls
    }

    /**
     * start is inclusive and end is exclusive, in the usual span convention.
     */
    private data class Url(val url: String, val start: Int, val end: Int)

    private fun CharSequence.toSpannable(): Spannable {
        return (this as? Spannable) ?: SpannableString(this)
    }

    /**
     * The [url] is considered invalid in case it is a phone number
     * that has less than [MIN_PHONE_NUMBER_LENGTH] digits.
     */
    private fun isURLValid(url: String): Boolean {
        // Every character after "tel:" is counted, not only digits. "tel:12345678" has 8 and is
        // dropped, while "tel:123456789" is kept. Non-tel URLs always pass.
        return !url.startsWith(TEL_PREFIX, ignoreCase = true) || url.length - TEL_PREFIX.length >= MIN_PHONE_NUMBER_LENGTH
    }

    private fun isUnwantedTrailingCharacter(c: Char) = TRAILING_CHARACTERS_BLACKLIST.contains(c)
}
