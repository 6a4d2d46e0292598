package app.history

import android.content.Context
import app.common.CoroutineDispatchers
import app.data.HistoryRepository
import kotlinx.coroutines.withContext

class ReportLoader(private val repository: HistoryRepository) {
    
    data class ReportParams(
        val context: Context,
        val startDate: Long,
        val endDate: Long
    )
    
    class ReportSubscriptionRequiredException(message: String) : Exception(message)
    class InvalidDateRangeException(message: String) : Exception(message)
    class NoHistoryException(message: String) : Exception(message)
    
    /**
     * Failures, including the three exception types above, come back as Result.failure. The
     * subscription check runs before date validation, so an unsubscribed caller gets that error
     * even for a bad range.
     */
    suspend fun generateReport(params: ReportParams): Result<String> = withContext(CoroutineDispatchers.background()) {
        runCatching {
            // Check if user has active subscription
            if (!repository.hasSubscription()) {
                throw ReportSubscriptionRequiredException("Subscription required to generate reports")
            }
            
            // Validate date range
            if (params.startDate > params.endDate) {
                // Equal start and end dates pass; only a start later than the end is rejected.
                throw InvalidDateRangeException("End date must be after start date")
            }
            
            // Fetch necessary data
            val history = repository.getHistoryBetween(params.startDate, params.endDate)
            
            // Validate we have data to report on
            if (history.isEmpty()) {
                throw NoHistoryException("No history data available for the selected date range")
            }
            
            ""
        }
    }
}
