package app.appointment.dao

import app.medical.MedicineReceiverIntentQueue

/**
 * Access to MedicineReceiverIntentQueue entries. Every method is a suspend function; calls that
 * return no value complete with Unit.
 */
interface ReminderDao {

    suspend fun insertReminder(reminder: MedicineReceiverIntentQueue)

    suspend fun getAllReminders(): List<MedicineReceiverIntentQueue>

    suspend fun deleteAllReminders(): MedicineReceiverIntentQueue?

    suspend fun deleteReminderById(reminderId: Int): MedicineReceiverIntentQueue?

    suspend fun getReminderById(reminderId: Int)

    suspend fun getReminderCount()
}
