/*
 * Sends one medicine dose alarm through the app's background path and checks what it leaves
 * behind. The test arms a dose one minute ahead and fires the one scheduled alarm by hand. It then
 * polls the shadow NotificationManager until a notification with the dose's request code appears.
 * Last, it replays the recorded service start, because Robolectric only records such a start.
 */
package selnerex.com.selnerex.worker

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.os.Vibrator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowService
import org.robolectric.shadows.ShadowVibrator
import selnerex.com.selnerex.BackgroundHost
import selnerex.com.selnerex.activities.MedicationAlarmTriggeredScreen
import selnerex.com.selnerex.service.BackgroundSoundService

@RunWith(RobolectricTestRunner::class)
class MedicineAlarmJobTest {
    private val context = BackgroundHost.context

    /**
     * JUnit runs this after every test, so BackgroundHost.stop is called even when an assertion
     * above fails.
     */
    @After
    fun end() = BackgroundHost.stop()

    /** The dose's exact alarm fires → receiver → worker → queue row, notification, sound service. */
    @Test
    fun doseAlarmPostsNotificationAndStartsSound(): Unit = runBlocking {
        val db = BackgroundHost.start()
        val dose = System.currentTimeMillis() + 60_000
        val id = BackgroundHost.armDose(db, dose)
        val alarm = BackgroundHost.alarms().single()
        assertEquals(dose, alarm.triggerAtTime)

        BackgroundHost.fire(alarm)
        // The notification id and the queue row both use the medication id with 111 in front, so
        // id 7 gives 1117.
        val requestCode = "111$id".toInt()
        val nm = shadowOf(context.getSystemService(NotificationManager::class.java))
        // await returns the polled value once the predicate holds, so posted is the notification
        // itself.
        val posted = BackgroundHost.await({ nm.getNotification(requestCode) }) { it != null }
        assertEquals("com.selnerex.notification.group.id", posted.channelId)
        assertEquals(MedicationAlarmTriggeredScreen::class.java.name,
            shadowOf(posted.fullScreenIntent).savedIntent.component!!.className)
        assertEquals(requestCode, db.todaysMedicineDao.getReminderByRequestCode(requestCode)!!.requestCode)

        val started = shadowOf(context as Application).nextStartedService
        assertEquals(BackgroundSoundService::class.java.name, started.component!!.className)
        // startCommand(0, 1) runs onStartCommand with no flags and start id 1 on the service built
        // from the recorded intent.
        val service = Robolectric.buildService(BackgroundSoundService::class.java, started).create().startCommand(0, 1).get()
        assertTrue(Shadow.extract<ShadowVibrator>(context.getSystemService(Vibrator::class.java)).isVibrating)
        // Within that one command, the service both starts the vibration and stops itself.
        assertTrue(Shadow.extract<ShadowService>(service).isStoppedBySelf)
    }
}
