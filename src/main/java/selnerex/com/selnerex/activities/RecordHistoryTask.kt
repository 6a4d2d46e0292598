/*
 * Records one daily history entry for an appointment through HistoryRepository, passing the
 * screen's database, its past status and a Date built from its selected date and time.
 */
package selnerex.com.selnerex.activities

import app.alarm.HistoryRepository
import app.medical.Appointment
import java.util.Date

class RecordHistoryTask(
    private val screen: AppointmentDetailsScreen,
    private val appointment: Appointment
) {

    suspend fun run() {
        // selectedDateTime must be set before run, or the !! throws.
        HistoryRepository.recordDailyHistory(
            screen.medicalRoomDB,
            appointment,
            screen.pastStatus,
            Date(screen.selectedDateTime!!.timeInMillis)
        )
    }
}
