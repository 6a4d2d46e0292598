package app.alarm

import java.util.Calendar

/**
 * Day arithmetic for stored dates.
 */
object DateHelper {
    /** The local midnight that starts the day of [millis]. */
    fun normalizeMillis(millis: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        calendar[Calendar.MILLISECOND] = 0
        return calendar.timeInMillis
    }
}
