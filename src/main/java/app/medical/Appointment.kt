/*
 * Holds one appointment record: doctor contact details, date and time values, reminder, note and
 * status fields, and a key, with value equality, a matching hash and a readable string. The
 * secondary constructor builds a record whose appointmentId is 0, and equals, hashCode and
 * toString each cover every property.
 */
package app.medical

/**
 * appointmentId is the only read-only property; every other field can be reassigned, and each
 * change also changes equals and hashCode results.
 */
class Appointment(val appointmentId: Int, var doctorName: String?, var doctorPhoneNumber: String?, var appointmentDate: Long, var actualAppointmentTime: Long, var appointmentReminder: String?,
                  var appointmentNote: String?, var appointmentSnoozeStatus: Int, var takenStatus: Int, var doctorEmailAddress: String?, var appointmentAlarmAndVibration: String?, var appointmentKey: Long, var doctorId: Int?) {

    /**
     * Sets appointmentId to 0. Its parameters come in a different order from the primary
     * constructor's (appointmentReminder and appointmentNote come before actualAppointmentTime),
     * so positional callers must follow this list, not the primary one.
     */
    constructor(doctorName: String?, doctorPhoneNumber: String?, appointmentDate: Long, appointmentReminder: String?,
                appointmentNote: String?, actualAppointmentTime: Long, appointmentSnoozeStatus: Int, takenStatus: Int, doctorEmailAddress: String?, appointmentAlarmAndVibration: String?, appointmentKey: Long, doctorId: Int?) : this(0, doctorName, doctorPhoneNumber, appointmentDate, actualAppointmentTime, appointmentReminder, appointmentNote, appointmentSnoozeStatus, takenStatus, doctorEmailAddress, appointmentAlarmAndVibration, appointmentKey, doctorId)

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o !is Appointment) return false
        val that = o
        // appointmentId takes part in the comparison, so a copy with id 0 never equals a record
        // with a nonzero id, even when all other fields match.
        if (appointmentId != that.appointmentId) return false
        if (doctorName != that.doctorName) return false
        if (doctorPhoneNumber != that.doctorPhoneNumber) return false
        if (appointmentDate != (that.appointmentDate)) return false
        if (actualAppointmentTime != (that.actualAppointmentTime)) return false
        if (appointmentReminder != that.appointmentReminder) return false
        if (appointmentNote != that.appointmentNote) return false
        if (appointmentSnoozeStatus != (that.appointmentSnoozeStatus)) return false
        if (takenStatus != (that.takenStatus)) return false
        if (doctorEmailAddress != that.doctorEmailAddress) return false
        if (appointmentAlarmAndVibration != that.appointmentAlarmAndVibration) return false
        if (appointmentKey != that.appointmentKey) return false
        // doctorId is nullable; != treats two nulls as equal, and a null and a value as different.
        return if (doctorId != that.doctorId) false else true
    }

    /**
     * Folds the same thirteen fields that equals compares, in the same order, using the multiplier
     * 31 and 0 for each null, so equal records always hash alike. For example, with id 1 and every
     * other field 0 or null, the result is 31 to the power 12, which wraps around in Int
     * arithmetic.
     */
    override fun hashCode(): Int {
        var result = appointmentId
        result = 31 * result + (doctorName?.hashCode() ?: 0)
        result = 31 * result + (doctorPhoneNumber?.hashCode() ?: 0)
        result = 31 * result + appointmentDate.hashCode()
        result = 31 * result + actualAppointmentTime.hashCode()
        result = 31 * result + (appointmentReminder?.hashCode() ?: 0)
        result = 31 * result + (appointmentNote?.hashCode() ?: 0)
        result = 31 * result + appointmentSnoozeStatus.hashCode()
        result = 31 * result + takenStatus.hashCode()
        result = 31 * result + (doctorEmailAddress?.hashCode() ?: 0)
        result = 31 * result + (appointmentAlarmAndVibration?.hashCode() ?: 0)
        result = 31 * result + appointmentKey.hashCode()
        result = 31 * result + (doctorId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Appointment(id=$appointmentId, doctorName=$doctorName, doctorPhoneNumber=$doctorPhoneNumber, appointmentDate=$appointmentDate, actualAppointmentTime=$actualAppointmentTime, appointmentReminder=$appointmentReminder, appointmentNote=$appointmentNote, appointmentSnoozeStatus=$appointmentSnoozeStatus, takenStatus=$takenStatus, doctorEmailAddress=$doctorEmailAddress, appointmentAlarmAndVibration=$appointmentAlarmAndVibration, appointmentKey=$appointmentKey, doctorId=$doctorId)"
    }

}
