/*
 * Sends ACTION_MY_PACKAGE_REPLACED to the app and checks the receiver's work: pending WorkManager
 * work is cancelled, two notification channels exist and StartingScreen is started.
 * BackgroundHost.idle runs the broadcast and anything it posts before the checks.
 */
package selnerex.com.selnerex.receivers

import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import selnerex.com.selnerex.BackgroundHost
import selnerex.com.selnerex.activities.StartingScreen
import selnerex.com.selnerex.worker.SnoozeAlarmWorker
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppUpdateJobTest {
    private val context = BackgroundHost.context

    @After
    fun end() = BackgroundHost.stop()

    /** MY_PACKAGE_REPLACED cancels pending work, makes the channels and starts the app again. */
    @Test
    fun packageReplacedCancelsWorkAndRestarts() {
        BackgroundHost.start()
        // A one-hour delay keeps the request enqueued but unrun, so only a cancel can move it to
        // CANCELLED.
        val pending = OneTimeWorkRequest.Builder(SnoozeAlarmWorker::class.java).setInitialDelay(1, TimeUnit.HOURS).build()
        val work = WorkManager.getInstance(context)
        work.enqueue(pending)
        ShadowSettings.setCanDrawOverlays(true)

        // setPackage limits delivery to this app's own receivers.
        context.sendBroadcast(Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.packageName))
        BackgroundHost.idle()
        assertEquals(WorkInfo.State.CANCELLED, work.getWorkInfoById(pending.id).get()!!.state)
        val nm = context.getSystemService(NotificationManager::class.java)
        assertNotNull(nm.getNotificationChannel("com.selnerex.notification.group.id"))
        assertNotNull(nm.getNotificationChannel("soundChannelID"))
        // nextStartedActivity takes the first activity start recorded by the application shadow.
        assertEquals(StartingScreen::class.java.name,
            shadowOf(context as Application).nextStartedActivity.component!!.className)
    }
}
