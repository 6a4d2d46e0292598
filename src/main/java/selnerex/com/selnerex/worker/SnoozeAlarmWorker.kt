/*
 * Snoozes all pending reminders at once from a WorkManager job. doWork clears the notification
 * tray, then on the IO dispatcher cancelAlarms reschedules each stored medicine alarm and
 * snoozeReminders reschedules each queued appointment, both using the preference value read when
 * the worker was built. Each helper empties its table only after its loop ends. A confirming toast
 * runs on the main dispatcher, and any exception yields Result.failure.
 */
package selnerex.com.selnerex.worker

import app.alarm.AlarmScheduler
import app.alarm.AppSettings
import app.alarm.ReminderUtils
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.common.CoroutineDispatchers
import io.sentry.android.core.SentryLogcatAdapter
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import app.medical.AppointmentReceiverIntentQueue

class SnoozeAlarmWorker(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Read once when the worker is built, so the snooze time is fixed for this run; 15 minutes
     * when the setting is unset.
     */
    private val snoozeTimeSeconds = (context.applicationContext as MyApplication).prefs_!!.getInt("snooze_time_in_seconds", 15)
    override suspend fun doWork(): Result {
        val db = SelneRexRoomDB.getInstance(context)
        // This runs before the try block, so notifications are dismissed even when the
        // rescheduling below fails.
        notificationManager.cancelAll()

        return withContext(CoroutineDispatchers.ioDispatcher) {
            try {
                // remove all current reminders and do snooze
                cancelAlarms(db)
                snoozeReminders(db)
                withContext(CoroutineDispatchers.mainDispatcher) {
                    Log.d("TAG", "doWork: snooze the all reminders $snoozeTimeSeconds")
                    // The snooze value both picks the plural form and fills the format argument;
                    // for example, 15 selects the English "other" form and shows 15.
                    ReminderUtils.showToast(
                        context,
                        context.resources.getQuantityString(
                            R.plurals.reminder_btn_snooze_selected,
                            snoozeTimeSeconds, snoozeTimeSeconds
                        )
                    )
                }

                Result.success()
            } catch (e: Exception) {
                // An exception thrown partway through a loop lands here, so rows already
                // rescheduled stay rescheduled while the table being processed is not cleared.
                SentryLogcatAdapter.e("TAG", "doWork: ${e.message}", e)

                Result.failure()
            }
        }
    }

    private suspend fun snoozeReminders(db: SelneRexRoomDB) {
        db.medicineReceiverQueueDao.getAll().forEach { entity: AppointmentReceiverIntentQueue ->
            val reminderId = entity.requestCode.toInt()
            AlarmScheduler.cancelAppointmentAlarm(context, reminderId)
            ReminderUtils.remindAppointmentLater(context, reminderId, snoozeTimeSeconds)
            // After the later reminder is scheduled, the appointment with this id gets status 2.
            db.appointmentDao.updateAppointmentStatus(reminderId, 2)
        }
        // The queue is emptied only after every entry has been handled.
        db.medicineReceiverQueueDao.deleteAll()
        AppSettings.flashEnabled = false
    }

    private suspend fun cancelAlarms(db: SelneRexRoomDB) {
        val reminders = db.todaysMedicineDao.getAllReminders()

        reminders.forEach {
            val requestId = it.requestCode.toInt()
            val intent = Intent.parseUri(it.intentData, 0)
            // A stored intent without this extra falls back to medicine id 1.
            val id = intent.getIntExtra("my_medicine_id", 1)
            // Generate the PendingIntent with the intent
            val pendingIntent = PendingIntent.getBroadcast(
                context, requestId, intent,
                PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // AlarmManager cancels the alarm whose PendingIntent has this request code and an
            // Intent equal under filterEquals, so the parsed URI must rebuild the originally
            // scheduled intent; extras are not compared.
            alarmManager.cancel(pendingIntent)
            // This also voids the token itself, so nothing holding it can fire it later.
            pendingIntent.cancel()
            ReminderUtils.scheduleMedicineAlarm(
                context,
                id,
                requestId,
                snoozeTimeSeconds
            )

            // Sets the snooze flag to 1 for this request code in the appointment queue.
            db.appointmentQueueDao.updateSnoozeAlarm(requestId, 1)
        }

        db.todaysMedicineDao.deleteAllReminders()
    }
}
