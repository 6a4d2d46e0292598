/*
 * Seeds a medication with a dose at 08:00 yesterday, its queue row and an appointment a day ahead,
 * then sends ACTION_BOOT_COMPLETED. Exactly three alarms must be armed again, read by request code
 * from the shadow AlarmManager. Yesterday's unhandled dose must also be written to history.
 */
package selnerex.com.selnerex.receivers

import android.content.Intent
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
class BootCompletedJobTest {
    private val context = BackgroundHost.context

    @After
    fun end() = BackgroundHost.stop()

    /** After a reboot the dose, the appointment and the daily rollover are armed again; yesterday's missed dose goes to history. */
    @Test
    fun bootRearmsAlarmsAndRecordsMissedDose(): Unit = runBlocking {
        val db = BackgroundHost.start()
        // Yesterday at 08:00 serves as start date, dose time and queue time, so the dose is
        // already past at boot.
        val yesterday = ReminderUtils.getYesterdayTime(8, 0)
        val medId = db.userInformationDao.insertMedication(
            Medication(0, "Aspirin", "1", 0, 1f, 2, 0, 0, "", yesterday, yesterday + 30 * 86_400_000L, 2,
                "{\"multiple_timings\":[$yesterday]}", "", 0, "mg", null)
        ).toInt()
        // The queue row's request code is 111 followed by the medication id, the same code the
        // dose alarm must carry.
        db.appointmentQueueDao.insert(TodaysMedicine(medId, yesterday, yesterday, "111$medId".toInt(), yesterday + 30 * 86_400_000L, 0))
        val at = System.currentTimeMillis() + 86_400_000L
        val appId = db.appointmentDao.insertAppointmentEntity(
            Appointment(0, "Dr Lee", "+15551234567", at, at, "1", "", 0, 0, "", "1,1", 7L, null)).toInt()

        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName))
        // The wait ends once three distinct request codes are present: the dose's code, the
        // appointment's row id and 1_000_001.
        val codes = BackgroundHost.await({ BackgroundHost.alarms().map { shadowOf(it.operation).requestCode }.toSet() }) { it.size == 3 }
        assertEquals(setOf("111$medId".toInt(), appId, 1_000_001), codes)
        val missed = db.medicationDao.getHistoryBetween(yesterday, yesterday)
        // Only the dose keyed to yesterday's time is in history, with action 0.
        assertEquals(listOf("Aspirin" to 0), missed.map { it.historyName to it.historyMedAction })
    }
}
