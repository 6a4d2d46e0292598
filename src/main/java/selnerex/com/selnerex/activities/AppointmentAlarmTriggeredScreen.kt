/*
 * Shows a full-screen activity when an appointment alarm fires. It reads the alarm id from the
 * launching intent, loads that appointment from the Room database on an IO coroutine, fills the
 * views, and starts ringtone and vibration from the appointment's flag string. The snooze, delay
 * and remind-again buttons go through startAlarmAction, which cancels the scheduled alarm, writes
 * a status code and runs one extra step. It then calls dismissAndEnd, which deletes the alarm
 * record, clears the notification, stops the sound, closes the task and reschedules alarms. A weak
 * reference in the companion lets other code reach the live screen; onCreate sets it and onDestroy
 * clears it.
 */
package selnerex.com.selnerex.activities

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.lifecycleScope
import app.alarm.AlarmScheduler
import app.alarm.AppSettings
import app.alarm.BaseLocalizedActivity
import app.alarm.HistoryRepository
import app.alarm.ReminderUtils
import app.alarm.TimeFormatter
import app.binding.ReminderActionsBinding
import app.common.EncryptedPrefs
import app.medical.Appointment
import com.example.commoncodelibrary.phonenumberfield.CountryDropdown
import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.receivers.MyAppointmentBroadCastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class AppointmentAlarmTriggeredScreen : BaseLocalizedActivity() {
    lateinit var binding: ReminderActionsBinding

    private lateinit var medicalRoomDB: SelneRexRoomDB

    var appointment: Appointment? = null
    private lateinit var alarmManager: AlarmManager
    /**
     * Read from the intent in onCreate, and 0 if the extra is missing. It serves as the
     * appointment id for database lookups and status updates, and as the id of the notification to
     * cancel.
     */
    private var alarmId = 0
    private var isRepeatEnabled = false
    private var isProcessing = false
    /**
     * Loaded from preferences in loadAppointment. It selects the plural form and fills the
     * remind-again label, and it is the delay handed to remindAppointmentLater.
     */
    private var snoozeTime = 0
    private var preferences: EncryptedPrefs? = null
    private var isSilent = false


    companion object {
        @Volatile
        private var instanceRef: WeakReference<AppointmentAlarmTriggeredScreen>? = null

        /**
         * The getter is synchronized and the field is volatile. It returns null once onDestroy has
         * run or the activity has been garbage collected.
         */
        @get:Synchronized
        val activeInstance: AppointmentAlarmTriggeredScreen?
            get() = instanceRef?.get()
    }

    private fun cancelNotification() {
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(alarmId)
    }

    /**
     * Returns true when there are more than 2 medications or more than 2 appointments. For
     * example, 3 medications returns at once without counting appointments.
     */
    private suspend fun checkAppointmentLimit(): Boolean {
        if (medicalRoomDB.userInformationDao.getMedicationCount() > 2) return true
        return medicalRoomDB.appointmentDao.getAppointmentCount() > 2
    }

    private fun applySettings() {
        val appt = appointment ?: return
        // The characters at index 0 and index 2 of the flag string are each parsed as a digit. A 1
        // at index 0 turns the ringtone on, and a 1 at index 2 turns vibration on. A non-digit
        // character makes toInt throw.
        if (appt.appointmentAlarmAndVibration!![0].toString().toInt() == 1) {
            ReminderUtils.playRingtone(this)
        } else {
            ReminderUtils.stopRingtoneIfIdle(this)
        }
        if (appt.appointmentAlarmAndVibration!![2].toString().toInt() == 1) {
            ReminderUtils.startVibration(this)
        } else {
            ReminderUtils.stopVibrationIfIdle(this)
        }
    }

    private fun stopAlarm() {
        // Also called from onPause, so leaving the screen silences the alarm until onResume
        // applies the settings again.
        ReminderUtils.stopVibrationIfIdle(this)
        ReminderUtils.stopRingtoneIfIdle(this)
    }

    private fun dismissAndEnd() {

        // Runs on the main thread. Rescheduling comes after finishAndRemoveTask, which only
        // requests the finish, so the activity is still usable as a Context at that point.
        lifecycleScope.launch(Dispatchers.Main) {
            MyAppointmentBroadCastReceiver.deleteAppointmentAlarm(
                medicalRoomDB,
                alarmId
            )
            cancelNotification()
            stopAlarm()
            finishAndRemoveTask()
            ReminderUtils.scheduleAlarmsInActivity(this@AppointmentAlarmTriggeredScreen,medicalRoomDB,true)
        }
    }

    private fun startAlarmAction(
        count: Int,
        label: String,
        action: suspend () -> Unit
    ) {
        // The pending alarm is cancelled before the status is written, so it cannot fire again
        // while the action is running.
        AlarmScheduler.cancelAppointmentAlarm(this@AppointmentAlarmTriggeredScreen,alarmId)
        isProcessing = true
        // The status codes are 3 for snooze, 1 for delay and 2 for remind again. The database
        // write and the extra step run on IO. The toast and dismissal switch back to Main.
        lifecycleScope.launch(Dispatchers.IO) {
            medicalRoomDB.appointmentDao.updateAppointmentStatus(alarmId, count)
            action()
            withContext(Dispatchers.Main) {
                ReminderUtils.showToast(this@AppointmentAlarmTriggeredScreen, label)
                dismissAndEnd()
            }
        }
    }

    private fun closeScreen() {
        // The back button lands here. It stops the sound, enqueues the snooze worker and finishes
        // without writing a status or deleting the alarm record.
        ReminderUtils.stopAlarmSound(this)
        ReminderUtils.enqueueSnoozeWorker(this)
        finish()
    }


    private fun onSnoozeClicked() {
        // Wired to closeButton. It records status 3 and a daily-history entry stamped with the
        // current time.
        val snooze = getString(R.string.snooze)
        startAlarmAction(3, snooze) {
            HistoryRepository.recordDailyHistory(medicalRoomDB, appointment!!, 3, Date(System.currentTimeMillis()));
        }
    }
    private fun onDelayClicked() {
        val cancel = getString(R.string.delay)
        startAlarmAction(1, cancel) {

            HistoryRepository.recordDailyHistory(medicalRoomDB, appointment!!, 1, Date(System.currentTimeMillis()));

        }
    }

    private fun placeCall(phoneNumber: String) {
        try {
            val number = "tel:$phoneNumber"
            // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
            // If no app can handle it, the catch block shows a toast.
            val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse(number))
            callIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(callIntent)
        } catch (e: Exception) {
            Toast.makeText(
                this, getString(R.string.no_app_available_to_perform_this_action), Toast.LENGTH_SHORT
            ).show()
            Log.d("TAG", "placeCall: e = " + e.localizedMessage)
        }

        // Status 2 is written whether or not the dialer opened.
        lifecycleScope.launch(Dispatchers.IO) {
            medicalRoomDB.appointmentDao.updateAppointmentStatus(alarmId, 2)
        }
    }

    private fun onRemindAgainClicked() {


        // snoozeTime is both the quantity that picks the plural form and the argument formatted
        // into the text.
        val remindLater = resources.getQuantityString(
            R.plurals.remind_again_in_seconds,
            snoozeTime,
            snoozeTime
        )

        startAlarmAction(2, remindLater) {
            // With no receiver on the lambda, this here is the activity itself.
            ReminderUtils.remindAppointmentLater(this,alarmId,snoozeTime)
        }
    }

    /**
     * runOnUiThread runs the block immediately when already on the main thread, which is the case
     * when loadAppointment calls it from onCreate.
     */
    private fun bindClickListeners() = runOnUiThread {
        setupClickListeners()
    }

    private fun setupClickListeners() {
        binding.editButton.setOnClickListener { onRemindAgainClicked() }
        binding.closeButton.setOnClickListener { onSnoozeClicked() }
        binding.cancelButton.setOnClickListener { onDelayClicked() }
        // Writes status 2 and stops the sound, then opens UpgradeScreen with the appointment id,
        // the alarm id and a flag. This screen is left open.
        binding.deleteButton.setOnClickListener {
            isProcessing = true
            lifecycleScope.launch(Dispatchers.IO) {
                medicalRoomDB.appointmentDao.updateAppointmentStatus(alarmId, 2)
            }
            stopAlarm()
            val intent = Intent(this, UpgradeScreen::class.java)
            intent.putExtra("appointment_id", appointment?.appointmentId)
            intent.putExtra("isNeedToCallAppointmentTriggeredScreen", true)
            intent.putExtra("my_appointment_id_alarm", alarmId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    private fun refreshDetails() {
        lifecycleScope.launch(Dispatchers.IO) {
            val limit = checkAppointmentLimit()
            val isBlock: Boolean = ReminderUtils.hasAnyPurchase(this@AppointmentAlarmTriggeredScreen)
            withContext(Dispatchers.Main) {
                // The content layout is visible only when no purchase exists and the limit check
                // is true. For example, 3 appointments and no purchase makes it visible.
                binding.contentLayout.visibility=if (!isBlock && limit)  View.VISIBLE else View.GONE
            }

        }

    }

    private fun loadAppointment() {
        CountryDropdown.populateCountries()
        lifecycleScope.launch(Dispatchers.IO) {
            appointment = withContext(Dispatchers.IO) {
                medicalRoomDB.appointmentDao.getAppointmentById(alarmId)
            }

            // If no appointment matches alarmId, dismissAndEnd deletes the alarm record and closes
            // the screen.
            if (appointment == null) {
                dismissAndEnd()
                return@launch
            }

            val appt = appointment!!
            isProcessing = false
            isRepeatEnabled = appt.appointmentAlarmAndVibration!![2].toString().toInt() == 1
            // Defaults to 15 minutes when unset. The !! throws if preferences is null.
            snoozeTime = preferences?.getInt("snooze_time_in_seconds", 15)!!
            // The stored number is split on ':'. The first part is a region code, turned into a
            // calling code. For example, "US:5551234" becomes "+1 5551234". An unknown region
            // gives country code 0.
            val phone = appt.doctorPhoneNumber!!.split(":")
            val phoneUtil = PhoneNumberUtil.getInstance()
            val countryCode = phoneUtil.getCountryCodeForRegion(phone[0])
            val phoneNumber = "+" + countryCode.toString() + " " + phone[1]
            withContext(Dispatchers.Main) {
                binding.titleText.text=appt.doctorName
                refreshDetails()
            }

            try {
                // The cutoff is midnight at the start of tomorrow. Anything before it, including
                // past times, is labelled today's; later times are labelled tomorrow's. For
                // example, 23:00 today is today's and 08:00 tomorrow is tomorrow's.
                val localCal = GregorianCalendar()
                localCal[Calendar.HOUR_OF_DAY] = 0
                localCal[Calendar.MINUTE] = 0
                localCal[Calendar.SECOND] = 0
                localCal[Calendar.MILLISECOND] = 0
                localCal.add(Calendar.DAY_OF_MONTH, 1)
                var msg = if (appt.appointmentDate < localCal.timeInMillis) getString(R.string.todays)
                else getString(R.string.tomorrows)
                withContext(Dispatchers.Main) {
                    binding.timeText.text=msg
                }

            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            withContext(Dispatchers.Main) {
                binding.dateText.text=TimeFormatter.formatDateTime(appt.appointmentDate,this@AppointmentAlarmTriggeredScreen)
                binding.subtitleText.text=appt.appointmentNote
                binding.saveButton.text=phoneNumber
                // The call button appears only on devices with telephony, and its listener dials
                // the number formatted above.
                binding.saveButton.visibility=if (ReminderUtils.hasTelephony(this@AppointmentAlarmTriggeredScreen)) View.VISIBLE else View.GONE

                binding.editButton.text =  resources.getQuantityString(
                    R.plurals.remind_again_in_seconds,
                    snoozeTime,
                    snoozeTime
                )
                binding.saveButton.setOnClickListener { placeCall(phoneNumber) }
            }

        }

        // Listeners are attached right away, while the load coroutine may still be running.
        bindClickListeners()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding= ReminderActionsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        isSilent = ReminderUtils.isKeyguardLocked2(this)
        AppSettings.flashEnabled = true
        instanceRef = WeakReference(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        preferences = (application as MyApplication).prefs!!
        medicalRoomDB = SelneRexRoomDB.getInstance(this)
        alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // The id written back into UpgradeScreen's intent under the same key.
        alarmId = intent.getIntExtra("my_appointment_id_alarm", 0)
        // When this extra is set, loading is skipped and the alarm is dismissed straight away.
        if (intent.getBooleanExtra(
                "haveToEndTaskFromAppointmentTriggeredScreen",
                false
            )
        ) {
            dismissAndEnd()
        } else {
            loadAppointment()
        }
        // Back is routed to closeScreen instead of the default finish.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                closeScreen()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the reference so activeInstance returns null after destruction.
        instanceRef = null
    }

    override fun onPause() {
        super.onPause()
        try {
            stopAlarm()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        ReminderUtils.setupFullscreenWindow(this)
        ReminderUtils.configureInsets(this)
        // Reapplies the ringtone and vibration flags each time the screen returns to the
        // foreground, undoing the stop done in onPause.
        applySettings()

    }
}
