package selnerex.com.selnerex.worker

import android.app.NotificationManager
import android.content.Intent
import app.alarm.ReminderUtils
import app.medical.Appointment
import app.medical.Medication
import app.medical.TodaysMedicine
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import selnerex.com.selnerex.BackgroundHost
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.receivers.MyMedicineBroadcastReceiver

@RunWith(RobolectricTestRunner::class)
class WorkerRulesTest {
    private val context = BackgroundHost.context
    private val nm get() = shadowOf(context.getSystemService(NotificationManager::class.java))

    @After
    fun end() = BackgroundHost.stop()

    private fun ring(medId: Int, requestCode: Int) = context.sendBroadcast(Intent(context, MyMedicineBroadcastReceiver::class.java)
        .putExtra("my_medicine_id", medId).putExtra("my_medicine_request_code", requestCode))

    /** A dose rings within 1 h of its time, or later only when snoozed; a taken dose never rings. */
    @Test
    fun oneHourAndSnoozeWindows(): Unit = runBlocking {
        val db = BackgroundHost.start()
        val now = System.currentTimeMillis()
        val medId = db.userInformationDao.insertMedication(
            Medication(0, "Aspirin", "1", 0, 1f, 2, 0, 0, "", now, now + 7 * 86_400_000L, 2, "", "", 0, "mg", null)).toInt()
        db.appointmentQueueDao.insert(TodaysMedicine(medId, now, now - 2 * 3_600_000L, 1, now, 0))
        db.appointmentQueueDao.insert(TodaysMedicine(medId, now, now - 2 * 3_600_000L, 2, now, 1))
        db.appointmentQueueDao.insert(TodaysMedicine(medId, now, now - 60_000L, 3, now, 0))
        db.appointmentQueueDao.updateTakenStatus(3, 1, now)

        listOf(1, 2, 3).forEach { ring(medId, it) }
        BackgroundHost.await({ nm.getNotification(2) }) { it != null }
        assertEquals(listOf(2), db.todaysMedicineDao.getAllReminders().map { it.requestCode })
        assertEquals(1, nm.allNotifications.size)
    }

    /**
     * Free tier: a reboot arms only the first 2 medications and the first 2 appointments. After a purchase a reboot
     * arms every appointment; today's dose rows are armed again as they are (a third medication joins them at the
     * next daily rebuild).
     */
    @Test
    fun freeTierArmsTwoOfEach(): Unit = runBlocking {
        val db = BackgroundHost.start()
        val soon = System.currentTimeMillis() + 3_600_000L
        val meds = (1..3).map {
            db.userInformationDao.insertMedication(Medication(0, "Med$it", "1", 0, 1f, 2, 0, 0, "", soon, soon + 7 * 86_400_000L, 2,
                "{\"multiple_timings\":[$soon]}", "", 0, "mg", null)).toInt()
        }
        val apps = (1..3).map {
            db.appointmentDao.insertAppointmentEntity(Appointment(0, "Dr $it", "", soon + 86_400_000L, soon + 86_400_000L, "1", "", 0, 0, "", "1,1", it.toLong(), null)).toInt()
        }
        fun codes() = BackgroundHost.alarms().map { shadowOf(it.operation).requestCode }.toSet()
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(context.packageName)

        context.sendBroadcast(boot)
        val free = setOf("111${meds[0]}".toInt(), "111${meds[1]}".toInt(), apps[0], apps[1], 1_000_001)
        assertEquals(free, BackgroundHost.await({ codes() }) { it.size >= 5 })
        BackgroundHost.stop() // the free boot's work ends before the purchase (it reads the purchase per medication)
        (context.applicationContext as MyApplication).prefs_!!.putBoolean("is_premium_monthly_available", true)
        context.sendBroadcast(boot)
        assertEquals(free + apps[2], BackgroundHost.await({ codes() }) { it.size >= 6 })
    }

    /** After a backup restore the doses are armed again but yesterday's missed dose is not written to history. */
    @Test
    fun restoreRearmsWithoutMissedHistory(): Unit = runBlocking {
        val db = BackgroundHost.start()
        val yesterday = ReminderUtils.getYesterdayTime(8, 0)
        val medId = db.userInformationDao.insertMedication(Medication(0, "Aspirin", "1", 0, 1f, 2, 0, 0, "", yesterday,
            yesterday + 30 * 86_400_000L, 2, "{\"multiple_timings\":[$yesterday]}", "", 0, "mg", null)).toInt()
        db.appointmentQueueDao.insert(TodaysMedicine(medId, yesterday, yesterday, 5, yesterday + 30 * 86_400_000L, 0))

        context.sendBroadcast(Intent("com.medical_reminder.BACKUP_AND_RESTORE").setPackage(context.packageName))
        BackgroundHost.await({ BackgroundHost.alarms().map { shadowOf(it.operation).requestCode } }) { it == listOf("111$medId".toInt()) }
        assertEquals(listOf<Any>(), db.medicationDao.getHistoryBetween(yesterday, yesterday))
    }
}
