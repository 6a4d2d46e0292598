package app.alarm

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Date and time texts in the device's formats, and the conversions between local times and the
 * UTC-midnight values that MaterialDatePicker selections use.
 */
object TimeFormatter {

    /** The date in the device's medium date format, e.g. "16 Dec 2026". */
    fun formatDate(millis: Long, context: Context?): String {
        val format = if (context != null) DateFormat.getMediumDateFormat(context)
        else java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM)
        return format.format(Date(millis))
    }

    /** The date written with the given pattern, e.g. "E" gives the short weekday. */
    fun formatDate(context: Context?, millis: Long, pattern: String, locale: Locale = Locale.getDefault()): String {
        return SimpleDateFormat(pattern, locale).format(Date(millis))
    }

    /** The time of day in the device's 12- or 24-hour style. */
    fun formatTime(millis: Long, context: Context?): String {
        val is24Hour = context != null && DateFormat.is24HourFormat(context)
        val pattern = if (is24Hour) "HH:mm" else "hh:mm a"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    /** The time of day as "HH:mm", whatever the device setting. */
    fun formatClock(millis: Long): String {
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(millis))
    }

    fun formatDateTime(millis: Long, context: Context?): String {
        return formatDate(millis, context) + " " + formatTime(millis, context)
    }

    /** The date with its weekday, e.g. "Wed, 16 Dec 2026". */
    fun formatDayLabel(millis: Long, context: Context?): String {
        return formatDate(context, millis, "EEE, d MMM yyyy")
    }

    /**
     * The local calendar date of [localMillis] as UTC midnight, the value a date picker selects.
     */
    fun toPickerSelection(localMillis: Long): Long {
        val local = Calendar.getInstance()
        local.timeInMillis = localMillis
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utc.clear()
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
        return utc.timeInMillis
    }

    /**
     * The date a picker selected (UTC midnight) as local midnight of the same calendar date.
     */
    fun fromPickerSelection(utcMillis: Long): Long {
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utc.timeInMillis = utcMillis
        val local = Calendar.getInstance()
        local.clear()
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH))
        return local.timeInMillis
    }
}
