package app.appointment.dao

import androidx.lifecycle.LiveData

import app.alarm.ReminderUtils
import app.medical.TodaysMedicine
import app.medical.TodaysMedicineMedicationPair

/**
 * Today's doses (mytodaysmedicine), each list read paired with its Medication. The time-window
 * reads default to today, from 00:00 to 23:59.
 */
interface TodaysMedicineDao {

    suspend fun getByMedicineId(medicineId: Int): List<TodaysMedicine>

    suspend fun updateMedicationKey(requestCode: Int, medicationKey: Long)

    /**
     * Free tier: only the doses of the two earliest medications.
     */
    fun getActiveMedicinesLive(currentStartTime: Long = ReminderUtils.getTodayAt(0, 0), currentEndTime: Long = ReminderUtils.getTodayAt(23, 59)): LiveData<List<TodaysMedicineMedicationPair>>

    suspend fun getAll(): List<TodaysMedicineMedicationPair>

    suspend fun getByTimeAndInterval(currentStartTime: Long = ReminderUtils.getTodayAt(0, 0), currentEndTime: Long = ReminderUtils.getTodayAt(23, 59), intervalType: Int): List<TodaysMedicineMedicationPair>

    fun getMedicinesBetweenLive(currentStartTime: Long = ReminderUtils.getTodayAt(0, 0), currentEndTime: Long = ReminderUtils.getTodayAt(23, 59)): LiveData<List<TodaysMedicineMedicationPair>>

    suspend fun deleteAll()

    suspend fun getByRequestCode(requestCode: Int): TodaysMedicine?

    /**
     * Free tier: only the doses of the two earliest medications.
     */
    suspend fun getActiveMedicines(currentStartTime: Long = ReminderUtils.getTodayAt(0, 0), currentEndTime: Long = ReminderUtils.getTodayAt(23, 59)): List<TodaysMedicineMedicationPair>

    suspend fun updateSnoozeAlarm(requestCode: Int, snoozeStatus: Int)

    suspend fun deleteByMedicineId(medicationId: Int)

    suspend fun getMedicinesBetween(currentStartTime: Long = ReminderUtils.getTodayAt(0, 0), currentEndTime: Long = ReminderUtils.getTodayAt(23, 59)): List<TodaysMedicineMedicationPair>

    suspend fun insert(todaysMedicine: TodaysMedicine): Long

    suspend fun updateTakenStatus(requestCode: Int, takenOrNot: Int, takenOrNotTime: Long)
}
