/*
 * Turns a medicine alarm broadcast into a one-time MedicineAlarmWorker job, but only when
 * notifications may be posted: below Android 13, or with POST_NOTIFICATIONS granted. The medicine
 * id and request code from the intent extras become the worker's input data. All such jobs share
 * one unique name with APPEND, so alarms firing close together queue behind each other instead of
 * replacing one another. The companion's cancelMedicineAlarm deletes today's reminder row on the
 * IO dispatcher.
 */
package selnerex.com.selnerex.receivers

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.Data
import app.alarm.ReminderUtils
import app.common.CoroutineDispatchers
import app.common.PermissionHelper
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import selnerex.com.selnerex.worker.MedicineAlarmWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

class MyMedicineBroadcastReceiver : BroadcastReceiver() {
    private fun scheduleMedicineAlarm(context: Context, intent: Intent) {
        // An intent without extras throws here, while a missing key reads as 0.
        val medicineId = intent.extras!!.getInt("my_medicine_id")
        val medicineRequestCode = intent.extras!!.getInt("my_medicine_request_code")
        val workManager = WorkManager.getInstance(context.applicationContext)
        val inputData = Data.Builder()
            .putInt("my_medicine_id", medicineId)
            .putInt("my_medicine_request_code", medicineRequestCode)
            .build()

        val medicineAlarmWorker = OneTimeWorkRequest.Builder(MedicineAlarmWorker::class.java)
            .setInputData(inputData)
            .build()
        // APPEND chains this request after any unfinished work of the same name; if an earlier job
        // in that chain fails, the appended one fails too.
        workManager.enqueueUniqueWork(
            "medicineAlarmOneTimeWorker",
            ExistingWorkPolicy.APPEND,
            medicineAlarmWorker
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        if (ReminderUtils.isBelowAndroid13() || (!ReminderUtils.isBelowAndroid13() && PermissionHelper.hasPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ))
        ) {
            // schedule the alarm worker with the ids from the intent
            scheduleMedicineAlarm(context, intent)
        }
    }

    companion object {
        suspend fun cancelMedicineAlarm(db: SelneRexRoomDB, medicineId: Int) =
            withContext(CoroutineDispatchers.io()) {
                // The medicineId argument is matched against the request code column, not a
                // medicine id column.
                db.todaysMedicineDao.deleteReminderByRequestCode(medicineId)
            }
    }
}
