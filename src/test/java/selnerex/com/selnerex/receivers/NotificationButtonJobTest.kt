/*
 * Follows one dose and one appointment through their notification actions: fire the alarm, swipe
 * the notification, then press its button. The swipe is done by sending the notification's
 * deleteIntent. The button press fetches the existing PendingIntent for the action with
 * FLAG_NO_CREATE. Each change is polled from the Room database and the shadow AlarmManager through
 * BackgroundHost.await.
 */
package selnerex.com.selnerex.receivers

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import app.alarm.ReminderUtils
import app.medical.Appointment
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import selnerex.com.selnerex.BackgroundHost

@RunWith(RobolectricTestRunner::class)
class NotificationButtonJobTest {
    private val context = BackgroundHost.context

    @After
    fun end() = BackgroundHost.stop()
    /**
     * A getter, so each use wraps the NotificationManager fetched at that moment.
     */
    private val nm get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    /** Dose: swiping the notification snoozes it; its Taken button then marks the dose and writes history. */
    @Test
    fun doseSnoozeThenTaken(): Unit = runBlocking {
        val db = BackgroundHost.start()
        val id = BackgroundHost.armDose(db, System.currentTimeMillis() + 60_000)
        // The dose's notification id and PendingIntent request code are its id with 111 in front.
        val rc = "111$id".toInt()
        BackgroundHost.fire(BackgroundHost.alarms().single())
        val posted = BackgroundHost.await({ nm.getNotification(rc) }) { it != null }

        // Taken before the swipe, so the snooze alarm's trigger time can be bounded from both
        // sides.
        val before = System.currentTimeMillis()
        posted.deleteIntent.send()
        BackgroundHost.await({ runBlocking { db.appointmentQueueDao.getByRequestCode(rc)!!.snoozeStatus } }) { it == 1 }
        // The only alarm left must fire 15 minutes after the swipe: no earlier than before plus 15
        // minutes, no later than now plus 15 minutes.
        BackgroundHost.await({ BackgroundHost.alarms() }) { it.singleOrNull()?.triggerAtTime in before + 15 * 60_000..System.currentTimeMillis() + 15 * 60_000 }
        assertNull(nm.getNotification(rc))

        PendingIntent.getBroadcast(context, rc, Intent(context, NotificationButton::class.java).setAction("action_i_have_taken"),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE).send()
        // Taken must also clear the snooze flag, so takenOrNot 1 and snoozeStatus 0 are awaited
        // together.
        val row = BackgroundHost.await({ runBlocking { db.appointmentQueueDao.getByRequestCode(rc)!! } }) { it.takenOrNot == 1 && it.snoozeStatus == 0 }
        val history = BackgroundHost.await({ runBlocking { db.medicationDao.getHistoryByKey(row.medicationKey) } }) { it != null }!!
        assertEquals(1, history.historyMedAction)
        // No alarm remains after Taken, so the snooze alarm from the swipe was cancelled.
        assertEquals(listOf<Any>(), BackgroundHost.alarms())
    }

    /** Appointment: the alarm's notification is swiped (snooze), then its "I will go" button: status, history, snooze alarm gone. */
    @Test
    fun appointmentSnoozeThenWillGo(): Unit = runBlocking {
        val db = BackgroundHost.start()
        // Three hours ahead; with reminder field "2" the single alarm is expected one hour before
        // the appointment.
        val at = System.currentTimeMillis() + 3 * 3_600_000L
        val id = db.appointmentDao.insertAppointmentEntity(
            Appointment(0, "Dr Lee", "+15551234567", at, at, "2", "", 0, 0, "", "0,0", 42L, null)
        ).toInt()
        ReminderUtils.scheduleAppointmentAlarms(context, db.appointmentDao.getAllAppointments())
        val alarm = BackgroundHost.alarms().single()
        assertEquals(at - 3_600_000L, alarm.triggerAtTime)
        BackgroundHost.fire(alarm)
        // Appointment notifications use the row id directly, without the 111 prefix.
        val posted = BackgroundHost.await({ nm.getNotification(id) }) { it != null }

        val before = System.currentTimeMillis()
        posted.deleteIntent.send()
        // For an appointment the swipe moves takenStatus to 2 instead of setting a separate snooze
        // flag.
        BackgroundHost.await({ runBlocking { db.appointmentDao.getAppointmentById(id)!!.takenStatus } }) { it == 2 }
        BackgroundHost.await({ BackgroundHost.alarms() }) { it.singleOrNull()?.triggerAtTime in before + 15 * 60_000..System.currentTimeMillis() + 15 * 60_000 }
        assertNull(nm.getNotification(id))

        PendingIntent.getBroadcast(context, id, Intent(context, NotificationButton::class.java).setAction("appointment_action_i_will_go"),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE).send()
        BackgroundHost.await({ runBlocking { db.appointmentDao.getAppointmentById(id)!!.takenStatus } }) { it == 1 }
        // History is found by the appointment's key 42 and must have type 2 and action 1.
        val history = BackgroundHost.await({ runBlocking { db.medicationDao.getHistoryByKey(42L) } }) { it != null }!!
        assertEquals(2 to 1, history.historyType to history.historyMedAction)
        BackgroundHost.await({ BackgroundHost.alarms() }) { it.isEmpty() }
        // The receiver queue must also be empty once the snooze alarm is gone.
        assertEquals(listOf<Any>(), db.medicineReceiverQueueDao.getAll())
    }
}
