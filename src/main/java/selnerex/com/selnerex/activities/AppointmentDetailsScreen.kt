/*
 * Creates a new doctor's appointment or edits a stored one. A positive appointment id loads the
 * stored row, and otherwise the screen fills in defaults. The date and time pickers both write
 * into the shared selectedDateTime Calendar. updateReminderOptions then lowers delayOption to the
 * longest lead time that still fits before the appointment. Pressing Save runs validatePhone,
 * which leads either to saveAppointment for an existing row or to requestPermissionsFlow and then
 * saveAppointmentToDb for a new one; both write the doctor and the appointment to Room, then
 * schedule or cancel an exact alarm through a broadcast PendingIntent. The hasChanges flag is
 * raised by every edit and decides whether leaving the screen first asks to discard.
 */
package selnerex.com.selnerex.activities

import android.Manifest
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.provider.ContactsContract
import android.text.InputFilter
import android.text.InputType
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.example.commoncodelibrary.phonenumberfield.CountryDropdown
import com.example.commoncodelibrary.phonenumberfield.PhoneNumberValidation
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import app.binding.RegistrationFormBinding
import app.dialog.ActivityTracker
import app.common.ConfirmDialog
import app.alarm.AppSettings
import app.alarm.BaseLocalizedActivity
import app.alarm.DialogHelper
import app.alarm.PermissionDialogs
import app.alarm.ReminderUtils
import app.alarm.TextWatchers
import app.alarm.TimeFormatter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.PhoneNumberListener
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.receivers.MyAppointmentBroadCastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import app.medical.Appointment
import app.medical.Doctor
import app.common.CoroutineDispatchers
import app.common.EncryptedPrefs
import app.common.AndroidUtils as KeyboardUtils
import app.common.PermissionHelper
import app.common.ScreenUtils
import app.common.DeviceUtils.SdkVersion

/**
 * As a PhoneNumberListener, the screen receives callbacks from the shared phone-number field
 * helper about clearing, invalid numbers, input changes and country selection. As a
 * PermissionEventListener, it resumes saving or contact picking once the permission flow reports
 * back.
 */
class AppointmentDetailsScreen : BaseLocalizedActivity(), PhoneNumberListener,
    PermissionHelper.PermissionEventListener {

    companion object {
        /**
         * Kept in the companion, so it is shared by every instance of this screen. onResume
         * finishes a screen whose appointmentId equals it, and onDestroy resets it to -1 only when
         * it still points at this screen's appointment.
         */
        private var currentAppointmentId: Int = -1
    }

    /**
     * Registered while the activity is being constructed, because the Activity Result API requires
     * registration before the activity is started. Every result goes to handleContactResult.
     */
    private val contactPicker =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleContactResult(result)
        }
    /**
     * Doctor names loaded in setupViews. It stays null until that query returns, and
     * onDoctorSelected then treats its size as 0.
     */
    private var doctors: List<String>? = null
    /**
     * True when the caller passed a doctor's details in the extras. Together with
     * isEditingFromDoctor, it locks the contact fields and makes navigateBack simply finish.
     */
    private var isFromDoctor = false


    private var isEditingFromDoctor = false
    lateinit var binding: RegistrationFormBinding
    lateinit var medicalRoomDB: SelneRexRoomDB

    /**
     * Raised by text, picker, checkbox and phone callbacks. loadAppointmentDetails clears it after
     * filling the fields, so its own setText calls do not count as user edits.
     */
    private var hasChanges = false
    /**
     * Holds the elapsedRealtime value of the last accepted date click, and is read only by
     * isDebounced.
     */
    private var lastClickTime: Long = 0
    private var alarmPendingIntent: PendingIntent? = null
    /**
     * Wall-clock millis at which the reminder fires. applySnoozeDelay recomputes it on save, it is
     * stored as actualAppointmentTime, and scheduleAlarm registers it.
     */
    private var alarmTriggerTime: Long = 0
    /**
     * 0, the default for a missing extra, means a new appointment. Any positive value selects the
     * row to edit.
     */
    var appointmentId: Int = 0
    var appointment: Appointment? = null

    private var timeChanged: Boolean = false
    /**
     * Created in setupViews before any reader runs, which is what the many !! uses rely on.
     */
    var selectedDateTime: Calendar? = null
    private var alarmManager: AlarmManager? = null
    private lateinit var prefs: EncryptedPrefs
    /**
     * Holds the answer to the past-time dialog: 1 on confirm, 3 on cancel, 0 when never asked.
     * getPastOption saves it as takenStatus only for appointments that lie in the past.
     */
    var pastStatus = 0
    private var alarmIdFromIntent: Int = 0
    /**
     * Lead time of the last option chosen in the bottom sheet, in millis; the default 1800000 is
     * 30 minutes. The saved alarm time is derived from delayOption in applySnoozeDelay.
     */
    private var snoozeDuration: Long = 1800000
    /**
     * Reminder code: 1 to 6 stand for 30 minutes, 1 hour, 2 hours, 3 hours, 5 hours and 1 day.
     * setDoctorBlockVisibility sets 7 when the reminder choice is hidden. Any value outside 1 to 6
     * falls back to 30 minutes in applySnoozeDelay.
     */
    private var delayOption = 6
    /**
     * Holds "alarm,vibration" as two 0/1 digits; for example, "1,0" means sound on and vibration
     * off. loadAppointmentDetails reads characters 0 and 2 of it.
     */
    private var reminderFlags: String = "0,0"
    /**
     * Region code of the phone number. It starts from the device locale, setupViews replaces it
     * with the dropdown's ISO code, and stored numbers override it. It is saved as the prefix of
     * "code:digits".
     */
    var countryCode = Locale.getDefault().country
    /**
     * Each of these flags swallows the first callback of its kind, which comes from programmatic
     * setup, so that filling the form does not mark it as changed.
     */
    private var skipCountryCallback = true
    private var skipDelayCallback = true
    /**
     * New appointments get a random value here. loadAppointmentDetails replaces it with the stored
     * key, so editing keeps the key unchanged.
     */
    private var appointmentKey = ReminderUtils.getRandomDelayMillis()

    /**
     * These three values are filled from the extras only when isFromDoctor is set.
     * setDefaultValues copies them into the form.
     */
    private var doctorNameText = ""
    private var doctorNumberText = ""
    private var doctorEmailText = ""

    /**
     * Set once the user has answered the past-time dialog, so that later past times picked with
     * the time picker do not ask again. Choosing a future date or time clears it.
     */
    private var skipPastTimeCheck: Boolean = false

    /**
     * Remembered time of day, reapplied after the date picker replaces the calendar's day. For
     * example, 14:30 survives a change of date.
     */
    private var hourOfDay = 0
    private var minuteOfHour = 0

    /**
     * The order matters here. The binding must exist before any view access, the preferences and
     * database before setupViews loads data, and the extras before setupViews because loading,
     * locking and navigation all read the id and doctor flags. The !! on prefs throws if the
     * application has none.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = RegistrationFormBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Initialize core dependencies
        prefs = (application as MyApplication).prefs!!
        medicalRoomDB = SelneRexRoomDB.getInstance(this)

        // Retrieve intent extras
        appointmentId = intent.getIntExtra("appointment_id", 0)
        alarmIdFromIntent = intent.getIntExtra("my_appointment_id_alarm", 0)
        isFromDoctor = intent.getBooleanExtra("isFromDoctor", false)
        isEditingFromDoctor = intent.getBooleanExtra("isEditingFromDoctor", false)

        if (isFromDoctor) {
            doctorNameText = intent.getStringExtra("doctor_name") ?: ""
            doctorNumberText = intent.getStringExtra("doctor_number") ?: ""
            doctorEmailText = intent.getStringExtra("doctor_email") ?: ""
        }

        // Obtained before setupViews, because scheduleAlarm dereferences it with !!.
        alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager

        setupViews()

        // An enabled callback intercepts every system back press, so onBackPressedAction can ask
        // before discarding edits.
        this.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onBackPressedAction()
            }
        })
    }

    /**
     * Handles the logic when the user attempts to navigate back.
     */
    private fun onBackPressedAction() {
        if (hasChanges) {
            showDiscardDialog()
        } else {
            finish()
        }
    }

    /**
     * Prevents rapid successive clicks (debouncing).
     * A 2-second cooldown is applied. Returns true if the click should be ignored.
     */
    private fun isDebounced(): Boolean {
        // Example: an accepted click at 10,000 ms, then a click at 11,500 is ignored, and one at
        // 12,000 is accepted. Ignored clicks do not move lastClickTime, so the window always
        // counts from the last accepted click.
        if (SystemClock.elapsedRealtime() - lastClickTime < 2000) {
            return true
        }
        lastClickTime = SystemClock.elapsedRealtime()
        return false
    }

    /**
     * Sets the alarm trigger time to the given duration before the appointment,
     * but never earlier than now.
     */
    private fun setSnoozeTime(duration: Long) {
        // Example: for an appointment at 10:00 with a one-hour duration, the trigger is 9:00. If
        // it is already 9:30, the trigger falls back to the appointment time itself, 10:00.
        alarmTriggerTime = selectedDateTime!!.timeInMillis - duration
        if (alarmTriggerTime < System.currentTimeMillis()) {
            alarmTriggerTime = selectedDateTime!!.timeInMillis
        }
    }

    /**
     * Returns 0 for future appointments, so an answer given to the past-time dialog is dropped
     * once the date is moved ahead.
     */
    private fun getPastOption() =
        if (selectedDateTime!!.timeInMillis < System.currentTimeMillis()) pastStatus else 0


    private fun launchContactPicker() {
        // The picked contact's URI comes back through contactPicker to handleContactResult.
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        contactPicker.launch(intent)
    }

    private fun navigateBack() {
        // In the doctor flows, the screen returns to its caller. Otherwise it opens the
        // appointment list with CLEAR_TOP, which removes any activities above an existing list
        // instance in the task.
        if (isFromDoctor || isEditingFromDoctor) {
            finish()
        } else {
            this.startActivity(
                Intent(this, AppointmentListScreen::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }
            )
            finish()
        }
    }

    /**
     * Shows or hides the reminder lead-time row. When hidden, tablets use INVISIBLE to keep the
     * label's layout space, while phones use GONE. delayOption becomes 7, which applySnoozeDelay
     * treats as 30 minutes. For an appointment 20 minutes away, that lands in the past, so the
     * trigger equals the appointment time.
     */
    private fun setDoctorBlockVisibility(isVisible: Boolean) {

        if (isVisible) {
            binding.tvReminder.visibility = View.VISIBLE
            binding.tvReminderLabel.visibility = View.VISIBLE
        } else {
            if (ScreenUtils.isTablet(this)) {
                binding.tvReminderLabel.visibility = View.INVISIBLE
            } else {
                binding.tvReminderLabel.visibility = View.GONE
            }

            binding.tvReminder.visibility = View.GONE
            delayOption = 7
        }
    }

    /**
     * Disabling a container does not disable its children, so the inner country spinner is turned
     * off explicitly. The gray backgrounds show the locked state.
     */
    private fun lockFields() {
        if (isFromDoctor || isEditingFromDoctor) {

            binding.autoCTvDoctorsName.isEnabled = false
            binding.etDoctorsEmail.isEnabled = false
            binding.countryDropdown.isEnabled = false
            binding.countryDropdown.isClickable = false
            binding.countryDropdown.isFocusable = false

            binding.countryDropdown.findViewById<Spinner>(com.example.commoncodelibrary.R.id.countrySpinner).isEnabled =
                false
            binding.etDoctorsPhoneNumber.isEnabled = false
            binding.autoCTvDoctorsName.setBackgroundResource(R.drawable.gray_drawable)
            binding.etDoctorsEmail.setBackgroundResource(R.drawable.gray_drawable)
            binding.llPhoneNumber.setBackgroundResource(R.drawable.gray_drawable)
        }
    }

    // --- Private Helper Functions ---

    private fun handleContactResult(result: ActivityResult) {
        // Cancelled picks are ignored. Without READ_CONTACTS the picked data is dropped and the
        // permission is requested; once it is granted, onAllPermissionsGranted opens the picker
        // again.
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (PermissionHelper.hasPermission(this, Manifest.permission.READ_CONTACTS)) {

                if (data != null) {
                    ReminderUtils.fillContactFromIntent(
                        this,
                        data,
                        binding.autoCTvDoctorsName,
                        binding.etDoctorsPhoneNumber,
                        binding.etDoctorsEmail
                    )
                }
            } else {
                PermissionDialogs.requestContactsPermission(this, this)
            }
        }
    }

    /**
     * applySnoozeDelay runs first, so alarmTriggerTime matches the final date and lead time. The
     * doctor is upserted before the insert, so the appointment can carry its id. A past
     * appointment goes straight to history, while a future one gets an alarm keyed by the new row
     * id.
     */
    private fun saveAppointmentToDb() {
        lifecycleScope.launch {
            applySnoozeDelay()
            reminderFlags =
                "${if (binding.cbAlarm.isChecked) 1 else 0},${if (binding.cbVibration.isChecked) 1 else 0}"
            // Keeps only digits; for example, "(555) 123-4567" with code "US" becomes
            // "US:5551234567".
            val extractedDigits = binding.etDoctorsPhoneNumber.text.toString()
                .replace("[^0-9]".toRegex(), "")
            val numberWithCountryCode = "$countryCode:$extractedDigits"
            val name = ReminderUtils.normalizeSpaces(binding.autoCTvDoctorsName.text.toString().trim())
            // Trimming with it <= ' ' strips spaces and control characters at both ends.
            val enteredEmail = binding.etDoctorsEmail.text.toString().trim { it <= ' ' }

            val doctorId = upsertDoctor(name, numberWithCountryCode, enteredEmail)

            // Collapses every run of whitespace, newlines included, into a single space, so the
            // stored note is one line.
            val note = binding.etNote.text.toString().replace("\\s+".toRegex(), " ")
            val newAppointment = Appointment(
                name,
                numberWithCountryCode,
                selectedDateTime!!.timeInMillis,
                delayOption.toString(),
                note,
                alarmTriggerTime,
                0,
                getPastOption(),
                enteredEmail,
                reminderFlags,
                appointmentKey,
                doctorId
            )
            val insertedId = withContext(CoroutineDispatchers.io) {
                // initializeDataIfNeeded runs on the IO dispatcher right after the insert.
                medicalRoomDB.appointmentDao.insertAppointmentEntity(newAppointment).also {
                    initializeDataIfNeeded()
                }
            }

            // Compared with the clock at save time, not at picking time, so an appointment that
            // has just slipped into the past is treated as history.
            if (selectedDateTime!!.timeInMillis < System.currentTimeMillis()) {
                withContext(CoroutineDispatchers.io) {
                    RecordHistoryTask(this@AppointmentDetailsScreen, newAppointment).run()
                }
            } else {
                // The inserted row id becomes the PendingIntent request code, which
                // saveAppointment later reuses for the same row through appointmentId.
                scheduleAlarm(insertedId.toInt())
            }

            ReminderUtils.showToast(
                this@AppointmentDetailsScreen,
                getString(R.string.js_appointment_added) + " " + name
            )
            navigateBack()
        }
    }

    /**
     * The data is marked as initialized before initializeData runs, so initialization is started
     * only once per device state.
     */
    private fun initializeDataIfNeeded() {
        if (!ReminderUtils.isDataInitialized(this)) {
            ReminderUtils.markDataInitialized(this)
            ReminderUtils.initializeData(this, medicalRoomDB, true)
        }
    }

    /**
     * A doctor is identified by the pair of name and phone number. A match keeps its row and gets
     * the new email; otherwise a new row is inserted with two empty extra fields, and its row id
     * is returned as an Int.
     */
    private suspend fun upsertDoctor(
        name: String,
        phoneNumber: String,
        email: String
    ): Int {
        val doctorExists = medicalRoomDB.historyDao.doctorExists(name, phoneNumber)

        return if (doctorExists) {
            updateDoctorEmail(name, phoneNumber, email)
        } else {
            val doctor = Doctor(name, phoneNumber, email, "", "")
            medicalRoomDB.historyDao.insertDoctor(doctor).toInt()
        }
    }

    private suspend fun updateDoctorEmail(
        name: String,
        phoneNumber: String,
        email: String
    ): Int {
        // The !! relies on doctorExists having just returned true for the same name and number.
        val doctor = medicalRoomDB.historyDao.getDoctorByNameAndNumber(name, phoneNumber)!!
        doctor.doctorEmail = email
        medicalRoomDB.historyDao.updateDoctor(doctor)
        return doctor.doctorId
    }

    private fun setDefaultValues() {
        // Only the seconds are zeroed before the offset is added, so the default lands 25 hours
        // from now in whole minutes.
        selectedDateTime!!.set(Calendar.SECOND, 0)
        // Default to 25 hours from now
        selectedDateTime!!.timeInMillis += 1000 * 60 * 1500

        binding.tvDate.text = TimeFormatter.formatDayLabel(selectedDateTime!!.timeInMillis, this)
        Log.d(
            "AppointmentDetailsScreen",
            "setDefaultValues: ${
                TimeFormatter.formatTime(
                    selectedDateTime!!.timeInMillis,
                    this
                )
            } "
        )

        binding.tvTime.text = TimeFormatter.formatTime(selectedDateTime!!.timeInMillis, this)
        // Stored so that a later date pick keeps this default time of day.
        hourOfDay = selectedDateTime!!.get(Calendar.HOUR_OF_DAY)
        minuteOfHour = selectedDateTime!!.get(Calendar.MINUTE)


        // Splits the stored "code:number" passed in the extras. The post runs after onCreate
        // returns, so the dropdown is initialized before its flag and the number are set.
        if (isFromDoctor) {
            val numberPair = ReminderUtils.parsePhoneNumber(doctorNumberText)
            val countryCode1 = numberPair.first
            val number = numberPair.second
            countryCode = countryCode1

            binding.autoCTvDoctorsName.setText(doctorNameText)
            binding.etDoctorsEmail.setText(doctorEmailText)

            binding.countryDropdown.post {
                binding.countryDropdown.setFlagAndCountryCode(countryCode)
                binding.etDoctorsPhoneNumber.setText(number)
            }
        }
    }

    private fun markChanged() {
        hasChanges = true
    }


    private fun applySnoozeDelay() {
        // Example: code 3 gives 7,200,000 ms, so an appointment at 15:00 fires at 13:00, unless
        // that time is already past.
        when (delayOption) {
            1 -> setSnoozeTime(30 * 60 * 1000L)
            2 -> setSnoozeTime(60 * 60 * 1000L)
            3 -> setSnoozeTime(2 * 60 * 60 * 1000L)
            4 -> setSnoozeTime(3 * 60 * 60 * 1000L)
            5 -> setSnoozeTime(5 * 60 * 60 * 1000L)
            6 -> setSnoozeTime(24 * 60 * 60 * 1000L)
            else -> setSnoozeTime(30 * 60 * 1000L)
        }
    }

    /**
     * Shows only the first failing field and returns; the name is checked first, then the phone
     * number. The email is checked only when it is not empty, and its result is applied later by a
     * coroutine.
     */
    private fun updateValidationViews(
        isNumberValid: Boolean
    ) {
        val name = binding.autoCTvDoctorsName.text.toString().trim { it <= ' ' }
        val number = binding.etDoctorsPhoneNumber.text.toString().trim { it <= ' ' }
        val email = binding.etDoctorsEmail.text.toString().trim { it <= ' ' }

        if (name.isEmpty()) {
            binding.tvNameError.visibility = View.VISIBLE
            binding.tilDoctorsName.setBackgroundResource(R.drawable.red_drawable)
            return
        }

        if (number.isEmpty() || !isNumberValid) {
            binding.tvPhoneError.visibility = View.VISIBLE
            binding.llPhoneNumber.setBackgroundResource(R.drawable.red_drawable)
            return
        }

        if (email.isEmpty()) return

        // The pattern match runs on the default dispatcher, and the views are updated back on
        // main.
        lifecycleScope.launch(CoroutineDispatchers.main) {
            // Validate email off the Main thread
            val isValidEmail = withContext(CoroutineDispatchers.default) {
                Patterns.EMAIL_ADDRESS.matcher(email).matches()
            }
            if (isValidEmail) {
                binding.tvEmailError.visibility = View.GONE
                binding.tilDoctorsEmail.setBackgroundResource(R.drawable.black_drawable)
            } else {
                binding.tvEmailError.visibility = View.VISIBLE
                binding.tilDoctorsEmail.setBackgroundResource(R.drawable.red_drawable)
            }
        }
    }

    /**
     * Checks only that the number is not empty. The caller supplies the number's validity
     * separately through isValidNumber.
     */
    private suspend fun validateDoctorFields(): Boolean = withContext(CoroutineDispatchers.main) {
        val name = binding.autoCTvDoctorsName.text.toString().trim { it <= ' ' }
        val number = binding.etDoctorsPhoneNumber.text.toString().trim { it <= ' ' }
        val email = binding.etDoctorsEmail.text.toString().trim { it <= ' ' }

        // An empty email is allowed
        val isEmailValid = if (email.isEmpty()) true else withContext(CoroutineDispatchers.default) {
            Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
        name.isNotEmpty() && number.isNotEmpty() && isEmailValid
    }


    /**
     * Requests the notification permission if needed, otherwise saves the appointment and leaves the screen.
     */
    private fun requestPermissionsFlow() {
        // Only Android 13 and later need the runtime notification permission. When it is
        // requested, saving continues in onAllPermissionsGranted after the grant.
        if (SdkVersion.isAndroid10OrLater()) {
            val shouldRequestNotification = SdkVersion.isAndroid13OrLater() &&
                    !PermissionHelper.hasPermission(this, Manifest.permission.POST_NOTIFICATIONS)

            if (shouldRequestNotification) {
                PermissionDialogs.requestNotificationPermission(this, this)
            } else {
                saveAppointmentToDb()
            }
        } else {
            saveAppointmentToDb()
        }
    }

    // Schedules the appointment alarm, or cancels it when the appointment time has passed.
    private fun scheduleAlarm(appointmentId1: Int) {
        // The receiver gets this action and the row id extra. Using the id as request code gives
        // each appointment its own PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an
        // existing one, and FLAG_IMMUTABLE satisfies the Android 12 rule that a mutability flag
        // must be given.
        val intent = Intent(this, MyAppointmentBroadCastReceiver::class.java)

        intent.action = "com.appointment.alarmgeneration"

        intent.putExtra("my_appointment_id_alarm", appointmentId1)

        alarmPendingIntent =
            PendingIntent.getBroadcast(
                this, appointmentId1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

        if (selectedDateTime!!.timeInMillis > System.currentTimeMillis()) {
            // Checked again because time has passed since applySnoozeDelay ran; a lapsed trigger
            // fires at the appointment time instead.
            if (alarmTriggerTime < System.currentTimeMillis()) {
                alarmTriggerTime = selectedDateTime!!.timeInMillis
            }
            // RTC_WAKEUP with setExactAndAllowWhileIdle wakes the device at the exact wall-clock
            // time, even in Doze.
            alarmManager!!.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                alarmTriggerTime,
                alarmPendingIntent!!
            )
        } else {
            // Trigger time is in the past. Cancel any existing alarm.
            alarmManager?.cancel(alarmPendingIntent!!)
            // Cancelling the PendingIntent itself, not only the alarm, also drops its registration
            // with the system.
            alarmPendingIntent?.cancel()
        }
    }

    private fun showDatePicker() {
        // MaterialDatePicker works with UTC-midnight selections, so TimeFormatter converts between
        // the local time in millis and the picker's values in both directions.
        val builder = MaterialDatePicker.Builder.datePicker()
            .setTitleText(getString(R.string.js_appointment_calendar_title))
            .setTheme(R.style.ThemeOverlay_App_DatePicker)
            .setTextInputFormat(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()))
            .setSelection(TimeFormatter.toPickerSelection(selectedDateTime!!.timeInMillis))

        val datePicker = builder.build()
        datePicker.show(supportFragmentManager, "date_picker")

        datePicker.addOnPositiveButtonClickListener { selection ->
            onDateSelected(selection)
        }
    }

    /**
     * The picked day replaces the whole calendar, then the remembered hour and minute are set
     * again. A past result asks once; a future one clears skipPastTimeCheck. The reminder options
     * are then lowered to fit the new date.
     */
    private fun onDateSelected(selection: Long) {
        val utcMillis = TimeFormatter.fromPickerSelection(selection)
        selectedDateTime!!.timeInMillis = utcMillis
        selectedDateTime!!.set(Calendar.HOUR_OF_DAY, hourOfDay)
        selectedDateTime!!.set(Calendar.MINUTE, minuteOfHour)
        binding.tvDate.text = TimeFormatter.formatDayLabel(utcMillis, this)

        if (selectedDateTime!!.timeInMillis < System.currentTimeMillis()) {
            showPastTimeDialog()
        } else {
            skipPastTimeCheck = false
        }

        updateReminderOptions()
        markChanged()
    }

    private fun showTimePicker() {
        // Formatting with 24-hour "HH:mm" and splitting gives the hour and minute; for example,
        // "09:05" yields 9 and 5.
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
            .format(selectedDateTime!!.timeInMillis)
            .split(":")
        val hour = timeFormat[0].toInt()
        val minute = timeFormat[1].toInt()

        val picker = MaterialTimePicker.Builder()
            .setTitleText(getString(R.string.js_appointment_time_picker_title))
            .setTheme(R.style.ThemeOverlay_App_TimePicker)
            .setHour(hour)
            .setMinute(minute)
            .setTimeFormat(ReminderUtils.getTimeFormat(this))
            .setInputMode(MaterialTimePicker.INPUT_MODE_CLOCK)
            .build()

        picker.show(supportFragmentManager, "MainActivity")

        picker.addOnPositiveButtonClickListener {
            onTimePicked(picker, this, it)
        }
        picker.addOnNegativeButtonClickListener { }
        picker.addOnCancelListener { }
        picker.addOnDismissListener {}
    }

    /**
     * Picks the longest lead time that fits the time left, and only ever lowers delayOption.
     * Example: with option 6 and an appointment 4 hours away, the more-than-3-hours branch sets
     * option 4 with a 3-hour label. The thresholds are 18000000 for 5 hours, 10800000 for 3 hours,
     * 7200000 for 2 hours and 1800000 for 30 minutes.
     */
    private fun updateReminderOptions() {
        val currentTimeMillis = System.currentTimeMillis()

        when {
            selectedDateTime!!.timeInMillis >= currentTimeMillis + AlarmManager.INTERVAL_DAY -> {
                setDoctorBlockVisibility(true)
                // Only the hidden value 7 exceeds 6, so this resets the reminder to one day once a
                // hidden reminder has room again.
                if (delayOption > 6) {
                    setReminderText(getString(R.string.remind_me_1_day))
                    delayOption = 6
                }
            }

            selectedDateTime!!.timeInMillis > currentTimeMillis + 18000000L -> {
                setDoctorBlockVisibility(true)
                if (delayOption > 5) {
                    setReminderText(getString(R.string.remind_me_5_hours))
                    delayOption = 5
                }
            }

            selectedDateTime!!.timeInMillis > currentTimeMillis + 10800000L -> {
                setDoctorBlockVisibility(true)
                if (delayOption > 4) {
                    setReminderText(getString(R.string.remind_me_3_hours))
                    delayOption = 4
                }
            }

            selectedDateTime!!.timeInMillis > currentTimeMillis + 7200000L -> {
                setDoctorBlockVisibility(true)
                if (delayOption > 3) {
                    setReminderText(getString(R.string.remind_me_2_hours))
                    delayOption = 3
                }
            }

            selectedDateTime!!.timeInMillis > currentTimeMillis + AlarmManager.INTERVAL_HOUR -> {
                setDoctorBlockVisibility(true)
                if (delayOption > 2) {
                    setReminderText(getString(R.string.remind_me_1_hour))
                    delayOption = 2
                }
            }

            selectedDateTime!!.timeInMillis > currentTimeMillis + 1800000L -> {
                setDoctorBlockVisibility(true)
                if (delayOption > 1) {
                    setReminderText(getString(R.string.remind_me_30_minutes))
                    delayOption = 1
                }
            }

            else -> {
                // Within 30 minutes no lead time fits, so the row is hidden and delayOption
                // becomes 7.
                setDoctorBlockVisibility(false)
            }
        }
    }

    private fun setReminderText(text: String) {
        binding.tvReminder.text = text
        // Sets the trigger to the appointment time for now; applySnoozeDelay recomputes it from
        // delayOption when saving.
        alarmTriggerTime = selectedDateTime!!.timeInMillis
    }

    /**
     * All the state changes go through the screen parameter, not the receiver. The seconds are
     * zeroed so alarm times fall on whole minutes.
     */
    private fun onTimePicked(
        timePicker: MaterialTimePicker,
        screen: AppointmentDetailsScreen,
        view: View?
    ) {
        val hour = timePicker.hour
        val minute = timePicker.minute

        screen.selectedDateTime!!.set(Calendar.HOUR_OF_DAY, hour)
        screen.selectedDateTime!!.set(Calendar.MINUTE, minute)
        screen.selectedDateTime!!.set(Calendar.SECOND, 0)

        screen.binding.tvTime.text =
            TimeFormatter.formatTime(screen.selectedDateTime!!.timeInMillis, screen)

        if (screen.appointmentId > 0) screen.timeChanged = true

        screen.updateReminderOptions()
        screen.markChanged()
        screen.hourOfDay = timePicker.hour
        screen.minuteOfHour = timePicker.minute


        // A past time asks only while skipPastTimeCheck is false, and a time that is not in the
        // past clears it again.
        if (screen.selectedDateTime!!.timeInMillis < System.currentTimeMillis() && !screen.skipPastTimeCheck) {
            screen.showPastTimeDialog()

        } else if (screen.selectedDateTime!!.timeInMillis >= System.currentTimeMillis()) {
            screen.skipPastTimeCheck = false
        }
    }

    /**
     * Shows a dialog to confirm discarding changes.
     */
    private fun showDiscardDialog() {
        // Confirming clicks Save, so the full validation runs and invalid input stays on screen.
        // Cancelling finishes without saving.
        ConfirmDialog(
            this, "",
            getString(R.string.js_unsaved_changes_message),
            getString(R.string.js_yes_button),
            getString(R.string.js_no_button),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onCancel() {
                    finish()
                }

                override fun onConfirm() {
                    binding.btnSave.performClick()
                }
            }
        ).show()
    }

    /**
     * Shows a dialog to confirm deleting the appointment.
     */
    private fun showDeleteDialog() {
        ConfirmDialog(
            this, "",
            getString(R.string.js_delete_appointment_message),
            getString(R.string.js_yes_button),
            getString(R.string.js_no_button),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onCancel() {

                }

                // navigateBack must run on the main thread, which is why it sits inside
                // withContext(main) after the task.
                override fun onConfirm() {
                    // The delete runs in the background, and the toast and navigation follow
                    // once it has finished.
                    lifecycleScope.launch(CoroutineDispatchers.io) {
                        AppointmentReminderRefreshTask(this@AppointmentDetailsScreen).run()
                        withContext(CoroutineDispatchers.main) {
                            ReminderUtils.showToast(this@AppointmentDetailsScreen, getString(R.string.js_success))
                            navigateBack()
                        }
                    }
                }
            }
        ).show()
    }

    /**
     * Both answers set skipPastTimeCheck, so choosing further past times with the time picker does
     * not ask again until a future time is picked.
     */
    private fun showPastTimeDialog() {
        ConfirmDialog(
            this, "",
            getString(R.string.js_past_date_message),
            getString(R.string.js_yes_button),
            getString(R.string.js_no_button),
            object : ConfirmDialog.ConfirmDialogListener {
                override fun onCancel() {
                    pastStatus = 3
                    skipPastTimeCheck = true
                }

                override fun onConfirm() {
                    pastStatus = 1
                    skipPastTimeCheck = true
                }
            }
        ).show()
    }

    /**
     * Looks the doctor up by name and the index from onDoctorSelected, and throws if none is
     * found. Stored numbers have the form "code:digits" or bare digits. For example, "DE:301234"
     * gives code DE and number 301234, while a bare number gets its region from detectRegionCode.
     * The views are then filled on main.
     */
    private fun loadDoctorDetails(doctorName: String, doctorIndex: Int) {
        lifecycleScope.launch(CoroutineDispatchers.io) {
            val doctor =
                withContext(CoroutineDispatchers.io) {
                    medicalRoomDB.historyDao.getDoctorByNameNearestId(
                        doctorName,
                        doctorIndex
                    )
                }!!

            val parts = doctor.doctorNumber.toString().split(":")
            countryCode =
                if (parts.size == 1) {
                    PhoneNumberValidation.detectRegionCode(doctor.doctorNumber.toString()).toString()
                } else {
                    parts[0]
                }

            val doctorNumberString =
                if (parts.size == 1) doctor.doctorNumber.toString() else parts[1]

            withContext(CoroutineDispatchers.main) {
                binding.countryDropdown.setFlagAndCountryCode(countryCode)
                binding.etDoctorsPhoneNumber.setText(doctorNumberString)
                binding.etDoctorsEmail.setText(doctor.doctorEmail)
            }
        }
    }

    /**
     * Runs inside saveAppointment's coroutine after the row was updated. Passing appointmentId as
     * the request code matches the PendingIntent created when the row was inserted, so
     * FLAG_UPDATE_CURRENT updates the same entry.
     */
    private suspend fun rescheduleAppointment() {
        // With a purchase, the alarm is always rescheduled. Otherwise it is rescheduled only when
        // there are at most 2 appointments, or when this one is among the first two stored.
        if (ReminderUtils.hasAnyPurchase(this)) {
            scheduleAlarm(appointmentId)
            return
        }

        val appointmentCount = medicalRoomDB.appointmentDao.getAppointmentCount()

        if (appointmentCount <= 2) {
            scheduleAlarm(appointmentId)
        } else {
            val matchCount =
                medicalRoomDB.appointmentDao.deleteAppointmentsByDoctorId(appointmentId)
            if (matchCount > 0) scheduleAlarm(appointmentId)
        }
    }

    private fun setupListeners() {
        // Restoring the checkboxes during loading also fires these listeners. The reset at the end
        // of loadAppointmentDetails clears the flag they raise.
        binding.cbAlarm.setOnCheckedChangeListener { _, isChecked ->
            hasChanges = true;

        }
        binding.cbVibration.setOnCheckedChangeListener { _, isChecked ->
            hasChanges = true
        }

        binding.toolbar.setNavigationOnClickListener { onBackPressedAction() }
        // Only the date picker is debounced; the time and reminder pickers open on every click.
        binding.tvDate.setOnClickListener {
            if (!isDebounced()) {
                showDatePicker().also {
                    KeyboardUtils.hideKeyboard(this)
                }
            }
        }
        binding.tvTime.setOnClickListener { showTimePicker(); KeyboardUtils.hideKeyboard(this) }
        binding.tvReminder.setOnClickListener { showReminderOptions(); KeyboardUtils.hideKeyboard(this) }

        binding.ivDelete.setOnClickListener { deleteAndClose() }
        // The number is validated against the current countryCode; the second result of the pair
        // is ignored.
        binding.btnSave.setOnClickListener {
            val number = binding.etDoctorsPhoneNumber.text.toString()
            val (isValid, _) = PhoneNumberValidation.validatePhoneNumber(
                number,
                countryCode
            )
            validatePhone(isValid)
        }

        // Picking a known doctor or a contact is wired only when the contact fields are editable.
        if (!isFromDoctor && !isEditingFromDoctor) {
            binding.autoCTvDoctorsName.setOnItemClickListener { parent, view, position, id ->
                onDoctorSelected(parent, view, position, id)
            }
            binding.tilDoctorsName.setEndIconOnClickListener { pickContact() }
        }
    }

    private fun deleteAndClose() {
        showDeleteDialog()
        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * Turns the dropdown position into an index counted from the end of the list. Example: with 5
     * names, position 0 gives 5 and position 4 gives 1.
     */
    private fun onDoctorSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val selectedName = parent.getItemAtPosition(position) as String
        val listSize = doctors?.size ?: 0
        val index = listSize - position
        loadDoctorDetails(selectedName, index)
    }


    /**
     * Attaches focus listeners to UI components.
     */
    private fun setupFocusListeners() {
        // Focusing the note places the cursor after its last character.
        binding.etNote.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus) binding.etNote.text?.length?.let {
                    binding.etNote.setSelection(
                        it
                    )
                }
            }

        // The dropdown is not shown while the activity is finishing or the view is detached, when
        // its window may be gone.
        binding.autoCTvDoctorsName.onFocusChangeListener =
            View.OnFocusChangeListener { view, hasFocus ->
                if (hasFocus && !isFinishing && binding.autoCTvDoctorsName.isAttachedToWindow) {
                    binding.autoCTvDoctorsName.showDropDown()
                }
            }
    }


    /**
     * Editing a field clears that field's error and its red border, and marks the form changed.
     */
    private fun addTextWatchers() {
        // Email input
        TextWatchers.addTextChangeCallback(
            binding.etDoctorsEmail,
            object : TextWatchers.TextChangeCallback() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    binding.tvEmailError.visibility = View.GONE
                    binding.tilDoctorsEmail.setBackgroundResource(R.drawable.black_drawable)
                    markChanged()
                }
            }
        )

        // Name Input
        TextWatchers.addTextChangeCallback(
            binding.autoCTvDoctorsName,
            object : TextWatchers.TextChangeCallback() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    binding.tvNameError.visibility = View.GONE
                    binding.tilDoctorsName.setBackgroundResource(R.drawable.black_drawable)
                    markChanged()
                }
            }
        )

        // Note Input
        TextWatchers.addTextChangeCallback(
            binding.etNote,
            object : TextWatchers.TextChangeCallback() {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    markChanged()
                    // Limit the note to two lines
                    if (binding.etNote.lineCount > 2) {
                        binding.etNote.filters = arrayOf<InputFilter>(
                            InputFilter.LengthFilter(
                                binding.etNote.length() - 1
                            )
                        )
                        if (binding.etNote.selectionEnd > 0) {
                            val text = binding.etNote.text
                            if (text != null) {
                                val selectionStart = binding.etNote.selectionStart
                                val selectionEnd = binding.etNote.selectionEnd
                                if (selectionStart < selectionEnd) {
                                    text.delete(selectionStart, selectionEnd)
                                } else if (selectionStart > 0) {
                                    text.delete(selectionStart - 1, selectionStart)
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Notification and contacts permissions each have their own dialog for a permanent denial; any
     * other permission is ignored.
     */
    override fun onPermissionPermanentlyDenied(permission: String) {
        when (permission) {
            Manifest.permission.POST_NOTIFICATIONS -> {
                PermissionDialogs.showSubtitleDialogThree(this)
            }
            Manifest.permission.READ_CONTACTS -> {
                PermissionDialogs.showReminderInfoDialog(this)
            }
        }
    }

    /**
     * A plain denial shows an explanation dialog that can ask again.
     */
    override fun onPermissionDenied(permission: String) {
        when (permission) {
            Manifest.permission.POST_NOTIFICATIONS -> {
                PermissionDialogs.showNotificationPermissionDialog(this, this)
            }
            Manifest.permission.READ_CONTACTS -> {
                PermissionDialogs.showContactsPermissionDialog(this, this)
            }
        }
    }

    /**
     * AppSettings.message holds the first permission from the last result. Notifications continue
     * the save, and anything else opens the contact picker.
     */
    override fun onAllPermissionsGranted() {
        if (AppSettings.message == Manifest.permission.POST_NOTIFICATIONS) {
            saveAppointmentToDb()
        } else {
            launchContactPicker()
        }
    }

    fun onPhoneFieldFocused() {}

    override fun onPhoneFieldCleared() {
        binding.tvPhoneError.visibility = View.GONE
        if (!isFromDoctor && !isEditingFromDoctor)
            binding.llPhoneNumber.setBackgroundResource(R.drawable.black_drawable)
    }

    override fun onInvalidNumber() {
        binding.tvPhoneError.visibility = View.VISIBLE
        if (!isFromDoctor && !isEditingFromDoctor)
            binding.llPhoneNumber.setBackgroundResource(R.drawable.red_drawable)
    }

    /**
     * The first call is swallowed, because it comes from the field's programmatic setup rather
     * than the user.
     */
    override fun onInputCountChanged(length: Int) {
        if (!skipDelayCallback) markChanged()
        else skipDelayCallback = false

        binding.tvPhoneError.visibility = View.GONE
        if (!isFromDoctor && !isEditingFromDoctor)
            binding.llPhoneNumber.setBackgroundResource(R.drawable.black_drawable)
    }

    override fun getPhoneNumberField(): EditText = binding.etDoctorsPhoneNumber

    override fun getCountryDropdown(): CountryDropdown = binding.countryDropdown

    /**
     * loadAppointmentDetails sets skipCountryCallback again before restoring the stored code, so
     * that restore is not counted as an edit either.
     */
    override fun setCountryNameCode(selectedCode: String) {
        countryCode = selectedCode
        binding.countryDropdown.setFlagAndCountryCode(selectedCode)
        if (!skipCountryCallback) markChanged()
        else skipCountryCallback = false
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result means the request was interrupted, so nothing is recorded or handled.
        if (grantResults.isEmpty() || permissions.isEmpty()) return
        AppSettings.message = permissions[0]
        PermissionHelper.handlePermissionResult(this, requestCode, permissions, grantResults, this)
    }

    /**
     * The deleted appointment's alarm was still queued: the next queued appointment alarm is
     * shown, or the alarm sound stops when none is left.
     */
    suspend fun onQueuedAlarmRemoved() {
        // Builds a ReminderUtils.AppointmentAlarmDismisser with false and this screen's database,
        // and invokes it immediately.
        ReminderUtils.AppointmentAlarmDismisser(this, false, medicalRoomDB)()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared id is cleared only when it still refers to this screen's appointment.
        if (currentAppointmentId == appointmentId) currentAppointmentId = -1
        ActivityTracker.release()
    }

    override fun onResume() {
        super.onResume()
        // When the shared id names this appointment, the screen closes itself on return.
        if (currentAppointmentId == appointmentId) finish()
    }

    /**
     * The calendar and countryCode must exist before loadAppointmentDetails reads them. The phone
     * field is set up before loading so that its callbacks are in place, and the listeners are
     * attached after loading starts.
     */
    private fun setupViews() {
        countryCode = binding.countryDropdown.getISOCode()
        selectedDateTime = Calendar.getInstance()

        PhoneNumberValidation.setUpPhoneNumberField(this, this)
        binding.etNote.imeOptions = EditorInfo.IME_ACTION_DONE
        binding.etNote.setRawInputType(InputType.TYPE_CLASS_TEXT)

        loadAppointmentDetails()
        setupListeners()
        addTextWatchers()
        setupFocusListeners()

        // Returns true only for the search action, which consumes it; every other editor action
        // keeps its default handling.
        binding.etDoctorsEmail.setOnEditorActionListener { _, actionId, _ -> actionId == EditorInfo.IME_ACTION_SEARCH }

        try {
            lifecycleScope.launch(CoroutineDispatchers.main) {
                doctors = withContext(CoroutineDispatchers.io) {
                    medicalRoomDB.historyDao.getDoctorNames()
                }

                // If the screen is already finishing, the loaded names are ignored. Without any
                // names no adapter is set, so the field stays a plain text input.
                if (!isFinishing) {
                    val loadedDoctors = doctors
                    if (!loadedDoctors.isNullOrEmpty()) {
                        val adapter = ArrayAdapter(
                            this@AppointmentDetailsScreen,
                            android.R.layout.simple_dropdown_item_1line,
                            loadedDoctors
                        )
                        val nameView = binding.autoCTvDoctorsName
                        nameView.setAdapter(adapter)
                        nameView.setOnClickListener {
                            // Clicks open the full list only while the window has focus and the
                            // screen is not finishing.
                            if (!this@AppointmentDetailsScreen.isFinishing && nameView.hasWindowFocus()) {
                                nameView.showDropDown()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("TAG", "init: " + e.localizedMessage)
        }
    }

    /**
     * Edit path. The lead time is applied and the stored row read first, then the doctor is
     * upserted and the fields copied. A showing alarm screen is closed before the update is
     * written. A past appointment is recorded in history, the alarm is rescheduled, and the screen
     * leaves.
     */
    private fun saveAppointment() {
        lifecycleScope.launch(CoroutineDispatchers.main) {
            applySnoozeDelay()
            val storedAppointment = withContext(CoroutineDispatchers.io) {
                medicalRoomDB.appointmentDao.getAppointmentById(appointmentId)
            }

            reminderFlags =
                "${if (binding.cbAlarm.isChecked) 1 else 0},${if (binding.cbVibration.isChecked) 1 else 0}"
            // Same "code:digits" form as new appointments; for example, code "GB" and "07700
            // 900123" become "GB:07700900123".
            val number = "$countryCode:" + binding.etDoctorsPhoneNumber.text.toString()
                .replace("[^0-9]".toRegex(), "")
            val name = ReminderUtils.normalizeSpaces(binding.autoCTvDoctorsName.text.toString().trim())
            val email = binding.etDoctorsEmail.text.toString().trim { it <= ' ' }

            val updatedDoctorId = upsertDoctor(name, number, email)

            Log.d("TAG", "updateAppointment: updatedDoctorId = $updatedDoctorId")

            if (storedAppointment != null) {
                storedAppointment.doctorName = ReminderUtils.normalizeSpaces(name)
                storedAppointment.doctorPhoneNumber = number
                storedAppointment.appointmentDate = selectedDateTime!!.timeInMillis
                storedAppointment.appointmentReminder = delayOption.toString()
                storedAppointment.appointmentNote =
                    ReminderUtils.normalizeSpaces(binding.etNote.text.toString())
                storedAppointment.actualAppointmentTime = alarmTriggerTime
                storedAppointment.appointmentSnoozeStatus = 0
                storedAppointment.takenStatus = getPastOption()
                storedAppointment.doctorEmailAddress = email
                storedAppointment.appointmentAlarmAndVibration = reminderFlags
                storedAppointment.appointmentKey = appointmentKey
                storedAppointment.doctorId = updatedDoctorId
            }

            // Any alarm screen still in front is finished, with its task removed, before the row
            // changes under it.
            AppointmentAlarmTriggeredScreen.activeInstance?.finishAndRemoveTask()

            withContext(CoroutineDispatchers.io) {
                if (storedAppointment != null) {
                    medicalRoomDB.appointmentDao.updateAppointment(storedAppointment)
                }
            }

            if (selectedDateTime!!.timeInMillis < System.currentTimeMillis() && storedAppointment != null) {
                withContext(CoroutineDispatchers.io) {
                    RecordHistoryTask(this@AppointmentDetailsScreen, storedAppointment).run()
                }
            }

            rescheduleAppointment()

            ReminderUtils.showToast(
                this@AppointmentDetailsScreen,
                getString(R.string.js_appointment_updated) + " " + name
            )
            navigateBack()
        }
    }

    /**
     * With the permission, the picker opens, and failures such as no app handling ACTION_PICK are
     * printed. Without it, the request goes out and the picker opens after the grant. The keyboard
     * is hidden in both cases.
     */
    private fun pickContact() {
        if (PermissionHelper.hasPermission(this, Manifest.permission.READ_CONTACTS))
            try {
                launchContactPicker()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        else
            PermissionDialogs.requestContactsPermission(this, this)

        KeyboardUtils.hideKeyboard(this)
    }

    /**
     * A positive appointmentId updates the existing row. A new appointment goes through the
     * notification permission check first. Any failure shows the errors for the fields.
     */
    private fun validatePhone(isValidNumber: Boolean) {
        lifecycleScope.launch(CoroutineDispatchers.main) {
            if (validateDoctorFields() && isValidNumber) {
                if (appointmentId > 0) {
                    saveAppointment()
                } else {
                    requestPermissionsFlow()
                }
            } else {
                updateValidationViews(isValidNumber)
            }
        }
    }

    /**
     * Offers only the lead times that fit the time left. Index i maps to code i+1 in
     * onReminderOptionSelected. Example: for an appointment 4 hours away, diff exceeds 10800000,
     * so four options from 30 minutes to 3 hours are listed.
     */
    private fun showReminderOptions() {
        val diff = selectedDateTime!!.timeInMillis - System.currentTimeMillis()
        val options = when {
            diff >= AlarmManager.INTERVAL_DAY -> arrayListOf(
                getString(R.string.remind_me_30_minutes),
                getString(R.string.remind_me_1_hour),
                getString(R.string.remind_me_2_hours),
                getString(R.string.remind_me_3_hours),
                getString(R.string.remind_me_5_hours),
                getString(R.string.remind_me_1_day)
            )

            diff > 18000000L -> arrayListOf(
                getString(R.string.remind_me_30_minutes),
                getString(R.string.remind_me_1_hour),
                getString(R.string.remind_me_2_hours),
                getString(R.string.remind_me_3_hours),
                getString(R.string.remind_me_5_hours)
            )

            diff > 10800000L -> arrayListOf(
                getString(R.string.remind_me_30_minutes),
                getString(R.string.remind_me_1_hour),
                getString(R.string.remind_me_2_hours),
                getString(R.string.remind_me_3_hours)
            )

            diff > 7200000L -> arrayListOf(
                getString(R.string.remind_me_30_minutes),
                getString(R.string.remind_me_1_hour),
                getString(R.string.remind_me_2_hours)
            )

            diff > AlarmManager.INTERVAL_HOUR -> arrayListOf(
                getString(R.string.remind_me_30_minutes),
                getString(R.string.remind_me_1_hour)
            )

            else -> arrayListOf(getString(R.string.remind_me_30_minutes))
        }

        DialogHelper.showBottomSheetList(
            this,
            items = options,
            dialogTitle = getString(R.string.js_reminder_options_title)
        ) { index -> onReminderOptionSelected(index) }
    }

    /**
     * Each index maps to a label, a duration in millis and a delayOption code; an index outside 0
     * to 5 changes nothing.
     */
    private fun onReminderOptionSelected(selectedIndex: Int) {
        val selected = when (selectedIndex) {
            0 -> Triple(R.string.remind_me_30_minutes, 30 * 60 * 1000L, 1)
            1 -> Triple(R.string.remind_me_1_hour, 60 * 60 * 1000L, 2)
            2 -> Triple(R.string.remind_me_2_hours, 2 * 60 * 60 * 1000L, 3)
            3 -> Triple(R.string.remind_me_3_hours, 3 * 60 * 60 * 1000L, 4)
            4 -> Triple(R.string.remind_me_5_hours, 5 * 60 * 60 * 1000L, 5)
            5 -> Triple(R.string.remind_me_1_day, 24 * 60 * 60 * 1000L, 6)
            else -> return
        }
        setReminderOption(
            selected.first,
            selected.second,
            selected.third
        )
    }

    private fun setReminderOption(labelRes: Int, duration: Long, option: Int) {
        binding.tvReminder.setText(getString(labelRes))
        snoozeDuration = duration
        markChanged()
        delayOption = option
    }

    /**
     * Loads the appointment being edited, or fills in defaults for a new one.
     */
    private fun loadAppointmentDetails() {
        // setUserClickedEvent(false) is called before any value is filled in. The coroutine throws
        // through !! if the row is missing. Fields are restored from the row, the checkboxes from
        // characters 0 and 2 of the flags, and the reminder label from its code. A code outside 1
        // to 6 hides the row and becomes 7.
        if (appointmentId > 0) {
            binding.countryDropdown.setUserClickedEvent(false)

            lifecycleScope.launch(CoroutineDispatchers.main) {
                appointment = withContext(CoroutineDispatchers.io) {
                    medicalRoomDB.appointmentDao.getAppointmentById(appointmentId)
                }
                val parsedReminderOption =
                    appointment?.appointmentReminder?.toInt() ?: 0

                appointmentKey = appointment?.appointmentKey!!

                val numberPair =
                    ReminderUtils.parsePhoneNumber(appointment!!.doctorPhoneNumber.toString())
                val number = numberPair.second
                countryCode = numberPair.first
                skipCountryCallback = true

                // Posted so the dropdown is ready before the stored code and number are applied,
                // the same way setDefaultValues does it.
                binding.countryDropdown.post {
                    binding.countryDropdown.setFlagAndCountryCode(countryCode)
                    binding.etDoctorsPhoneNumber.setText(number)
                }
                binding.autoCTvDoctorsName.setText(ReminderUtils.normalizeSpaces(appointment?.doctorName))
                binding.etDoctorsPhoneNumber.text?.let {
                    binding.etDoctorsPhoneNumber.setSelection(it.length)
                }
                binding.etDoctorsEmail.setText(appointment?.doctorEmailAddress)
                binding.etDoctorsEmail.text?.let {
                    binding.etDoctorsEmail.setSelection(it.length)
                }
                binding.tvDate.text = TimeFormatter.formatDayLabel(
                    appointment?.appointmentDate!!,
                    this@AppointmentDetailsScreen
                )
                binding.tvTime.text = TimeFormatter.formatTime(
                    appointment?.appointmentDate!!,
                    this@AppointmentDetailsScreen
                )
                binding.etNote.setText(appointment?.appointmentNote)
                binding.etNote.text?.let {
                    binding.etNote.setSelection(it.length)
                }
                binding.ivDelete.visibility = View.VISIBLE

                selectedDateTime?.let { calendar ->
                    calendar.timeInMillis = appointment?.appointmentDate!!
                    calendar.add(Calendar.DATE, 0)
                    calendar.add(Calendar.HOUR, 0)
                }
                // Keeps the stored time of day for later date picks.
                hourOfDay = selectedDateTime!!.get(Calendar.HOUR_OF_DAY)
                minuteOfHour = selectedDateTime!!.get(Calendar.MINUTE)
                delayOption = appointment?.appointmentReminder!!.toInt()
                pastStatus = appointment?.takenStatus!!
                reminderFlags = appointment?.appointmentAlarmAndVibration!!

                binding.cbAlarm.isChecked = reminderFlags[0].toString().toInt() == 1
                binding.cbVibration.isChecked = reminderFlags[2].toString().toInt() == 1

                when (parsedReminderOption) {
                    1 -> binding.tvReminder.text = getString(R.string.remind_me_30_minutes)
                    2 -> binding.tvReminder.text = getString(R.string.remind_me_1_hour)
                    3 -> binding.tvReminder.text = getString(R.string.remind_me_2_hours)
                    4 -> binding.tvReminder.text = getString(R.string.remind_me_3_hours)
                    5 -> binding.tvReminder.text = getString(R.string.remind_me_5_hours)
                    6 -> binding.tvReminder.text = getString(R.string.remind_me_1_day)
                    else -> setDoctorBlockVisibility(false)
                }
                // Cleared at the end of the coroutine, after every programmatic change, so only
                // later user edits raise the discard prompt.
                hasChanges = false
            }
        } else {
            setDefaultValues()
            hasChanges = false
        }
        // Runs at once, without waiting for the coroutine, because locking depends only on the
        // intent flags.
        lockFields()
    }
}
