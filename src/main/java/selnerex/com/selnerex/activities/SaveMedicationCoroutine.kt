/*
 * Cancels the medicine's scheduled alarms and notifications, then calls the screen's
 * finishOrReturnToList on the IO dispatcher.
 */
package selnerex.com.selnerex.activities

import app.alarm.AlarmScheduler
import app.alarm.ReminderUtils
import app.common.CoroutineDispatchers
import kotlinx.coroutines.withContext

class SaveMedicationCoroutine(private val screen: MedicationDetailScreen) {
    suspend operator fun invoke() {
        // The first timing is put at index 0 so the cancel calls cover it along with the other
        // timings.
        screen.timingsMillis.add(0, screen.firstTimingMillis)

        // Repeat modes other than 2, 3 and 4 cancel no alarms here; 4 also passes the week days.
        when (screen.repeatMode) {
            2,
            3 -> AlarmScheduler.cancelAlarms(
                screen,
                screen.medicineId,
                screen.timingsMillis
            )

            4 -> AlarmScheduler.cancelWeeklyAlarms(
                screen,
                screen.medicineId,
                screen.timingsMillis,
                screen.weekDaysList
            )
        }

        ReminderUtils.cancelMedicineNotifications(screen, screen.medicalRoomDB, screen.medicineId)

        withContext(CoroutineDispatchers.io) {
            NotifyScheduleCoroutine(screen).invoke()
        }
    }
}
