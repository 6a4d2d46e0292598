package app.history

import android.content.Context
import app.common.CoroutineDispatchers
import app.data.HistoryRepository
import kotlinx.coroutines.withContext

class ProfileLoader(private val repository: HistoryRepository) {
    
    data class ProfileParams(
        val context: Context
    )
    
    class SubscriptionRequiredException(message: String) : Exception(message)
    class ProfileUnavailableException(message: String) : Exception(message)
    
    /**
     * Runs on the background dispatcher; exceptions thrown inside, such as the two below, return
     * as Result.failure instead of propagating.
     */
    suspend fun generateProfile(params: ProfileParams): Result<String> = withContext(CoroutineDispatchers.background()) {
        runCatching {
            // Check if user has active subscription
            if (!repository.hasSubscription()) {
                // Checked first, so the profile is never fetched without a subscription.
                throw SubscriptionRequiredException("Subscription required to generate profile")
            }
            
            // Fetch necessary data
            val profile = repository.getHistoryEntries()
            
            // Validate profile exists
            if (profile.isEmpty()) {
                throw ProfileUnavailableException("No profile information available")
            }
            
            ""
        }
    }
}
