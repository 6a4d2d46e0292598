/*
 * Deletes the appointment whose ID the screen holds in appointmentId, through the DAO.
 */
package selnerex.com.selnerex.activities

private suspend fun invokeCoroutine(screen: AppointmentDetailsScreen) =
    screen.medicalRoomDB.appointmentDao.deleteAppointmentById(screen.appointmentId)
