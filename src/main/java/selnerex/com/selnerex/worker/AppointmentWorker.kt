/*
 * Reconciles every stored appointment with the alarm system in one background pass. doWork walks
 * all appointmentDao rows on CoroutineDispatchers.dispatcher. Each row that passes the gate goes
 * to checkAppointment, which either registers an exact wake-up alarm through scheduleAlarm or, for
 * past or settled appointments, records status 3 history once.
 */
package selnerex.com.selnerex.worker

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.alarm.HistoryRepository
import app.alarm.ReminderUtils
import app.common.CoroutineDispatchers
import app.medical.Appointment
import java.util.Date
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.receivers.MyAppointmentBroadCastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class AppointmentWorker(private val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    private lateinit var medicalRoomDB: SelneRexRoomDB

    override suspend fun doWork(): Result {
        medicalRoomDB = SelneRexRoomDB.getInstance(context)

        return withContext(CoroutineDispatchers.dispatcher) {
            try {
                // Because || short-circuits, deleteAppointmentsByDoctorId runs only when
                // hasAnyPurchase returns false, and the appointment is then checked only if that
                // call reports at least one deleted row.
                medicalRoomDB.appointmentDao.getAllAppointments().forEach { appointment ->
                    if (ReminderUtils.hasAnyPurchase(context) || medicalRoomDB.appointmentDao
                            .deleteAppointmentsByDoctorId(appointment.appointmentId) > 0
                    ) {

                        checkAppointment(appointment)
                    }
                }
                Result.success()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                Result.failure()
            }
        }
    }

    private suspend fun checkAppointment(appointment: Appointment) {
        val appointmentTime = ReminderUtils.getAppointmentTriggerTime(context, appointment)

        // Example: a trigger time an hour ahead with takenStatus 0 schedules an alarm; the same
        // time with takenStatus 1 or 3, or any time already past, falls to the history branch.
        if (appointmentTime > System.currentTimeMillis() && appointment.takenStatus != 1 && appointment.takenStatus != 3) {
            scheduleAlarm(appointment, appointmentTime)
        } else if (!medicalRoomDB.medicationDao.hasHistoryKey(appointment.appointmentKey)) {
            HistoryRepository.recordDailyHistory(medicalRoomDB, appointment, 3, Date(appointment.actualAppointmentTime))
        }
    }

    private fun scheduleAlarm(appointment: Appointment, appointmentTime: Long) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val intent = Intent(context, MyAppointmentBroadCastReceiver::class.java).apply {
            action = "com.appointment.alarmgeneration"
            putExtra("my_appointment_id_alarm", appointment.appointmentId)
        }

        // Using appointmentId as the request code with FLAG_UPDATE_CURRENT lets a rerun for the
        // same appointment reuse and update its existing PendingIntent, so the alarm is replaced
        // rather than duplicated.
        val pendingIntent = android.app.PendingIntent.getBroadcast(
            context,
            appointment.appointmentId,
            intent,
            android.app.PendingIntent.FLAG_UPDATE_CURRENT or android.app.PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, appointmentTime, pendingIntent)
    }
}
