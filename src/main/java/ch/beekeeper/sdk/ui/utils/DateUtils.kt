/*
 * Turns dates and durations into display strings. A date on the current or previous calendar day
 * becomes the today or yesterday label, and older dates use the device's date format. Timestamps
 * add the time only for today and yesterday. The UTC variants set UTC on the formatter, but the
 * today/yesterday check still uses the default Calendar. Intervals are rounded to one coarse unit
 * with plural strings, and durations become clock-style text.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context

import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.ui.R

import java.util.Calendar
import java.util.Date
import java.util.TimeZone

import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.hours

import org.apache.commons.lang3.time.DurationFormatUtils

object DateUtils {

  private const val TODAY = 0
  private const val YESTERDAY = 1
  private const val FURTHER_IN_THE_PAST = 2

  fun getFormattedTimestamp(context: Context, date: Date): String {
    return getFormattedTimestamp(context, date, true)
  }

  private fun getFormattedTimestamp(context: Context, date: Date, withTimezone: Boolean): String {
    var formattedDate = getFormattedDate(context, date, withTimezone)

    // For example, a date from this morning gives label_date_time filled with the today label and
    // the time, while a date from last week gives only the formatted date.
    when (getDateOffsetType(date)) {
      TODAY, YESTERDAY -> {
        val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
        if (!withTimezone) {
          timeFormat.timeZone = TimeZone.getTimeZone("UTC")
        }
        val formattedTime = timeFormat.format(date)
        formattedDate = StringFormatter.format(context.getString(R.string.label_date_time), formattedDate, formattedTime).toString()
      }
      FURTHER_IN_THE_PAST -> {}
    }

    return formattedDate
  }

  /**
   * Checks the current day first, then moves the calendar back one day. Any date that is neither,
   * including a future day, counts as FURTHER_IN_THE_PAST.
   */
  private fun getDateOffsetType(date: Date): Int {
    val compareDate = Calendar.getInstance()
    if (org.apache.commons.lang3.time.DateUtils.isSameDay(date, compareDate.time)) {
      return TODAY
    }
    compareDate.add(Calendar.DATE, -1)
    return if (org.apache.commons.lang3.time.DateUtils.isSameDay(date, compareDate.time)) YESTERDAY else FURTHER_IN_THE_PAST
  }

  /**
   * Format date according to today being today, yesterday being yesterday, and other dates being
   * shown by their default date format
   */
  fun getFormattedDate(context: Context, date: Date): String {
    return getFormattedDate(context, date, true)
  }

  /**
   * Format date according to today being today, yesterday being yesterday, and other dates being
   * shown by their default date format in UTC timezone
   */
  fun getTimezoneIndependentFormattedDate(context: Context, date: Date): String {
    return getFormattedDate(context, date, false)
  }

  private fun getFormattedDate(context: Context, date: Date, withTimezone: Boolean): String {
    return when (getDateOffsetType(date)) {
      TODAY -> context.getString(R.string.label_today)
      YESTERDAY -> context.getString(R.string.label_yesterday)
      else -> {
        val dateFormat = android.text.format.DateFormat.getDateFormat(context)
        if (!withTimezone) {
          dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        }
        dateFormat.format(date)
      }
    }
  }

  fun getFormattedTime(context: Context, date: Date): String {
    val timeFormat = android.text.format.DateFormat.getTimeFormat(context)
    return timeFormat.format(date)
  }

  /**
   * Format milliseconds as an interval with units.
   */
  fun getFormattedInterval(context: Context, milliSeconds: Long): CharSequence {
    // Negative input is clamped to 0, which gives 0 seconds.
    val milliSeconds = Math.max(milliSeconds, 0)
    // Each unit is rounded from the same total rather than truncated: 36 hours gives days = 2, and
    // 90 minutes gives hours = 2.
    val years = Math.round(milliSeconds.toFloat() / (365L * 24 * 60 * 60 * 1000).toFloat())
    val weeks = Math.round(milliSeconds.toFloat() / (7 * 24 * 60 * 60 * 1000).toFloat())
    val days = Math.round(milliSeconds.toFloat() / (24 * 60 * 60 * 1000).toFloat())
    val hours = Math.round(milliSeconds.toFloat() / (60 * 60 * 1000).toFloat())
    val minutes = Math.round(milliSeconds.toFloat() / (60 * 1000).toFloat())
    val seconds = Math.round(milliSeconds.toFloat() / 1000)

    // Branches go from coarsest to finest, and the thresholds round up early. For 55 minutes,
    // hours is 1, so hours > 1 fails and minutes > 50 shows 1 hour. For 40 weeks (280 days), years
    // rounds to 1.
    return when {
      weeks >= 40 -> QuantityStrings.get(context, R.plurals.label_years, years)
      weeks >= 1 -> QuantityStrings.get(context, R.plurals.label_weeks, weeks)
      days >= 2 -> QuantityStrings.get(context, R.plurals.label_days, days)
      hours > 1 -> QuantityStrings.get(context, R.plurals.label_hours, hours)
      minutes > 50 -> QuantityStrings.get(context, R.plurals.label_hours, 1)
      minutes > 1 -> QuantityStrings.get(context, R.plurals.label_minutes, minutes)
      seconds > 50 -> QuantityStrings.get(context, R.plurals.label_minutes, 1)
      else -> QuantityStrings.get(context, R.plurals.label_seconds, seconds)
    }
  }

  /**
   * Durations of an hour or more get an hour field, so 3,725,000 ms gives 1:02:05. Fields are
   * zero-padded, so 65 seconds gives 01:05.
   */
  fun formatDuration(duration: TimeValue): String {
    return with(duration.toMilliseconds) {
      val pattern =
        if (this >= 1.hours.toMilliseconds) {
          "H:mm:ss"
        } else {
          "mm:ss"
        }
      DurationFormatUtils.formatDuration(this, pattern, true)
    }
  }

}
