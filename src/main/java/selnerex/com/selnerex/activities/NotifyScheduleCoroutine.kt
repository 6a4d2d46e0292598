/*
 * Suspendable wrapper that only calls the screen's finishOrReturnToList.
 */
package selnerex.com.selnerex.activities

class NotifyScheduleCoroutine(private val screen: MedicationDetailScreen) {
    suspend operator fun invoke() {
        screen.finishOrReturnToList()
    }
}
