package selnerex.com.selnerex

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import app.alarm.AppSettings
import app.alarm.ReminderUtils
import app.medical.Medication
import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import java.util.concurrent.Executor

/**
 * What Android does for the background jobs under Robolectric: a WorkManager that runs work at once
 * (synchronous executors), a fresh database, firing the alarms AlarmManager holds, and waiting for the
 * app's coroutines (main looper idled between checks).
 */
object BackgroundHost {
    val context: Context get() = RuntimeEnvironment.getApplication()

    fun start(): SelneRexRoomDB {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val now = Executor { it.run() }
        TestMyApplication.useWorkManager(context, Configuration.Builder().setExecutor(now).setTaskExecutor(now).build())
        // A fresh process: no alarm shown a moment ago, no alarm screen, no vibration held.
        AppSettings.startTime = 0L
        AppSettings.flashEnabled = false
        AppSettings.vibrator = null
        SelneRexRoomDB.resetDatabase()
        return SelneRexRoomDB.getInstance(context)
    }

    /** A medication saved with one dose at [dose] (interval [interval]), its alarms set as the detail screen sets them. */
    suspend fun armDose(db: SelneRexRoomDB, dose: Long, interval: Int = 2): Int {
        val end = dose + 7 * 86_400_000L
        val id = db.userInformationDao.insertMedication(
            Medication(0, "Aspirin", "1", 0, 1f, interval, 0, 0, "", dose, end, 2,
                "{\"multiple_timings\":[$dose]}", "{\"week_data\":[1,2,3,4,5,6,7]}", 2, "mg", null)
        ).toInt()
        val medication = db.userInformationDao.getMedicationById(id)!!
        ReminderUtils.scheduleMedication(context, medication, arrayListOf(dose), arrayListOf(1, 2, 3, 4, 5, 6, 7))
        return id
    }

    fun alarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms

    /** Fires a held alarm as AlarmManager would: it leaves the list, its PendingIntent is sent, the broadcast delivered. */
    fun fire(alarm: ShadowAlarmManager.ScheduledAlarm) {
        shadowOf(context.getSystemService(AlarmManager::class.java)).fireAlarm(alarm)
        idle()
    }

    /** Waits until WorkManager holds no unfinished work, so none of it ends in the next test. */
    fun stop() {
        val work = WorkManager.getInstance(context)
        await({ work.getWorkInfos(WorkQuery.fromStates(WorkInfo.State.RUNNING, WorkInfo.State.ENQUEUED, WorkInfo.State.BLOCKED)).get() }) { it.isEmpty() }
        Thread.sleep(100)
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until [done] holds (the app's coroutines run on IO and main). */
    fun <T> await(what: () -> T, seconds: Int = 5, done: (T) -> Boolean): T {
        repeat(seconds * 40) {
            idle()
            val value = what()
            if (done(value)) return value
            Thread.sleep(25)
        }
        throw AssertionError("not reached: " + what())
    }
}
