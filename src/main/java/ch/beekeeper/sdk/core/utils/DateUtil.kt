/*
 * Formats and parses UTC timestamps in yyyy-MM-dd'T'HH:mm:ss form. Each thread lazily creates and
 * keeps its own SimpleDateFormat, because that class holds mutable parsing state.
 */
package ch.beekeeper.sdk.core.utils

import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtil {

    private const val FORMAT = "yyyy-MM-dd'T'HH:mm:ss"
    private const val TIMEZONE = "UTC"

    private val DATE_FORMAT = ThreadLocal<SimpleDateFormat>()

    private fun getDateFormat(): DateFormat {
        return DATE_FORMAT.get() ?: SimpleDateFormat(FORMAT, Locale.ENGLISH).apply {
            timeZone = TimeZone.getTimeZone(TIMEZONE)
            DATE_FORMAT.set(this)
        }
    }

    fun formatDate(date: Date?): String {
        // A null date formats to an empty string.
        return date?.let { getDateFormat().format(it) } ?: ""
    }

    fun parseDate(dateString: String): Date? {
        return try {
            // Text that does not fit the pattern yields null instead of an exception, while text
            // after a valid leading timestamp is ignored by DateFormat.parse.
            getDateFormat().parse(dateString)
        } catch (e: ParseException) {
            null
        }
    }

}
