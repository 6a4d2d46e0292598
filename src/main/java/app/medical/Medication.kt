/*
 * Room entity for one medicine's schedule stored in medication_table, with its look, dose,
 * interval and duration settings, timings and interval values kept as strings, and an optional
 * doctor id. Room fills the primary constructor. The no-argument constructor builds a blank
 * record, and the id-less constructor starts from it and then overwrites every field except id.
 */
package app.medical

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

@Entity(tableName = "medication_table")
data class Medication(

    @PrimaryKey(autoGenerate = true) var id: Int,
    var medicineName: String?,
    var medicineShape: String?,
    var medicineColor: Int,
    var medicineDosageCount: Float,
    var medicineIntervalType: Int,
    var medicineStartTime: Long,
    var medicineEndTime: Long,
    var medicineInstruction: String?,
    var medicineStartDate: Long,
    var medicineEndDate: Long,
    var medicineDurationType: Int,
    var timingsArray: String?,
    var intervalValues: String?,
    var everyXDays:Int,
    var medicineDosageUnit: String?,
    var doctorId: Int?

) {
    @Ignore
    constructor() : this(
        0,
        "",
        "",
        0,
        0F,
        0,
        0L,
        0L,
        "",
        0L,
        0L,
        0,
        "",
        "",
        0,
        "",
        null
    )

    // Secondary constructor with all parameters except the id
    constructor(
        medicineName: String?,
        medicineShape: String?,
        medicineColor: Int,
        medicineDosageCount: Float,
        medicineIntervalType: Int,
        medicineStartTime: Long,
        medicineEndTime: Long,
        medicineInstruction: String?,
        medicineStartDate: Long,
        medicineEndDate: Long,
        medicineDurationType: Int,
        timingsArray: String?,
        intervalValues: String?,
        everyXDays: Int,
        medicineDosageUnit: String?,
        doctorId: Int?
    ) : this() {
        // These assignments run after this() has set defaults, so id stays 0. With autoGenerate,
        // Room treats 0 as unset and assigns a new id on insert.
        this.medicineName = medicineName
        this.medicineShape = medicineShape
        this.medicineColor = medicineColor
        this.medicineDosageCount = medicineDosageCount
        this.medicineIntervalType = medicineIntervalType
        this.medicineStartTime = medicineStartTime
        this.medicineEndTime = medicineEndTime
        this.medicineInstruction = medicineInstruction
        this.medicineStartDate = medicineStartDate
        this.medicineEndDate = medicineEndDate
        this.medicineDurationType = medicineDurationType
        this.timingsArray = timingsArray
        this.intervalValues = intervalValues
        this.everyXDays = everyXDays
        this.medicineDosageUnit = medicineDosageUnit
        this.doctorId = doctorId
    }
}
