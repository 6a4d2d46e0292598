package app.appointment.dao

import androidx.lifecycle.LiveData

import app.alarm.ReminderUtils
import app.medical.Appointment

/**
 * Suspend methods return their result through the coroutine. The LiveData methods return an
 * observable query instead.
 */
interface AppointmentDao {

    suspend fun insertAppointmentEntity(appointment: Appointment): Long

    suspend fun updateAppointment(appointment: Appointment)

    suspend fun getAppointmentsAfter(date: Long): List<Appointment>

    /**
     * An omitted startOfDay is today at 00:00 and an omitted endOfDay is getDefaultEndTime(),
     * even though the parameter names suggest a single day.
     */
    fun getTodaysFreeAppointment(startOfDay: Long = ReminderUtils.getTodayAt(0, 0), endOfDay: Long = ReminderUtils.getDefaultEndTime()): LiveData<List<Appointment>>

    /**
     * An omitted startDate is today at 00:00 and an omitted endDate is getDefaultEndTime(). For
     * example, omitting both replaces both.
     */
    fun getAppointmentsForNextSevenDays(startDate: Long = ReminderUtils.getTodayAt(0, 0), endDate: Long = ReminderUtils.getDefaultEndTime()): LiveData<List<Appointment>>

    /**
     * Same defaults as getTodaysFreeAppointment.
     */
    suspend fun getTodaysFreeAppointmentMutableList(startOfDay: Long = ReminderUtils.getTodayAt(0, 0), endOfDay: Long = ReminderUtils.getDefaultEndTime()): MutableList<Appointment>

    /**
     * Same defaults as getAppointmentsForNextSevenDays.
     */
    suspend fun getAppointmentsForNextSevenDaysMutableList(startDate: Long = ReminderUtils.getTodayAt(0, 0), endDate: Long = ReminderUtils.getDefaultEndTime()): MutableList<Appointment>

    suspend fun getAppointmentsBefore(date: Long): List<Appointment>

    suspend fun getLatestAppointmentByDoctorName(doctorName: String): Appointment?

    suspend fun getAllAppointments(): List<Appointment>

    suspend fun deleteAppointmentById(appointmentId: Int)

    /**
     * doctorId has no default. An omitted currentTime falls back to the wall clock at call time.
     */
    fun getUpComingAppointmentsByDoctorId(doctorId: Int, currentTime: Long = System.currentTimeMillis()): LiveData<List<Appointment>>

    suspend fun getAppointmentById(appointmentId: Int): Appointment?

    suspend fun deleteAppointmentsByDoctorId(doctorId: Int): Int

    suspend fun getAppointmentsWithDoctorEmail(): List<Appointment>

    suspend fun updateAppointmentStatus(appointmentId: Int, status: Int)

    suspend fun getAppointmentsOrderedByDoctorName(): List<Appointment>

    suspend fun getAppointmentCount(): Int

    suspend fun updateDoctorDetails(doctorId: Int, doctorName: String, phoneNumber: String, email: String)
}
