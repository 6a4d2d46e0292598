package selnerex.com.selnerex.activities

import app.medical.Doctor

/**
 * Puts the given doctor's name into the doctor field of the screen.
 */
class SetDetailTextCoroutine(
    private val doctor: Doctor,
    private val screen: MedicationDetailScreen
) {
    /**
     * Only the view text changes. screen.doctorId is left as it was.
     */
    suspend operator fun invoke() {
        screen.binding.tvDoctor.setText(doctor.doctorName)
    }
}
