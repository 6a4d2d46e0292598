/*
 * Deletes the screen's current appointment by id and returns the DAO call's result.
 */
package selnerex.com.selnerex.activities

class DeleteAppointmentTask(
    private val screen: AppointmentDetailsScreen
) {

    suspend fun run() =
        screen.medicalRoomDB
            .appointmentDao
            .deleteAppointmentById(
                screen.appointmentId
            )
}
