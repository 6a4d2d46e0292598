/*
 * Handles taps on the action buttons of medication and appointment reminder notifications.
 * onReceive stores the context and extras in fields, then loads the matching records from the Room
 * database in a coroutine; handleAction picks a handler from the intent action. Medicine handlers
 * first call cancelMedicineAlarmAndScreen and appointment handlers call dismissAppointmentAlarm,
 * each tearing down the alarm, notification, screen and sounds on the Main thread. Only then do
 * they write status and history and refresh the scheduled alarms. Every handler reads requestCode
 * and the records loaded by onReceive, so onReceive must have filled them first.
 */
package selnerex.com.selnerex.receivers

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.alarm.AppSettings
import app.alarm.HistoryRepository
import app.alarm.ReminderUtils
import app.medical.Appointment
import app.medical.Medication
import app.medical.TodaysMedicine
import app.medical.TodaysMedicineMedicationPair
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.AppointmentAlarmTriggeredScreen
import selnerex.com.selnerex.activities.MedicationAlarmTriggeredScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * Per-broadcast data lives in fields of the receiver instance, and the launched coroutine keeps
 * using them after onReceive returns.
 */
class NotificationButton : BroadcastReceiver() {

    /* ---------- State ---------- */

    @Volatile private var requestCode  = 0
    /**
     * Holds the "medication_alarm_daily" extra (default 1); it is the id used to load the
     * Medication and is passed to scheduleMedicineAlarm when snoozing.
     */
    private var alarmDaily  = 0
    /**
     * Copied from today's queue entry in onReceive; the !! there means a missing entry throws
     * before any handler runs.
     */
    private var timingList   = 0L
    /**
     * History action code passed to launchTodaysDataUpdate: 1 for taken, 2 for skipped.
     */
    private var actionType   = 0

    // ── Coroutine job and scope owned by this receiver. ──────────────────
    private val job   = SupervisorJob()
    /**
     * A SupervisorJob means a failing child coroutine does not cancel the job; onReceive moves its
     * own work onto Dispatchers.IO.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * The three records are filled by onReceive, and handlers dereference them with !!, so they
     * assume the load found a row.
     */
    private var todaysMedicine : TodaysMedicine? = null
    private var medication     : Medication? = null
    private var appointment    : Appointment? = null

    /**
     * Stored so that helpers without a context parameter, such as stopAlarmSounds, can reach
     * system services.
     */
    private var context      : Context? = null
    private lateinit var medicalRoomDB: SelneRexRoomDB
    private var alarmManager : AlarmManager? = null

    override fun onReceive(context: Context, intent: Intent) {

        this.context = context
        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // Broadcasts without an action are ignored before the database is opened.
        if (intent.action == null) return

        // This extra decides whether the appointment branch or the medication branch runs.
        val isAppointmentType       = intent.getBooleanExtra("my_appointment_triggered", false)
        medicalRoomDB               = SelneRexRoomDB.getInstance(context)

        scope.launch(Dispatchers.IO) {
            try {
                if (isAppointmentType) {
                    // In the appointment branch, the notification's request code is also the
                    // appointment id used for the database lookup.
                    requestCode = intent.getIntExtra("my_appointment_id_alarm", 0)

                    appointment = withContext(Dispatchers.IO) {
                        medicalRoomDB.appointmentDao.getAppointmentById(requestCode)
                    }

                    // If no appointment row exists, handleAction is never called and the tap does
                    // nothing.
                    appointment?.let { handleAction(context, intent) }

                } else {

                    alarmDaily  = intent.getIntExtra("medication_alarm_daily", 1)
                    requestCode   = intent.getIntExtra("my_medicine_request_code", 0)

                    medication  = withContext(Dispatchers.IO) {
                        medicalRoomDB.userInformationDao.getMedicationById(alarmDaily)
                    }

                    todaysMedicine  = withContext(Dispatchers.IO) {
                        medicalRoomDB
                            .appointmentQueueDao
                            .getByRequestCode(requestCode)
                    }

                    // If no queue row matches requestCode, the !! throws and the catch below logs
                    // it, so nothing is dismissed.
                    timingList      = todaysMedicine!!.timingList
                    handleAction(context, intent)
                }

            }catch (e: Exception){
                // Catches failures from either branch, including the !! dereferences, so the
                // receiver does not crash.
                Log.d("TAG","onReceive: e = ${e.localizedMessage}")
            }
            finally {
                if (!job.isActive) scope.cancel()
            }
        }
    }

    /* ---------- Action Dispatcher ---------- */

    private suspend fun handleAction(context: Context, intent: Intent) {

        // A requestCode of 0 is the default when the extra is missing; instead of acting on one
        // entry, it clears all of the app's notifications.
        if(requestCode==0){
            val alertNotification   = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            alertNotification.cancelAll()
            return
        }

        // Actions not listed below fall through with no effect.
        when (intent.action) {

            "action_i_have_taken" -> {
                handleTaken()
            }

            "action_skip" -> {
                handleSkip()
            }

            "medication_action_snooze" -> {
                remindMeLater()
            }

            "medication_action_cancel" -> {
                cancelMedicineAlarmAndScreen()
            }

            "appointment_action_i_will_go"-> {
                recordAppointmentWillGo()
                dismissAppointmentAlarm()

                // Alarms are refreshed only after the status and history rows are written, so the
                // refresh sees the new state.
                ReminderUtils.refreshAlarmsInContext(context, medicalRoomDB, true)
            }

            "appointment_action_skip"-> {

                // Appointment status codes used here are 1 for will go, 2 for snoozed and 3 for
                // skipped; the same code goes into the daily history.
                medicalRoomDB.appointmentDao.updateAppointmentStatus(requestCode, 3)

                HistoryRepository.recordDailyHistory(
                    medicalRoomDB,
                    appointment!!,
                    3,
                    Date(System.currentTimeMillis())
                )

                dismissAppointmentAlarm()

                ReminderUtils.refreshAlarmsInContext(context, medicalRoomDB, true)
            }

            "appointment_action_snooze"-> {

                val myApp  = context.applicationContext as MyApplication
                val prefs           = myApp.prefs_
                // Snooze length in seconds; it falls back to 15 when the prefs are null or the key
                // is missing.
                val snoozeIntervals = prefs?.getInt("snooze_time_in_seconds", 15)  ?: 15

                dismissAppointmentAlarm()

                medicalRoomDB.appointmentDao.updateAppointmentStatus(requestCode, 2)

                // Scheduling and the toast run on Main, while the status write above ran on the
                // calling IO coroutine.
                withContext(Dispatchers.Main) {

                    ReminderUtils.remindAppointmentLater(context, requestCode, snoozeIntervals)
                    // The count picks the plural form and also fills the placeholder, so 15 yields
                    // the "15 …" plural text.
                    val msg = context.resources.getQuantityString(R.plurals.alarm_snoozed, snoozeIntervals, snoozeIntervals)
                    ReminderUtils.showToast(context, msg)
                    ReminderUtils.refreshAlarmsInContext(context, medicalRoomDB, true)

                }
            }
        }
    }

    private fun closeAppointmentScreen() {
        try {
            // Finishes the alarm screen through its static reference; a failure is only printed,
            // so dismissal continues.
            AppointmentAlarmTriggeredScreen.activeInstance?.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Skip action: records the skip in history and deactivates the queue entry.
     */
    private suspend fun handleSkip() {

        // The alarm, notification and screen are torn down before any database write, so the user
        // sees the dismissal even if a later write fails.
        cancelMedicineAlarmAndScreen()

        actionType = 2

        // Needs both the queue entry and the medication; if either is null, the !! throws and
        // onReceive's catch logs it.
        HistoryRepository.launchTodaysDataUpdate(
            medicalRoomDB,
            TodaysMedicineMedicationPair(todaysMedicine!!, medication!!),
            actionType
        )

        withContext(Dispatchers.IO) {
            // Skip stores status 2 with a taken time of 0, while handleTaken stores status 1 with
            // the current time.
            medicalRoomDB.appointmentQueueDao
                .updateTakenStatus(requestCode, 2, 0L)

            // Clearing the snooze flag keeps the entry from being treated as snoozed.
            medicalRoomDB.appointmentQueueDao
                .updateSnoozeAlarm(requestCode, 0)

            ReminderUtils.refreshAlarmsAsync(context!!, medicalRoomDB, true)
        }
    }

    /**
     * Taken action: records the intake time in history and deactivates the queue entry.
     */
    private suspend fun handleTaken() {

        cancelMedicineAlarmAndScreen()

        actionType = 1

        HistoryRepository.launchTodaysDataUpdate(
            medicalRoomDB,
            TodaysMedicineMedicationPair(todaysMedicine!!, medication!!),
            actionType
        )

        withContext(Dispatchers.IO) {

            val currentTime = System.currentTimeMillis()

            medicalRoomDB.appointmentQueueDao
                .updateTakenStatus(requestCode, 1, currentTime)

            medicalRoomDB.appointmentQueueDao
                .updateSnoozeAlarm(requestCode, 0)

            ReminderUtils.refreshAlarmsAsync(context!!, medicalRoomDB, true)
        }
    }
    /* ---------- Remind-me-later ---------- */

    private suspend fun remindMeLater() {

        // Without a stored context there is nothing to schedule or show, so snoozing is a no-op.
        val ctx = context ?: return

        cancelMedicineAlarmAndScreen()

        try
        {
            // Marks the entry as snoozed; a failure is only logged, and the snooze alarm is still
            // scheduled below.
            this.medicalRoomDB.appointmentQueueDao.updateSnoozeAlarm(requestCode, 1)

        }catch (ex: Exception){Log.d("TAG", "remindMeLaterAlarm: ${ex.localizedMessage}"); }

        withContext(Dispatchers.Main) {

            val myApp  = ctx.applicationContext as  MyApplication
            val prefs           = myApp.prefs_
            val snoozeTime      = prefs?.getInt("snooze_time_in_seconds", 15) ?: 15

            // Reschedules the same request code to fire again after snoozeTime seconds.
            ReminderUtils.scheduleMedicineAlarm(ctx, alarmDaily, requestCode, snoozeTime)

            ReminderUtils.showToast(ctx, context!!.resources.getQuantityString(R.plurals.alarm_snoozed, snoozeTime, snoozeTime))

            // If the alarm screen is open, finishTask is called on it; otherwise the alarms are
            // refreshed here.
            val screen = MedicationAlarmTriggeredScreen.activeScreenInstance
            if (screen != null) {
                screen.finishTask()
            } else {
                ReminderUtils.refreshAlarmsAsync(ctx, medicalRoomDB, true)
            }

        }
    }

    /* ---------- Appointment Dismiss ---------- */

    private suspend fun recordAppointmentWillGo() {

        medicalRoomDB.appointmentDao.updateAppointmentStatus(requestCode, 1)

        HistoryRepository.recordDailyHistory(
            medicalRoomDB,
            appointment!!,
            1,
            Date(System.currentTimeMillis())
        )
    }

    private suspend fun dismissAppointmentAlarm() {

        withContext(Dispatchers.Main) {

            AppSettings.flashEnabled = false
            // Removes the stored alarm for this appointment before the system-level cancels below.
            MyAppointmentBroadCastReceiver.deleteAppointmentAlarm(medicalRoomDB, requestCode)

            context!!.let {
                (it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel(requestCode)
            }

            // The PendingIntent is rebuilt with the same request code, target class and action so
            // that it matches the scheduled one; both AlarmManager and the PendingIntent are then
            // cancelled.
            context!!.let { ctx ->

                PendingIntent.getBroadcast(
                    ctx,
                    requestCode,
                    Intent(ctx, MyAppointmentBroadCastReceiver::class.java).setAction("com.appointment.alarmgeneration"),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                ).also { alarmManager?.cancel(it); it.cancel() }
            }
            closeAppointmentScreen()
            stopAlarmSounds()
        }
    }

    /* ---------- Medicine Dismiss ---------- */

    private suspend fun cancelMedicineAlarmAndScreen() {

        withContext(Dispatchers.Main) {

            AppSettings.flashEnabled = false
            MyMedicineBroadcastReceiver.cancelMedicineAlarm(medicalRoomDB, requestCode)

            context!!.let {

                (it.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                    .cancel(requestCode)
            }

            // No action is set here, so this only matches a scheduled alarm whose intent also has
            // no action and the same request code.
            context!!.let { ctx ->

                PendingIntent.getBroadcast(
                    ctx,
                    requestCode,
                    Intent(ctx, MyMedicineBroadcastReceiver::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or
                            PendingIntent.FLAG_IMMUTABLE
                ).also { alarmManager?.cancel(it); it.cancel() }
            }


            // Closes the medication alarm screen if one is showing.
            MedicationAlarmTriggeredScreen.activeScreenInstance?.finish()
            stopAlarmSounds()
        }
    }

    /**
     * Relies on context having been set by onReceive; the !! throws otherwise.
     */
    private fun stopAlarmSounds() {
        ReminderUtils.stopRingtoneIfIdle(context!!)
        ReminderUtils.stopVibrationIfIdle(context!!)
        ReminderUtils.stopAlarmSound(context!!)
    }
}
