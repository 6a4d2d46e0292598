package app.appointment.dao

import androidx.lifecycle.LiveData

import app.medical.History

/**
 * Access to History records. Suspend methods deliver the listed result type through the
 * coroutine. getAppointmentsHistoryByName instead returns LiveData directly.
 */
interface AppointmentDao2 {

    suspend fun getHistoryCount(): Int

    suspend fun getHistoryByGroupDate(groupDate: String): List<History>

    suspend fun getHistoryByKey(key: Long): History?

    suspend fun getEarliestHistoryTime(): Long

    suspend fun getLatestHistoryTime(): Long

    suspend fun insertHistory(history: History)

    suspend fun updateHistoryKey(key: Long, time: Long)

    suspend fun updateHistory(history: History)

    suspend fun deleteHistoryById(historyId: Int)

    suspend fun getHistoryBetween(startTime: Long, endTime: Long): List<History>

    suspend fun hasHistoryKey(key: Long): Boolean
    suspend fun getGroupDatesBetweenByType(startTime: Long, endTime: Long, type: Int): List<String>
    suspend fun getGroupDatesBetween(startTime: Long, endTime: Long): List<String>

    /**
     * For callers that omit currentTime, it is replaced by System.currentTimeMillis(), in
     * milliseconds since the epoch.
     */
    fun getAppointmentsHistoryByName(appointmentName: String, currentTime: Long = System.currentTimeMillis()): LiveData<List<History>>

    suspend fun getHistoryByGroupDateAndType(groupDate: String, type: Int): List<History>
}
