/*
 * Re-enqueues the medicine and appointment restore workers on three triggers: boot completion, a
 * custom migration action and a custom backup-and-restore action. Each branch also records in a
 * companion-object flag whether the trigger was a backup restore, and other code can read it
 * through isBackupRestoreMode. The flag is plain static memory, so it is false again after the
 * process restarts. Only the boot branch also creates the daily alarm.
 */
package selnerex.com.selnerex.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.alarm.ReminderUtils
import selnerex.com.selnerex.worker.AppointmentWorker
import selnerex.com.selnerex.worker.MedicineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

/**
 * Re-enqueues the restore workers after a system boot, a migration or a backup restore.
 */
class BootCompletedBroadcastReceiver : BroadcastReceiver() {
    private var appContext: Context? = null

    private fun enqueueRestoreWorkers(context: Context) {
        val workManager = WorkManager.getInstance(context.applicationContext)

        val workRequestMedicines = OneTimeWorkRequest.Builder(MedicineWorker::class.java)
            .build()
        // REPLACE cancels any pending or running job with this name before enqueuing the new one,
        // so repeated broadcasts leave one restore job per name.
        workManager.enqueueUniqueWork(
            "restoreMedicineWorker",
            ExistingWorkPolicy.REPLACE,
            workRequestMedicines
        )

        val workRequestAppointments = OneTimeWorkRequest.Builder(AppointmentWorker::class.java)
            .build()
        workManager.enqueueUniqueWork(
            "restoreAppointmentWorker",
            ExistingWorkPolicy.REPLACE,
            workRequestAppointments
        )
    }

    override fun onReceive(context: Context, intent: Intent) {
        appContext = context
        // The !! throws on an intent without an action, and actions other than the three listed
        // are ignored.
        when (intent.action!!) {
            Intent.ACTION_BOOT_COMPLETED -> {
                mBackupRestoreMode = false
                // A failure to enqueue is caught here, so createDailyAlarm below still runs.
                try {
                    enqueueRestoreWorkers(context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                ReminderUtils.createDailyAlarm(context)
            }

            "com.medical_reminder.MIGRATION" -> {
                mBackupRestoreMode = false
                try {
                    enqueueRestoreWorkers(context)
                } catch (e: Exception) {
                    Log.d("TAG", "onReceive: ${e.localizedMessage}")
                }
            }

            "com.medical_reminder.BACKUP_AND_RESTORE" -> {
                // The flag is set before enqueuing, so it is already true when the workers start;
                // unlike the other branches, an exception here is not caught.
                mBackupRestoreMode = true
                enqueueRestoreWorkers(context)
            }
        }
    }

    companion object {
        private var mBackupRestoreMode = false
        val isBackupRestoreMode: Boolean
            get() {
                return mBackupRestoreMode
            }
    }

}
