package selnerex.com.selnerex.receivers

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.common.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.activities.AppointmentAlarmTriggeredScreen
import selnerex.com.selnerex.activities.MedicationAlarmTriggeredScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import selnerex.com.selnerex.worker.TodaysMedicineWorker
import app.alarm.ReminderUtils

/**
 * Resets the day's reminder state: cancels every notification, clears the queued medicine and
 * appointment receiver intents, stops alarm sound, ringtone and vibration, closes any open alarm screen, then
 * queues the update work and rebuilds the daily alarm.
 */
class MyTodayMedicineBroadcastReceiver : BroadcastReceiver() {
    lateinit var medicalRoomDB: SelneRexRoomDB
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null) return
        medicalRoomDB = SelneRexRoomDB.getInstance(context)
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancelAll()

        // The database clearing runs on the IO dispatcher because onReceive runs on the main
        // thread.
        CoroutineScope(CoroutineDispatchers.io()).launch {
            val medicineReceiverIntentQueueDao = medicalRoomDB.todaysMedicineDao
            // Deletes every queued medicine intent.
            medicineReceiverIntentQueueDao.deleteAllReminders()
            val appointmentReceiverIntentQueueDao = medicalRoomDB.medicineReceiverQueueDao
            appointmentReceiverIntentQueueDao.deleteAll()
        }

        ReminderUtils.stopAlarmSound(context)
        ReminderUtils.stopRingtoneIfIdle(context)
        ReminderUtils.stopVibrationIfIdle(context)

        val appointmentAlarmActivity = AppointmentAlarmTriggeredScreen.activeInstance
        val medicationAlarmActivity = MedicationAlarmTriggeredScreen.activeScreenInstance
        // Either screen may not be showing, so each finish is a safe call.
        appointmentAlarmActivity?.finishAndRemoveTask()
        medicationAlarmActivity?.finishAndRemoveTask()

        scheduleMedicineUpdateWork(context)
        // Wait before rebuilding the alarms so the update work can run first; goAsync keeps the
        // process alive through the wait until finish is called.
        val pendingResult = goAsync()
        CoroutineScope(CoroutineDispatchers.io()).launch {
            Log.d("TAG", "onReceive: before delay")
            // 11000 ms is 11 seconds.
            delay(11000)
            // createDailyAlarm is called on the main dispatcher.
            withContext(CoroutineDispatchers.main()) {
                ReminderUtils.createDailyAlarm(context)
            }
            pendingResult.finish()
        }
    }

    private fun scheduleMedicineUpdateWork(context: Context) {
        val workManager = WorkManager.getInstance(context.applicationContext)
        val workRequest = OneTimeWorkRequest.Builder(TodaysMedicineWorker::class.java).build()
        val UPDATE_MEDICINE_DATA_WORK_TAG = "updateMedicineDataWorker"
        // REPLACE cancels any pending or running work with this name, so repeated broadcasts leave
        // one update queued.
        workManager.enqueueUniqueWork(
            UPDATE_MEDICINE_DATA_WORK_TAG, ExistingWorkPolicy.REPLACE, workRequest
        )
    }
}
