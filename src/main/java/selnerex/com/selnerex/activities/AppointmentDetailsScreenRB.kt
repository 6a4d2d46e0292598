package selnerex.com.selnerex.activities

import app.medical.Appointment
import app.alarm.HistoryRepository
import java.util.Date

private suspend fun invokeCoroutine(screen: AppointmentDetailsScreen, appointment: Appointment) {
    // Throws NullPointerException if selectedDateTime is null; history is dated from its
    // milliseconds.
    HistoryRepository.recordDailyHistory(
        screen.medicalRoomDB,
        appointment,
        screen.pastStatus,
        Date(screen.selectedDateTime!!.timeInMillis)
    )
}
