/*
 * Turns a template into styled text. Placeholders written as [[n]] are filled from args by index,
 * then {{text}} spans become bold HTML and the result is parsed by Html.fromHtml.
 */
package ch.beekeeper.sdk.core.utils

import android.text.Html
import android.text.Spanned

import java.util.regex.Pattern

object StringFormatter {

    private const val BOLD = "\\{\\{(.*?)\\}\\}"
    private const val HTML_BOLD = "<b>$1</b>"

    private const val PATTERN_STRING = "\\[\\[(\\d+)\\]\\]"
    private val PATTERN = Pattern.compile(PATTERN_STRING)


    @SuppressWarnings("Deprecation")
    fun format(input: String, vararg args: Any): Spanned {
        val sb = StringBuilder()
        val m = PATTERN.matcher(input)
        var lastIndex = 0

        while (m.find()) {
            sb.append(input, lastIndex, m.start())
            val index = m.group(1).toInt()

            // An index at or past args.size throws, while unused args are ignored.
            if (index >= args.size) {
                throw IllegalArgumentException("Missing argument for placeholder [[$index]]")
            }

            sb.append(args[index])
            lastIndex = m.end()
        }
        sb.append(input, lastIndex, input.length)

        return generateHtml(sb.toString())
    }

    @SuppressWarnings("Deprecation")
    private fun generateHtml(input: String): Spanned {
        // Runs after substitution, so braces or markup inside args are interpreted too; e.g.
        // "{{[[0]]}}" with 5 becomes <b>5</b>.
        val html = input.replace(BOLD.toRegex(), HTML_BOLD)
        return Html.fromHtml(html)
    }
}
