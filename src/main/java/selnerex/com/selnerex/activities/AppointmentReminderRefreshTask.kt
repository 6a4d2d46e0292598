/*
 * Removes one appointment and cancels its alarm, re-arms today's free appointment alarms for users
 * without a purchase, then clears the queued receiver entry with the same request code, telling
 * the screen when its stored intent names this appointment.
 */
package selnerex.com.selnerex.activities

import app.alarm.AlarmScheduler
import app.alarm.ReminderUtils
import android.content.Intent

class AppointmentReminderRefreshTask(
    private val screen: AppointmentDetailsScreen
) {

    suspend fun run() {

        val dao = screen.medicalRoomDB
        val appointmentId = screen.appointmentId

        // Deleting first keeps the removed appointment out of the count and out of the alarms
        // rescheduled below.
        dao.appointmentDao.deleteAppointmentById(appointmentId)
        AlarmScheduler.cancelAppointmentAlarm(screen, appointmentId)

        if (!ReminderUtils.hasAnyPurchase(screen)) {
            val appointmentCount = dao.appointmentDao.getAppointmentCount()
            if (appointmentCount > 0) {
                // Both range arguments keep their default values
                val todaysAppointments =
                    dao.appointmentDao.getTodaysFreeAppointmentMutableList()
                ReminderUtils.scheduleAppointmentAlarms(screen, todaysAppointments)
            }
        }

        val queueDao = dao.medicineReceiverQueueDao
        val queuedItem = queueDao.getByRequestCode(appointmentId)

        if (queuedItem != null) {
            val storedIntent = Intent.parseUri(queuedItem.intentData, 0)
            val idToRemove = storedIntent.extras?.getInt("my_appointment_id_alarm")

            // A missing extra gives null, which never equals appointmentId, so only the plain
            // deletion runs.
            if (idToRemove == appointmentId) {
                queueDao.deleteByRequestCode(appointmentId)
                screen.onQueuedAlarmRemoved()
            } else {
                queueDao.deleteByRequestCode(appointmentId)
            }
        }
    }
}
