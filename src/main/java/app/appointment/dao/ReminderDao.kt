package app.appointment.dao

import app.medical.MedicineReceiverIntentQueue

/**
 * Access to MedicineReceiverIntentQueue entries. Every method is a suspend function; calls that
 * return no value complete with Unit.
 */
interface ReminderDao {

    suspend fun insertReminder(reminder: MedicineReceiverIntentQueue)

    suspend fun getAllReminders(): List<MedicineReceiverIntentQueue>

    suspend fun getFirstReminder(): MedicineReceiverIntentQueue?

    suspend fun getReminderByRequestCode(requestCode: Int): MedicineReceiverIntentQueue?

    suspend fun deleteReminderByRequestCode(requestCode: Int)

    suspend fun deleteAllReminders()
}
