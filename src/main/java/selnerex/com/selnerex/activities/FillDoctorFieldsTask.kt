/*
 * Copies a doctor's details and a name into the screen's form fields, and does nothing once the
 * screen is finishing.
 */
package selnerex.com.selnerex.activities

import app.medical.Doctor
import app.alarm.ReminderUtils

class FillDoctorFieldsTask(
    private val screen: AppointmentDetailsScreen,
    private val doctor: Doctor,
    private val name: String
) {

    suspend fun run() {
        if (screen.isFinishing) return

        with(screen.binding) {
            countryDropdown.setFlagAndCountryCode(screen.countryCode)
            // The stored doctor name has its spacing normalized before it is shown.
            countryInput.setText(ReminderUtils.normalizeSpaces(doctor.doctorName))
            passwordInput.setText(name)
            phoneInput.setText(doctor.doctorEmail)
            countryInput.clearFocus()
        }
    }
}
