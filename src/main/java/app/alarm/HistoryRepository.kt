/*
 * Records medication and appointment events as History rows in the Room database, inserting a row
 * when its key is new and updating the stored row otherwise. Appointments go through
 * recordDailyHistory and populateHistory. Today's medication goes through launchTodaysDataUpdate,
 * which makes sure the medication has a nonzero key before it fills the row with
 * populateHistoryFromMedication. Both paths store the day as a "dd-MMM-yyyy" group string, in the
 * same format that parseGroupDates later turns into sorted, distinct millisecond values.
 */
package app.alarm

import app.common.CoroutineDispatchers
import app.medical.Appointment
import app.medical.History
import app.medical.TodaysMedicineMedicationPair
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

object HistoryRepository {
    suspend fun recordDailyHistory(
        db: SelneRexRoomDB,
        appointment: Appointment,
        medAction: Int,
        calendar: Date
    ) {
        val df: DateFormat =
            SimpleDateFormat("dd-MMM-yyyy", Locale.US)
        val dateString = df.format(calendar)
        val history = History()
        // On the update path the stored row is refilled, so fields that populateHistory leaves
        // unset, such as quantity and dosage unit, keep their earlier values.
        if (!db.medicationDao.hasHistoryKey(appointment.appointmentKey)) {
            db.medicationDao.insertHistory(
                populateHistory(history, appointment, medAction, dateString)
            )
        } else {
            // The !! throws if the row is gone between the key check and this read.
            val prevAppointment = withContext(CoroutineDispatchers.io) {
                db.medicationDao.getHistoryByKey(appointment.appointmentKey)
            }!!
            db.medicationDao.updateHistory(
                populateHistory(
                    prevAppointment,
                    appointment,
                    medAction,
                    dateString
                )
            )
        }
    }

    // Entries without a history key get their sleep duration reset and a new history entry.
    fun launchTodaysDataUpdate(
        medicalRoomDB: SelneRexRoomDB,
        todaysMedicationData: TodaysMedicineMedicationPair,
        medAction: Int
    ) {
        // The coroutine is fire-and-forget: the caller returns before the database write and keeps
        // no Job to wait on or cancel.
        CoroutineScope(CoroutineDispatchers.io).launch {
            val calendarWithTime = Calendar.getInstance()
            val calendarWithGroupDate = Date()
            calendarWithTime.time = calendarWithGroupDate
            // historyDate is today at 06:00:00.000 local time, so every entry written on one day
            // gets the same historyDate, whatever the time it is recorded.
            calendarWithTime[Calendar.HOUR_OF_DAY] = 6
            calendarWithTime[Calendar.MINUTE] = 0
            calendarWithTime[Calendar.SECOND] = 0
            calendarWithTime[Calendar.MILLISECOND] = 0

            val df: DateFormat = SimpleDateFormat("dd-MMM-yyyy", Locale.US)
            val dateString = df.format(Date(System.currentTimeMillis()))

            val sleepDuration = ReminderUtils.getRandomDelayMillis()

            val todaysMedicineData = todaysMedicationData.todaysMedicine
            // A zero key is replaced by the value from getRandomDelayMillis. That value is saved
            // on the queue entry by requestCode and also set on the in-memory object, so the
            // historyKey written below matches it.
            if (todaysMedicineData.medicationKey == 0L) {
                medicalRoomDB.appointmentQueueDao.updateMedicationKey(
                    todaysMedicineData.requestCode, sleepDuration
                )
                todaysMedicineData.medicationKey = sleepDuration
            }
            // After the step above, the key is zero only if that value was zero. An existing row
            // under the key is updated; otherwise a fresh History is inserted.
            if (todaysMedicineData.medicationKey != 0L &&
                medicalRoomDB.medicationDao.hasHistoryKey(todaysMedicineData.medicationKey)
            ) {
                val prevAppointment =
                    medicalRoomDB.medicationDao.getHistoryByKey(todaysMedicineData.medicationKey)!!
                val history = populateHistoryFromMedication(
                    prevAppointment,
                    todaysMedicationData,
                    calendarWithTime,
                    dateString,
                    medAction
                )
                medicalRoomDB.medicationDao.updateHistory(history)
            } else {
                insertHistory(
                    medicalRoomDB, populateHistoryFromMedication(
                        History(),
                        todaysMedicationData,
                        calendarWithTime,
                        dateString,
                        medAction
                    )
                )
            }
        }
    }

    suspend fun insertHistory(db: SelneRexRoomDB, history: History) {
        db.medicationDao.insertHistory(
            history
        )
    }


    /**
     * Hyphens become spaces, so "dd-MMM-yyyy" strings fit this format. A string that cannot be
     * parsed throws ParseException out of the loop. Values that are equal after normalizing are
     * kept once, and the result is sorted ascending.
     */
    fun parseGroupDates(groupList: List<String>): ArrayList<Long> {
        val newGroupList = ArrayList<Long>()
        val sdf: DateFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)
        for (i in groupList.indices) {
            var milli: Long? = null
            val d = sdf.parse(groupList[i].replace("-", " "))
            if (d != null) {
                val normalized = DateHelper.normalizeMillis(d.time)
                if (!newGroupList.contains(normalized)) milli = normalized
            }
            if (milli != null) newGroupList.add(milli)
        }
        newGroupList.sort()
        return newGroupList
    }


    fun populateHistoryFromMedication(
        history: History,
        medData: TodaysMedicineMedicationPair,
        calendar: Calendar,
        dateString: String,
        medAction: Int
    ) : History {

        try {
            val medication = medData.medication
            // An integral medicineShape replaces medicineColor.
            val sInput = if(medication.medicineShape != null){
                if(AppSettings.isInteger(medication.medicineShape!!)){
                    medication.medicineShape!!.toInt().toString()
                } else {
                    medication.medicineColor.toString()
                }
            } else {
                medication.medicineColor.toString()
            }

            with(history){
                historyName = medication.medicineName
                historyType = 1
                historyDate = calendar.timeInMillis
                // If takenOrNot is 1, the actual taken time is used; otherwise the scheduled
                // timingList is used.
                historyTime = if(medData.todaysMedicine.takenOrNot == 1)
                    medData.todaysMedicine.medicationTakenTime
                else
                    medData.todaysMedicine.timingList
                historyMedQuantity = medication.medicineDosageCount
                // toInt throws NumberFormatException here if sInput is not integral. The four
                // fields above are already set, and the ones below stay as they were.
                historyMedQuantityType = sInput.toInt()
                historyMedAction = medAction
                historyInstructionOrNote = medication.medicineInstruction
                historyGroupDate = dateString
                historyDosageUnit = medication.medicineDosageUnit
                historyKey = medData.todaysMedicine.medicationKey
            }

        } catch (e: NumberFormatException) {
            // The exception is only printed, and the partly filled history is still returned to
            // the caller.
            e.printStackTrace()
        }

        return history
    }
    private fun populateHistory(
        history: History,
        appointment: Appointment,
        medAction: Int,
        groupDate: String
    ) : History {
        with(history){
            historyName = appointment.doctorName
            // Type 2 here and type 1 in populateHistoryFromMedication tell apart the two sources
            // of history rows.
            historyType = 2
            historyDate = appointment.appointmentDate
            historyTime = appointment.actualAppointmentTime
            historyMedAction = medAction
            historyInstructionOrNote = appointment.appointmentNote
            historyGroupDate = groupDate
            historyKey = appointment.appointmentKey
        }
        return history
    }

}
