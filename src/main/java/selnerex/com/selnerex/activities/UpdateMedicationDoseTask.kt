/*
 * Looks up a doctor by name nearest an id, passing medicineName as the name and dose as the id.
 */
package selnerex.com.selnerex.activities

class UpdateMedicationDoseTask(
    private val screen: AppointmentDetailsScreen,
    private val medicineName: String,
    private val dose: Int
) {

    suspend fun run() =
        screen.medicalRoomDB.historyDao
            .getDoctorByNameNearestId(
                doctorName = medicineName,
                id = dose
            )
}
