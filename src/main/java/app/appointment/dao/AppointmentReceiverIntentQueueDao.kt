package app.appointment.dao

import app.medical.AppointmentReceiverIntentQueue

/**
 * Queue of stored intents keyed by request code. The implementation reads the lowest id first.
 */
interface AppointmentReceiverIntentQueueDao {

    suspend fun insertQueuedItem(item: AppointmentReceiverIntentQueue)

    suspend fun getAll(): List<AppointmentReceiverIntentQueue>

    suspend fun getByRequestCode(requestCode: Int): AppointmentReceiverIntentQueue?

    suspend fun getFirstQueuedItem(): AppointmentReceiverIntentQueue?

    suspend fun deleteByRequestCode(requestCode: Int)

    suspend fun deleteAll()
}
