/*
 * Writes the given appointment back through the appointment DAO's update call and returns that
 * call's result.
 */
package selnerex.com.selnerex.activities

import app.medical.Appointment

class UpdateAppointmentTask(
    private val screen: AppointmentDetailsScreen,
    private val appointment: Appointment
) {

    suspend fun run() =
        screen.medicalRoomDB
            .appointmentDao
            .updateAppointment(appointment)
}
