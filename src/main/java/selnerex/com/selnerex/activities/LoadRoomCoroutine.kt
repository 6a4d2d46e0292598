package selnerex.com.selnerex.activities

/**
 * Returns the DAO result for the medicine id of the screen.
 */
class LoadRoomCoroutine(private val screen: MedicationDetailScreen) {
    /**
     * This is the same DAO call as LoadMedicationCoroutine, and its result is returned.
     */
    suspend operator fun invoke() = screen.medicalRoomDB
        .userInformationDao
        .getMedicationById(screen.medicineId)
}
