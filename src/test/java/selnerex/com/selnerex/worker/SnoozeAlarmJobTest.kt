/*
 * Checks that leaving the dose's alarm screen with Back snoozes the dose. The dose is armed and
 * fired as in the dose-alarm test, and the screen is built from the posted notification's
 * full-screen intent. After Back the test waits for the reminder rows to empty, then checks the
 * queue row, the one rearmed alarm and the cancelled notification.
 */
package selnerex.com.selnerex.worker

import android.app.NotificationManager
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import selnerex.com.selnerex.BackgroundHost
import selnerex.com.selnerex.activities.MedicationAlarmTriggeredScreen

@RunWith(RobolectricTestRunner::class)
class SnoozeAlarmJobTest {
    private val context = BackgroundHost.context

    @After
    fun end() = BackgroundHost.stop()

    /** The alarm screen opened from the dose notification is left with Back; SnoozeAlarmWorker snoozes the queued dose. */
    @Test
    fun leavingAlarmScreenSnoozesQueuedAlarms(): Unit = runBlocking {
        val db = BackgroundHost.start()
        val id = BackgroundHost.armDose(db, System.currentTimeMillis() + 60_000)
        val rc = "111$id".toInt()
        BackgroundHost.fire(BackgroundHost.alarms().single())
        val nm = shadowOf(context.getSystemService(NotificationManager::class.java))
        val posted = BackgroundHost.await({ nm.getNotification(rc) }) { it != null }

        val screen = Robolectric.buildActivity(MedicationAlarmTriggeredScreen::class.java,
            shadowOf(posted.fullScreenIntent).savedIntent).setup().get()
        val before = System.currentTimeMillis()
        screen.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.isFinishing)
        // Waiting here lets the background work finish before the checks below read its results.
        BackgroundHost.await({ runBlocking { db.todaysMedicineDao.getAllReminders() } }) { it.isEmpty() }
        assertEquals(1, db.appointmentQueueDao.getByRequestCode(rc)!!.snoozeStatus)
        val alarm = BackgroundHost.alarms().single()
        // The snooze is 15 minutes (900,000 ms) from a moment between before and now, so before =
        // 1,000 allows a trigger of 901,000 or later.
        assertTrue(alarm.triggerAtTime in before + 15 * 60_000..System.currentTimeMillis() + 15 * 60_000)
        // The dose's notification has been removed as part of the snooze.
        assertEquals(null, nm.getNotification(rc))
    }
}
