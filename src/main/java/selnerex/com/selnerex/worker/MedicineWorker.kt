/*
 * Runs as a WorkManager background job that rebuilds medication reminder alarms and logs overdue
 * doses from the Room database. For each interval type 2, 4 and 3, it pairs a list of entries with
 * the queue rows found for that type. The queue list's emptiness picks the path. When it is empty,
 * the worker records yesterday's doses that have no history and schedules fresh timings. Otherwise
 * it re-arms alarms from the queued rows. The missed-dose pass always runs before dispatch, and it
 * is skipped while the boot receiver's backup-restore flag is set.
 */
package selnerex.com.selnerex.worker

import android.app.AlarmManager
import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import app.common.CoroutineDispatchers
import com.google.gson.Gson
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.receivers.BootCompletedBroadcastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import app.medical.History
import app.medical.Medication
import app.medical.TodaysMedicineMedicationPair
import app.alarm.AlarmScheduler
import app.alarm.HistoryRepository
import app.alarm.ReminderUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class MedicineWorker(
    private val context: Context,
    workerParams: WorkerParameters,
) : CoroutineWorker(context, workerParams) {
    /**
     * Assigned at the start of doWork. Every private helper reads it, so helpers must only run
     * after that assignment, or lateinit access throws.
     */
    private lateinit var medicalRoomDB: SelneRexRoomDB
    override suspend fun doWork(): ListenableWorker.Result {
        medicalRoomDB = SelneRexRoomDB.getInstance(context)
        return withContext(CoroutineDispatchers.dispatcher) {

            val newMedicationsOfType2 = medicalRoomDB.userInformationDao.getMedicationsByInterval(2)
            val newMedicationsOfType4 = medicalRoomDB.userInformationDao.getMedicationsByInterval(4)
            val newMedicationsOfType3 = medicalRoomDB.userInformationDao.getMedicationsByInterval(3)
            // Only the interval type is passed here, so the DAO's default time arguments apply.
            // Both the missed-dose pass and dispatch branch on whether these lists are empty.
            val queuedMedicinesOfType2 = medicalRoomDB.appointmentQueueDao.getByTimeAndInterval(intervalType = 2)
            val queuedMedicinesOfType4 = medicalRoomDB.appointmentQueueDao.getByTimeAndInterval(intervalType = 4)
            val queuedMedicinesOfType3 = medicalRoomDB.appointmentQueueDao.getByTimeAndInterval(intervalType = 3)
            // Pairs medications from the user table with queue rows of the same interval type, in
            // the order 2, 4, 3.
            val newMedicationsDaysPairs = listOf(
                newMedicationsOfType2 to queuedMedicinesOfType2,
                newMedicationsOfType4 to queuedMedicinesOfType4,
                newMedicationsOfType3 to queuedMedicinesOfType3
            )
            // Yesterday's rows are read and checked here, before dispatch may call
            // deleteByMedicineId for the same medications.
            if (!BootCompletedBroadcastReceiver.isBackupRestoreMode) {
                val todaysMedicationPairs = listOf(
                    queryMedicationsByInterval(2) to queuedMedicinesOfType2,
                    queryMedicationsByInterval(4) to queuedMedicinesOfType4,
                    queryMedicationsByInterval(3) to queuedMedicinesOfType3
                )
                processMedicationPairs(todaysMedicationPairs)
            }
            dispatchMedicationPairs(context, newMedicationsDaysPairs)


            // Success is returned whenever the block finishes, whatever was scheduled or skipped.
            ListenableWorker.Result.success()
        }
    }

    /**
     * An empty queue list means the medications get new timings built from scratch. A non-empty
     * list means its queued rows are re-armed as they stand.
     */
    private suspend fun dispatchMedicationPairs(
        context: Context,
        medicationPairs: List<Pair<List<Medication>, List<TodaysMedicineMedicationPair>>>
    ) {
        medicationPairs.forEach { (newMedications, todaysMedicineList) ->
            if (todaysMedicineList.isEmpty()) {
                // Existing queue rows for each medication are deleted before new timings are built
                // for it.
                newMedications.forEach { medicalRoomDB.appointmentQueueDao.deleteByMedicineId(medicationId = it.id) }
                scheduleMedicationAlarms(context, newMedications)
            } else {
                setAlarms(context, todaysMedicineList)
            }
        }
    }

    /**
     * The second list of each pair only gates the check through its emptiness. The doses examined
     * come from the first list, which holds yesterday's rows.
     */
    private suspend fun processMedicationPairs(
        todaysMedicationPairs: List<Pair<List<TodaysMedicineMedicationPair>, List<TodaysMedicineMedicationPair>>>
    ) {
        todaysMedicationPairs.forEach { (todaysMedications, todaysMedicineInQueue) ->
            if (todaysMedicineInQueue.isEmpty()) {
                todaysMedications.forEach { medData ->
                    val checkedAppointments =
                        medicalRoomDB.medicationDao.hasHistoryKey(medData.todaysMedicine.medicationKey)

                    // A history entry is written only when no history row has this dose's key
                    // and the dose's time is already in the past.
                    if (!checkedAppointments && medData.todaysMedicine.timingList < System.currentTimeMillis()) {
                        recordMissedDose(medData)
                    }
                }
            }
        }
    }

    /**
     * Covers yesterday from 00:00 to 23:59 for the given interval type.
     */
    private suspend fun queryMedicationsByInterval(days: Int): List<TodaysMedicineMedicationPair> =
        medicalRoomDB.appointmentQueueDao.getByTimeAndInterval(
            ReminderUtils.getYesterdayTime(0, 0),
            ReminderUtils.getYesterdayTime(23, 59),
            days
        )

    private suspend fun setAlarms(context: Context, todaysMedications: List<TodaysMedicineMedicationPair>) {
        Log.d("TAG", "notificationIssue setAlarm: ${Gson().toJson(todaysMedications)}")

        todaysMedications.forEach { todaysMedication ->
            if (!ReminderUtils.hasAnyPurchase(context)) {
                val updatedRows =
                    medicalRoomDB.userInformationDao.deleteMedicationById(todaysMedication.medication.id)
                if (!(updatedRows > 0)) return@forEach
            }
            val medication = todaysMedication.medication
            val todaysMedicine = todaysMedication.todaysMedicine
            Log.d("TAG", "setAlarm: MedName = ${medication.medicineName}")
            // The snoozed time computed here is the alarm time for whichever branch below runs.
            val snoozedAlarmTime = ReminderUtils.getSnoozedAlarmTime(context, todaysMedication)

            // Type 2 uses the update-today scheduler, type 3 repeats every everyXDays, and type 4
            // schedules the next occurrence. Any other value schedules nothing.
            when (medication.medicineIntervalType) {
                2 -> {
                    AlarmScheduler.scheduleTodayAlarmOnUpdate(
                        context = context,
                        medId = medication.id,
                        alarmTime = snoozedAlarmTime,
                        requestCode = todaysMedicine.requestCode,
                        flag = todaysMedicine.takenOrNot,
                        durationType = medication.medicineDurationType
                    )
                }

                3 -> {

                        AlarmScheduler.scheduleAlarm(
                            context = context,
                            medId = medication.id,
                            alarmTime = snoozedAlarmTime,
                            numOfDays = medication.everyXDays,
                            durationType = medication.medicineDurationType,
                            requestCode = todaysMedicine.requestCode,
                            flag = todaysMedicine.takenOrNot
                        )

                }

                4 -> {
                    AlarmScheduler.scheduleNextOccurrence(
                        context = context,
                        medId = medication.id,
                        timeInMillis = snoozedAlarmTime,
                        requestCode = todaysMedicine.requestCode,
                        flag = todaysMedicine.takenOrNot
                    )
                }
            }
        }
    }

    /**
     * Builds and stores alarm timings for each medication from its own settings rather than from
     * queue rows. The same purchase gate as setAlarms applies first.
     */
    private suspend fun scheduleMedicationAlarms(context: Context, medications: List<Medication>) {
        Log.d("TAG", "notificationIssue setAlarmWithNewTimings: ${Gson().toJson(medications)}")

        medications.forEach { medication ->
            if (!ReminderUtils.hasAnyPurchase(context)) {
                val updatedRows =
                    medicalRoomDB.userInformationDao.deleteMedicationById(medication.id)
                if (!(updatedRows > 0)) return@forEach
            }
            Log.d("TAG", "scheduleNewMedicationAlarms: MedName = ${medication.medicineName}")

            // Both lists start empty and are passed to buildTimingsJson before
            // scheduleMedication reads them, so this call order must be kept.
            val timings = ArrayList<Long>()
            val dosageCount = ArrayList<Int>()
            val alarmTimingJson =
                ReminderUtils.buildTimingsJson(medication, timings, dosageCount)
            // The timing JSON is saved to the medication row before alarms are scheduled from the
            // same lists.
            medicalRoomDB.userInformationDao.updateMedicationTimings(
                medication.id,
                alarmTimingJson
            )
            ReminderUtils.scheduleMedication(context, medication, timings, dosageCount)
        }
    }

    // Stores a history entry dated the previous day, 06:00
    private suspend fun recordMissedDose(medData: TodaysMedicineMedicationPair) {
        // Example: a run at 14:30 sets the calendar to 06:00:00.000 today. It then subtracts
        // AlarmManager.INTERVAL_DAY (86,400,000 ms), giving 06:00 exactly 24 hours earlier.
        val currentDate = Date()
        val calendar = Calendar.getInstance().apply {
            time = currentDate
            set(Calendar.HOUR_OF_DAY, 6)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            timeInMillis -= AlarmManager.INTERVAL_DAY
        }
        val dateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
        // This label comes from the current time minus 24 hours, formatted with US month
        // abbreviations. It is computed apart from the calendar above.
        val formattedDate =
            dateFormat.format(Date(System.currentTimeMillis() - AlarmManager.INTERVAL_DAY))
        // The dose's takenOrNot value is stored as the history entry's status, together with the
        // computed calendar and date label.
        HistoryRepository.insertHistory(
            medicalRoomDB,
            HistoryRepository.populateHistoryFromMedication(
                History(),
                medData,
                calendar,
                formattedDate,
                medData.todaysMedicine.takenOrNot
            )
        )
    }
}
