/*
 * Room entity for one scheduled dose of a medication, linked by medicationId, with taken and
 * snooze flags, a request code and timestamps. The medication field is @Ignore'd, so it is never
 * stored.
 */
package app.medical

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "todays_medicine_table")
data class TodaysMedicine(

    @PrimaryKey(autoGenerate = true) var id: Int = 0,
    var medicationId: Int = 0,
    var takenOrNot: Int = 0,
    var requestCode: Int = 0,
    var startDate: Long = 0L,
    var timingList: Long = 0L,
    var endDate: Long = 0L,
    var medicationTakenTime: Long = 0L,
    @Ignore var medication: Medication? = null,
    var weekDayAlarm: Int = 0,
    var snoozeStatus: Int = 0,
    var medicationKey: Long = 0L
)
{

    /**
     * Delegates to the all-defaults constructor, so id, takenOrNot, medicationTakenTime and
     * weekDayAlarm stay 0. medicationKey defaults to the current time in milliseconds.
     */
    @Ignore
    constructor(medicationId: Int, startDate: Long, timingList: Long, requestCode: Int,
                endDate: Long, snoozeStatus: Int, medicationKey: Long = System.currentTimeMillis()): this(){
        this.medicationId = medicationId
        this.startDate =  startDate
        this.timingList = timingList
        this.requestCode = requestCode
        this.endDate = endDate
        this.snoozeStatus = snoozeStatus
        this.medicationKey = medicationKey
    }

}
