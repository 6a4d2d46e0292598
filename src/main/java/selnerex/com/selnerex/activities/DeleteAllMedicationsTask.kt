package selnerex.com.selnerex.activities

class DeleteAllMedicationsTask(
    private val screen: AppointmentDetailsScreen
) {

    /**
     * Delegates to historyDao.deleteAllMedications and returns the DAO's result.
     */
    suspend fun run() =
        screen.medicalRoomDB.historyDao.deleteAllMedications()
}
