package selnerex.com.selnerex.activities

/**
 * The only step is screen.finishOrReturnToList(), the same as NotifyScheduleCoroutine.
 */
class RefreshScheduleCoroutine(private val screen: MedicationDetailScreen) {
    suspend operator fun invoke() {
        screen.finishOrReturnToList()
    }
}
