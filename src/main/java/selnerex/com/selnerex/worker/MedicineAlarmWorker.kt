/*
 * Handles one medicine reminder identified by the worker's input data. doWork reads the medicine
 * id and request code into fields. scheduleReminders then loads the medication and today's
 * schedule row and drops reminders that are finished, expired or already taken. Otherwise it
 * stores the reminder as a serialized Intent in the queue table and may pass the request code to
 * NotificationManagerUtils. Every return in scheduleReminders yields Result.success.
 */
package selnerex.com.selnerex.worker

import android.content.Context
import android.content.Intent
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.alarm.AppSettings
import app.alarm.ReminderUtils
import app.common.CoroutineDispatchers
import app.medical.Medication
import app.medical.MedicineReceiverIntentQueue
import app.medical.TodaysMedicine
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import notifications.NotificationManagerUtils

class MedicineAlarmWorker(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    /**
     * These fields carry state from doWork into the later helpers within a single run.
     */
    private var medicineId = 0
    private var requestCode = 0
    private var medicine: Medication? = null
    private var schedule: TodaysMedicine? = null

    private lateinit var medicalRoomDB: SelneRexRoomDB
    override suspend fun doWork(): Result {
        try {
            // Missing keys fall back to 0, and a medicineId of 0 ends the run at the first check
            // in scheduleReminders.
            medicineId = inputData.getInt("my_medicine_id", 0)
            requestCode = inputData.getInt("my_medicine_request_code", 0)
        } catch (e: NullPointerException) {
            e.printStackTrace()
            Result.failure()
        }
        medicalRoomDB = SelneRexRoomDB.getInstance(context)
        return scheduleReminders(context)
    }

    private suspend fun scheduleReminders(context: Context): Result {
        return withContext(CoroutineDispatchers.dispatcher) {
            if (medicineId == 0) {
                return@withContext Result.success()
            }
            // Load medication and schedule details
            medicine = loadMedication(medicineId)
            schedule = loadSchedule(requestCode)

            if (schedule == null || medicine == null) {
                return@withContext Result.success()
            }
            // Check if the reminder is still valid
            val isMedicineValid = medicine!!.medicineEndDate + 30 * 60 * 1000L > System.currentTimeMillis() || schedule!!.snoozeStatus == 1
            val isScheduleValid = System.currentTimeMillis() < schedule!!.timingList + 60 * 60 * 1000 || schedule!!.snoozeStatus == 1
            if (!isMedicineValid || !isScheduleValid || schedule!!.takenOrNot == 1) {
                return@withContext Result.success()
            }

            val intent = Intent()
            intent.putExtra("my_medicine_id", medicineId)
            intent.putExtra("my_medicine_request_code", requestCode)
            // The Intent is flattened with toUri(0) and saved under requestCode, so its two extras
            // are kept in the database as a string.
            savePendingAlarmRecord(requestCode, intent)
            rescheduleAlarmIfNeeded(context)
            return@withContext Result.success()
        }
    }

    private suspend fun savePendingAlarmRecord(requestCode: Int, intent: Intent) {
        val intentUri = intent.toUri(0)
        val intentRecord = MedicineReceiverIntentQueue(requestCode, intentUri)
        medicalRoomDB.todaysMedicineDao.insertReminder(intentRecord)
    }


    /**
     * Does nothing while ReminderUtils.isDebounced returns true or flash is enabled. Otherwise it
     * notifies when the screen is locked, or when it is unlocked and hasGroupNotification returns
     * false.
     */
    private fun rescheduleAlarmIfNeeded(context: Context) {
        val isScreenLocked = ReminderUtils.isKeyguardLocked2(context)
        if (!ReminderUtils.isDebounced()) {
            if (isScreenLocked && !AppSettings.flashEnabled) {
                cancelAlarm(context)
            } else if (!isScreenLocked && !AppSettings.flashEnabled && !ReminderUtils.hasGroupNotification(context)) {
                cancelAlarm(context)
            }
        }
    }

    private fun cancelAlarm(context: Context) {
        NotificationManagerUtils.triggerMedicationNotification(context, requestCode)
    }

    private suspend fun loadMedication(medicineId: Int): Medication? {
        return medicalRoomDB.userInformationDao.getMedicationById(medicineId)
    }

    private suspend fun loadSchedule(requestCode: Int): TodaysMedicine? {
        return medicalRoomDB.appointmentQueueDao.getByRequestCode(requestCode)
    }

}
