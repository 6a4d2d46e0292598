/*
 * Checks that a dose alarm firing while another dose's notification is up is queued rather than
 * shown. BackgroundHost seeds the doses, fires their alarms and polls for results. The skip action
 * is sent through the existing PendingIntent for that request code, so it goes through the
 * receiver's own path.
 */
package selnerex.com.selnerex.receivers

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import selnerex.com.selnerex.BackgroundHost

@RunWith(RobolectricTestRunner::class)
class AlarmQueueRulesTest {
    private val context = BackgroundHost.context
    private val nm get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    /**
     * Stops the host after every test, including a failed one.
     */
    @After
    fun end() = BackgroundHost.stop()

    /** A dose rings while another's notification shows: it waits in the queue; skipping the first records it and shows the second. */
    @Test
    fun secondAlarmWaitsUntilFirstIsSkipped(): Unit = runBlocking {
        val db = BackgroundHost.start()
        // Request codes are the dose id with 111 in front, so an id of 5 gives 1115.
        val first = "111" + BackgroundHost.armDose(db, System.currentTimeMillis() + 60_000)
        val second = "111" + BackgroundHost.armDose(db, System.currentTimeMillis() + 60_000)
        // Sorting by a Boolean puts false first, so the alarm whose request code equals first
        // becomes a and the other becomes b.
        val (a, b) = BackgroundHost.alarms().sortedBy { shadowOf(it.operation).requestCode.toString() != first }
        BackgroundHost.fire(a)
        BackgroundHost.await({ nm.getNotification(first.toInt()) }) { it != null }
        BackgroundHost.fire(b)
        // Both rows in today's reminder list show that the second alarm was handled, yet no
        // notification is posted for it.
        BackgroundHost.await({ runBlocking { db.todaysMedicineDao.getAllReminders() } }) { it.size == 2 }
        assertNull(nm.getNotification(second.toInt()))

        // With FLAG_NO_CREATE, getBroadcast returns null when no matching intent exists, and the
        // send then throws.
        PendingIntent.getBroadcast(context, first.toInt(), Intent(context, NotificationButton::class.java).setAction("action_skip"),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE).send()
        BackgroundHost.await({ nm.getNotification(second.toInt()) }) { it != null }
        assertNull(nm.getNotification(first.toInt()))
        // After the skip, the first row's takenOrNot reads 2 and its history entry's action is
        // also 2.
        val row = BackgroundHost.await({ runBlocking { db.appointmentQueueDao.getByRequestCode(first.toInt())!! } }) { it.takenOrNot == 2 }
        val history = BackgroundHost.await({ runBlocking { db.medicationDao.getHistoryByKey(row.medicationKey) } }) { it != null }!!
        assertEquals(2, history.historyMedAction)
        assertEquals(listOf(second.toInt()), db.todaysMedicineDao.getAllReminders().map { it.requestCode })
    }
}
