/*
 * Copies the form state from the screen and the given values into an existing Medication, changing
 * it in place; nothing is saved to the database here.
 */
package selnerex.com.selnerex.activities

import app.medical.Medication

class SaveFormCoroutine(
    private val medication: Medication,
    private val screen: MedicationDetailScreen,
    private val startTime: Long,
    private val endTime: Long,
    private val instruction: String?,
    private val timings: String,
    private val dosageUnit: String?
) {
    suspend operator fun invoke() {
        medication.medicineName = screen.searchByMedicine.text.toString()
        medication.medicineShape = screen.medicineImage
        medication.medicineColor = screen.imageTypeIndex
        // toFloat throws NumberFormatException when the dosage field is empty or not a number,
        // e.g. "" or "two"; "1.5" gives 1.5.
        medication.medicineDosageCount = screen.binding.etDosage.text.toString().toFloat()
        medication.medicineIntervalType = screen.repeatMode
        medication.medicineStartTime = startTime
        medication.medicineEndTime = endTime
        medication.medicineInstruction = instruction
        medication.medicineStartDate = screen.startDateMillis
        medication.medicineEndDate = screen.endMillis
        medication.medicineDurationType = screen.scheduleType
        medication.timingsArray = timings
        medication.intervalValues = screen.frequencyDetail
        medication.everyXDays = screen.quantity
        medication.medicineDosageUnit = dosageUnit
        // doctorId is whatever the picker dialog last set on the screen.
        medication.doctorId = screen.doctorId
    }
}
