/*
 * Runs as a WorkManager coroutine job that resets and rebuilds medication reminders. It clears
 * posted notifications, opens the Room database into medicalRoomDB, and then does all remaining
 * work on the IO dispatcher. First it cancels alarms for queued entries and records past-due queue
 * entries and overdue appointments into history. It then hands the medication list to
 * ScheduleAlarms, which empties the appointment queue and schedules new alarms.
 * ReminderUtils.hasAnyPurchase decides whether each loader returns full lists or restricted
 * queries, and any exception ends the run as failure.
 */
package selnerex.com.selnerex.worker

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.alarm.AlarmScheduler
import app.alarm.HistoryRepository
import app.alarm.ReminderUtils
import app.common.CoroutineDispatchers
import app.medical.Appointment
import app.medical.Medication
import app.medical.TodaysMedicineMedicationPair
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.receivers.MyMedicineBroadcastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import java.util.Date

class TodaysMedicineWorker(
    internal val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

    /**
     * Assigned at the start of doWork, before any helper runs; the loaders, LoadMedicinesAction
     * and ScheduleAlarms all read it through this worker, so touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var medicalRoomDB: SelneRexRoomDB

    /**
     * Cancels everything left from the last run, reconciles overdue entries into history, then
     * schedules alarms before the run completes.
     */
    override suspend fun doWork(): Result {
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Clears every notification this app has posted before per-entry cleanup; cancelOne later
        // cancels by request code as well.
        notificationManager.cancelAll()
        medicalRoomDB = SelneRexRoomDB.getInstance(context)

        return withContext(CoroutineDispatchers.io()) {
            try {
                // The medications are read before anything is cancelled or the queue is emptied,
                // but they are only used at the final scheduling step.
                loadMedicationsToSchedule(context).let { medications ->

                    val scheduledMedications = loadScheduledMedications(context)

                    // Both branches end up with appointmentQueueDao.getAll(), so
                    // every queued entry is cancelled whatever the purchase state.
                    val cancelMedications = if (ReminderUtils.hasAnyPurchase(context)) {
                        scheduledMedications
                    } else {
                        loadMedicationsForCancel()
                    }

                    // CANCEL OLD MEDICINES
                    cancelMedicines(context, cancelMedications)

                    if (scheduledMedications.isNotEmpty()) {
                        for (medication in scheduledMedications) {
                            // find appointments for medication
                            val hasAppointmentForMedication =
                                medicalRoomDB.medicationDao.hasHistoryKey(medication.todaysMedicine.medicationKey)
                            // Only entries with no history row yet are written, so a rerun does
                            // not record the same entry twice. For example, at 09:00 an 08:00
                            // entry with no history is recorded with its takenOrNot value, while a
                            // 10:00 entry is left alone.
                            if (!hasAppointmentForMedication) {
                                // check the time of medicine is less than current time
                                if (medication.todaysMedicine.timingList < System.currentTimeMillis()) {
                                    HistoryRepository.launchTodaysDataUpdate(
                                        medicalRoomDB,
                                        medication,
                                        medication.todaysMedicine.takenOrNot
                                    )
                                }
                            }
                        }
                    }

                    // Reconcile overdue appointments before scheduling alarms
                    cancelAppointments(context, medicalRoomDB)

                    // ADD NEW MEDICINES
                    scheduleMedications(medications)

                    Result.success()
                }
            } catch (e: Exception) {
                // Only the localized message is logged; the stack trace is dropped.
                Log.d("TAG", "doWork: ${e.localizedMessage}")
                // Any exception, including one while scheduling, ends the run as failure, which
                // WorkManager does not retry.
                Result.failure()
            }
        }
    }

    /**
     * Cancel list of medicines
     */
    private fun cancelMedicines(
        context: Context,
        todaysMedicine: List<TodaysMedicineMedicationPair>
    ) {
        for (data in todaysMedicine) {
            cancelOne(context, data)
        }
    }

    /**
     * Rebuilds a PendingIntent for the same receiver with the entry's requestCode so it matches
     * the one used to set the alarm. Intent matching ignores extras, so only the component and
     * request code have to line up.
     */
    private fun cancelOne(context: Context, data: TodaysMedicineMedicationPair) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val newIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)
        newIntent.putExtra("my_medicine_request_code", data.todaysMedicine.requestCode)
        newIntent.putExtra("my_medicine_alarm_time", data.todaysMedicine.timingList)
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            data.todaysMedicine.requestCode,
            newIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        alarmManager.cancel(pendingIntent)
        // Cancelling the PendingIntent itself, not just the alarm, invalidates it for any later
        // holder.
        pendingIntent.cancel()

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes the notification posted under the same requestCode.
        notificationManager.cancel(data.todaysMedicine.requestCode)
    }

    private suspend fun cancelAppointments(
        context: Context,
        db: SelneRexRoomDB
    ) {
        // Overdue appointments with no history row are recorded with status 3, dated at their
        // appointment time, and their alarm is cancelled by appointmentId. Appointments that
        // already have history, or are still in the future, are skipped.
        loadMedications(context).forEach { app ->
            if (app.actualAppointmentTime < System.currentTimeMillis()) {
                // Record overdue, untaken appointments in history and cancel their alarms
                val appointmentsTaken = db.medicationDao.hasHistoryKey(app.appointmentKey)
                if (!appointmentsTaken) {
                    HistoryRepository.recordDailyHistory(
                        db,
                        app, 3,
                        Date(app.actualAppointmentTime)
                    )
                    AlarmScheduler.cancelAppointmentAlarm(
                        context,
                        app.appointmentId
                    )
                }

            }
        }
    }

    private suspend fun loadMedicationsForCancel(): List<TodaysMedicineMedicationPair> {
        return medicalRoomDB.run {
            appointmentQueueDao.getAll()
        }
    }

    private suspend fun loadMedications(context: Context): List<Appointment> {
        return medicalRoomDB.run {
            // Purchased users get every appointment; otherwise only today's free-tier list is
            // checked.
            if (ReminderUtils.hasAnyPurchase(context)) {
                appointmentDao.getAllAppointments()
            } else {
                appointmentDao.getTodaysFreeAppointmentMutableList()
            }
        }
    }

    private suspend fun loadMedicationsToSchedule(context: Context): List<Medication> {
        return medicalRoomDB.run {
            if (ReminderUtils.hasAnyPurchase(context)) {
                userInformationDao.getAllMedications()
            } else {
                // Without a purchase only two medications are scheduled.
                userInformationDao.getFirstTwoMedications()
            }
        }
    }

    private suspend fun loadScheduledMedications(context: Context): List<TodaysMedicineMedicationPair> {
        return medicalRoomDB.run {
            if (ReminderUtils.hasAnyPurchase(context)) {
                appointmentQueueDao.getAll()
            } else {
                // Without a purchase only active queue entries go through the history check.
                appointmentQueueDao.getActiveMedicines()
            }
        }
    }

    /**
     * ScheduleAlarms waits 30 seconds, deletes every appointment queue row, then writes new
     * timings JSON and schedules alarms for each medication whose end date is not before now.
     * Last, it asks HomeFragment to refresh.
     */
    private suspend fun scheduleMedications(medications: List<Medication>) {
        // This runs inside doWork, so the run completes only after scheduling finishes, and any
        // failure inside reaches the Result.
        ScheduleAlarms(medications, this@TodaysMedicineWorker).run()
    }

}
