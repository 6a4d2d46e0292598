package selnerex.com.selnerex.activities

/**
 * Returns the DAO result for the medicine id of the screen.
 */
class LoadMedicationCoroutine(private val screen: MedicationDetailScreen) {
    /**
     * The argument is screen.medicineId, and the DAO result is returned unchanged.
     */
    suspend operator fun invoke() = screen.medicalRoomDB
        .userInformationDao
        .getMedicationById(screen.medicineId)
}
