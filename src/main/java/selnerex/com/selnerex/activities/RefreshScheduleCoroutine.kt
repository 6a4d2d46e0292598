package selnerex.com.selnerex.activities

/**
 * The only step is screen.navigateBack(), the same as NotifyScheduleCoroutine.
 */
class RefreshScheduleCoroutine(private val screen: MedicationDetailScreen) {
    suspend operator fun invoke() {
        screen.navigateBack()
    }
}
