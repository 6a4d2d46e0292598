/*
 * Room entity for medicine_receiver_intent_queue, holding a request code and its intent data as a
 * string.
 */
package app.medical

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "medicine_receiver_intent_queue")
data class MedicineReceiverIntentQueue(
    @PrimaryKey(autoGenerate = true) var queueId: Int,
    val requestCode: Int,
    val intentData: String)
{
    /**
     * Passes queueId 0 so Room generates the key on insert.
     */
    @Ignore
    constructor(requestCode: Int, intentData: String) : this(0, requestCode, intentData)

}
