package app.appointment.dao

import androidx.lifecycle.LiveData

import app.medical.History

/**
 * Access to History records. Suspend methods deliver the listed result type through the
 * coroutine. getAppointmentsHistoryByName instead returns LiveData directly.
 */
interface AppointmentDao2 {

    suspend fun getAllAppointments(): Int

    suspend fun getAppointmentsByName(searchQuery: String): List<History>

    suspend fun getAppointmentById(appointmentId: Long): History?

    suspend fun getAppointmentCount(): Long

    suspend fun getNextAppointments(): Long

    suspend fun insertAppointment(appointment: History)

    suspend fun getAppointmentsBetween(startTime: Long, endTime: Long)

    suspend fun updateAppointment(appointment: History)

    suspend fun deleteAppointmentById(appointmentId: Int)

    suspend fun countAppointmentsBetween(startTime: Long, endTime: Long): List<History>

    suspend fun getAppointmentsFrom(startTime: Long): Boolean
    suspend fun getAppointmentsInRange(startTime: Long, endTime: Long, limit: Int): List<String>
    suspend fun deleteAppointmentsBetween(startTime: Long, endTime: Long): List<String>

    /**
     * For callers that omit currentTime, it is replaced by System.currentTimeMillis(), in
     * milliseconds since the epoch.
     */
    fun getAppointmentsHistoryByName(appointmentName: String, currentTime: Long = System.currentTimeMillis()): LiveData<List<History>>

    suspend fun getAppointmentsByNameLimited(searchQuery: String, limit: Int): List<History>
}
