/*
 * Arms only the daily alarm, fires it, and checks the receiver's whole pass. History is written
 * for the open dose and for the appointment at midnight. The queue row is rebuilt with the
 * medication's request code, and the dose alarm and daily alarm are set again. Each step is polled
 * with BackgroundHost.await because the receiver's work ends off the test thread.
 */
package selnerex.com.selnerex.receivers

import app.alarm.ReminderUtils
import app.medical.Appointment
import app.medical.Medication
import app.medical.TodaysMedicine
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import selnerex.com.selnerex.BackgroundHost

@RunWith(RobolectricTestRunner::class)
class DailyRolloverJobTest {
    private val context = BackgroundHost.context

    @After
    fun end() = BackgroundHost.stop()

    /** The daily alarm fires: missed dose and passed appointment go to history, today's list is rebuilt, the daily alarm is set again. */
    @Test
    fun dailyAlarmRebuildsTodayAndWritesHistory(): Unit = runBlocking {
        val db = BackgroundHost.start()
        // Medication start and appointment both sit at today's midnight; the one dose time is
        // 23:00 today.
        val midnight = ReminderUtils.getTodayAt(0, 0)
        val dose = ReminderUtils.getTodayAt(23, 0)
        val medId = db.userInformationDao.insertMedication(
            Medication(0, "Aspirin", "1", 0, 1f, 2, 0, 0, "", midnight, midnight + 30 * 86_400_000L, 2,
                "{\"multiple_timings\":[$dose]}", "", 0, "mg", null)).toInt()
        // The stale queue row uses request code 5, so a row carrying 111 plus the id shows the
        // list was rebuilt.
        db.appointmentQueueDao.insert(TodaysMedicine(medId, midnight, midnight, 5, midnight + 30 * 86_400_000L, 0, 11L))
        db.appointmentDao.insertAppointmentEntity(
            Appointment(0, "Dr Lee", "+15551234567", midnight, midnight, "1", "", 0, 0, "", "1,1", 7L, null))
        ReminderUtils.createDailyAlarm(context)

        // Only the daily alarm is armed at this point, so single() picks it.
        BackgroundHost.fire(BackgroundHost.alarms().single())
        val history = BackgroundHost.await({ runBlocking { db.medicationDao.getHistoryBetween(midnight, midnight) } }) { it.size == 2 }
        // Dose history has type 1 and action 0; appointment history has type 2 and action 3.
        assertEquals(setOf(Triple("Aspirin", 1, 0), Triple("Dr Lee", 2, 3)),
            history.map { Triple(it.historyName, it.historyType, it.historyMedAction) }.toSet())
        val rows = BackgroundHost.await({ runBlocking { db.appointmentQueueDao.getByMedicineId(medId) } }, 40) { it.singleOrNull()?.requestCode == "111$medId".toInt() }
        // If 23:00 has passed when this runs, the next dose is the same time tomorrow; at 23:30,
        // for example, the expected time is dose plus 86_400_000.
        val expected = if (dose < System.currentTimeMillis()) dose + 86_400_000L else dose
        assertEquals(expected, rows.single().timingList)
        val alarms = BackgroundHost.await({ BackgroundHost.alarms().associate { shadowOf(it.operation).requestCode to it.triggerAtTime } }) { it.size == 2 }
        // The daily alarm, code 1_000_001, is set for the next midnight, midnight plus one day.
        assertEquals(mapOf("111$medId".toInt() to expected, 1_000_001 to midnight + 86_400_000L), alarms)
    }
}
