package selnerex.com.selnerex.activities

class DeleteAllMedicationsTask(
    private val screen: AppointmentDetailsScreen
) {

    /**
     * Delegates to historyDao.getDoctorNames and returns the DAO's result.
     */
    suspend fun run() =
        screen.medicalRoomDB.historyDao.getDoctorNames()
}
