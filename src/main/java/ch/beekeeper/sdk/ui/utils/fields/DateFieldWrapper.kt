/*
 * Edits a profile field whose value is a "yyyy-MM-dd" date string read in UTC. Editing parses the
 * stored string into temporaryValue, the picker opened by onClick changes only temporaryValue, and
 * commitValue formats it back into profileField.value, so nothing is saved until commitValue runs.
 * Viewing parses the stored value again and shows it through DateUtils; an empty, null or
 * unparseable value shows as empty text.
 */
package ch.beekeeper.sdk.ui.utils.fields

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.view.ViewGroup
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.DateUtils
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class DateFieldWrapper(context: Context, colors: BeekeeperColors): FieldWrapper(context, colors) {

    /**
     * Pending date while editing; null means no date, which commitValue writes as "".
     */
    private var temporaryValue: Date? = null

    override fun setupViewForViewing(parent: ViewGroup) {
        super.setupViewForViewing(parent)
        // Dates are never turned into links.
        valueView!!.autoLinkMask = 0
    }

    override fun setupViewForEditing(parent: ViewGroup) {
        // Editing reuses the read-only layout; turning off selection and clicking keeps the text
        // view from taking taps, so the date changes only through the picker in onClick.
        setupViewForViewing(parent)
        valueView!!.setTextIsSelectable(false)
        valueView!!.isClickable = false
    }

    override fun showValueForViewing() {
        if (profileField.value.isNullOrEmpty()) {
            valueView!!.text = ""
        } else {
            val date = timestampToDate(profileField.value)
            val formattedDate = if (date == null) "" else DateUtils.getTimezoneIndependentFormattedDate(context, date)
            valueView!!.text = formattedDate
        }
    }

    override fun showValueForEditing() {
        temporaryValue = timestampToDate(profileField.value)
        updateView()
    }

    private fun updateView() {
        valueView!!.text =
            if (temporaryValue == null) "" else DateUtils.getTimezoneIndependentFormattedDate(context, temporaryValue!!)
    }

    override fun commitValue() {
        profileField.value = dateToTimestamp(temporaryValue)
    }

    override fun onClick() {
        // Starts at the current instant in UTC, and only year, month and day are replaced later.
        // The stored format keeps only the UTC date, so the leftover time of day is dropped on
        // commit.
        val newDate = Calendar.getInstance()
        newDate.timeZone = TimeZone.getTimeZone("UTC")

        val cal = Calendar.getInstance()
        cal.timeZone = TimeZone.getTimeZone("UTC")

        temporaryValue?.run(cal::setTime)

        val day = cal[Calendar.DAY_OF_MONTH]
        val month = cal[Calendar.MONTH] + 1
        val year = cal[Calendar.YEAR]

        // No date-set listener is passed; the positive button below reads the picker directly
        // instead.
        val datePickerDialog = DatePickerDialog(context, null, year, month - 1, day)
        datePickerDialog.setButton(
            DialogInterface.BUTTON_POSITIVE,
            context.getString(R.string.btn_save),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    val datePicker = datePickerDialog.datePicker
                    val day = datePicker.dayOfMonth
                    val month = datePicker.month
                    val year = datePicker.year

                    // Sets year, month (0-based, as the picker reports it) and day; e.g. picking 5
                    // March 2024 gives 2024, 2, 5, later stored as "2024-03-05".
                    newDate[year, month] = day
                    temporaryValue = newDate.time
                    updateView()
                }
            }
        )

        // This button clears the pending date; cancelling with back or an outside touch leaves
        // temporaryValue unchanged.
        datePickerDialog.setButton(
            DialogInterface.BUTTON_NEGATIVE,
            context.getString(R.string.btn_delete),
            object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface, which: Int) {
                    temporaryValue = null
                    updateView()
                }
            }
        )

        datePickerDialog.setCancelable(true)
        datePickerDialog.setCanceledOnTouchOutside(true)
        datePickerDialog.showIfPossible()
    }

    private fun timestampToDate(timestamp: String?): Date? {
        var result: Date? = null
        if (timestamp != null) {
            // DateFormat.parse(String) only needs a parsable prefix, and a failure is swallowed,
            // so the method returns null.
            try {
                result = dateFormat.parse(timestamp)
            } catch (e: ParseException) {
            }
        }
        return result
    }

    private fun dateToTimestamp(date: Date?) = if (date == null) "" else dateFormat.format(date)

    companion object {

        private val FORMAT = "yyyy-MM-dd"
        private val TIMEZONE = "UTC"
        // SimpleDateFormat is not thread-safe, so each thread lazily gets its own instance through
        // this ThreadLocal.
        private val DATE_FORMAT = ThreadLocal<SimpleDateFormat>()

        private val dateFormat: DateFormat
            get() {
                var dateFormat = DATE_FORMAT.get()
                if (dateFormat == null) {
                    // Locale.US keeps the pattern independent of the device locale, and UTC makes
                    // "2024-03-05" parse to midnight UTC, which matches the UTC calendars in
                    // onClick.
                    dateFormat = SimpleDateFormat(FORMAT, Locale.US).apply {
                        timeZone = TimeZone.getTimeZone(TIMEZONE)
                    }
                    DATE_FORMAT.set(dateFormat)
                }
                return dateFormat
            }
    }
}
