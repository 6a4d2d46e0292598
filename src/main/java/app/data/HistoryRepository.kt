package app.data

import android.content.Context
import app.alarm.ReminderUtils
import app.medical.History
import app.medical.UserProfile
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * The history screen's reads: the stored date range, the day groups (by type or all), the rows
 * of a day or of a time range, the profile rows and the purchase state.
 */
class HistoryRepository(private val context: Context, private val db: SelneRexRoomDB) {

    /** Time of the oldest history row (MIN of history_time). */
    suspend fun getEarliestDate(): Long = db.medicationDao.getEarliestHistoryTime()

    /** Time of the newest history row (MAX of history_time). */
    suspend fun getLatestDate(): Long = db.medicationDao.getLatestHistoryTime()

    /** The distinct day groups ("dd-MMM-yyyy") with rows between the two times. */
    suspend fun getHistoriesBetweenDates(fromDate: Long, toDate: Long): List<String> =
        db.medicationDao.getGroupDatesBetween(fromDate, toDate)

    /** The distinct day groups with rows of the given type (1 medication, 2 appointment). */
    suspend fun getHistoriesBetweenDatesByType(fromDate: Long, toDate: Long, type: Int): List<String> =
        db.medicationDao.getGroupDatesBetweenByType(fromDate, toDate, type)

    suspend fun getHistoriesByName(groupDate: String): List<History> =
        db.medicationDao.getHistoryByGroupDate(groupDate)

    suspend fun getHistoriesByNameAndType(groupDate: String, type: Int): List<History> =
        db.medicationDao.getHistoryByGroupDateAndType(groupDate, type)

    suspend fun getHistoryBetween(startDate: Long, endDate: Long): List<History> =
        db.medicationDao.getHistoryBetween(startDate, endDate)

    suspend fun getHistoryCount(): Int = db.medicationDao.getHistoryCount()

    /** The stored profile rows (myinformation) the profile report is made from. */
    suspend fun getHistoryEntries(): List<UserProfile> = db.doseDao.getAllInformation()

    fun hasSubscription(): Boolean = ReminderUtils.hasAnyPurchase(context)
}
