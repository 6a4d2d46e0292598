/*
 * Inserts a non-null appointment through the screen's appointment DAO.
 */
package selnerex.com.selnerex.activities

import app.medical.Appointment

private suspend fun invokeCoroutine(appointment: Appointment?, screen: AppointmentDetailsScreen): Unit? {
    // A null appointment yields null and writes nothing.
    if (appointment == null) return null
    screen.medicalRoomDB.appointmentDao.insertAppointmentEntity(appointment)
    return Unit
}
