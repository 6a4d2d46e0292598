package notifications

import io.sentry.android.core.SentryLogcatAdapter

/**
 * Logs a foreground service start that the system refused; the alarm's notification is already
 * posted by then, so only the missing sound is reported.
 */
object ForegroundErrorLogger {

    fun log(e: Exception) {
        SentryLogcatAdapter.e("ForegroundErrorLogger", "Foreground service start not allowed", e)
    }
}
