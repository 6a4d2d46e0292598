/*
 * Stores one queued entry that pairs a request code with a string of intent data, plus a queue id.
 * All three properties take part in equality and hashing.
 */
package app.medical

class AppointmentReceiverIntentQueue(var queueId: Int, val requestCode: Int, val intentData: String) {

    /**
     * Sets queueId to 0. Because queueId is a var and feeds hashCode, changing it while the entry
     * is in a hash-based collection stops lookups from finding it.
     */
    constructor(requestCode: Int, intentData: String) : this(0, requestCode, intentData)

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is AppointmentReceiverIntentQueue) return false
        val that = o
        return if (queueId != that.queueId) false else if (requestCode != that.requestCode) false else intentData == that.intentData
    }

    override fun hashCode(): Int {
        var result = queueId
        result = 31 * result + requestCode
        result = 31 * result + intentData.hashCode()
        return result
    }

    override fun toString(): String {
        return "AppointmentReceiverIntentQueue(id=$queueId, requestCode=$requestCode, intentData=$intentData)"
    }

}
