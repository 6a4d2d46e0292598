/*
 * Runs the full-screen screen shown when a medication reminder fires: onCreate reads the
 * medication id and alarm request code from the launch intent, and initFromIntent loads the
 * matching Medication and TodaysMedicine rows from Room before it binds buttons and views. The
 * Done and Cancel buttons go through scheduleAlarm, which cancels the pending broadcast and
 * notification, records the action in history and the alarm queue, and then calls finishTask to
 * silence the alarm, cancel the stored alarm, close the task and reschedule. A back press only
 * stops the sound, queues a snooze worker and finishes. A static weak reference exposes the live
 * instance while it exists.
 */
package selnerex.com.selnerex.activities

import app.alarm.AppSettings
import app.alarm.BaseLocalizedActivity
import app.alarm.HistoryRepository
import app.alarm.ReminderUtils
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import binding.MedicationAlarmTriggeredScreenBinding
import app.common.CoroutineDispatchers
import app.common.EncryptedPrefs
import app.medical.TodaysMedicine
import app.medical.TodaysMedicineMedicationPair
import app.medical.Medication
import java.lang.ref.WeakReference
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.receivers.MyMedicineBroadcastReceiver
import selnerex.com.selnerex.receivers.NotificationButton
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

class MedicationAlarmTriggeredScreen : BaseLocalizedActivity() {
    var medication: Medication? = null
    private var alarmDaily: Int = 0
    companion object {

        /**
         * Written from onCreate and the snooze button and cleared in onDestroy; the weak reference
         * does not keep a destroyed activity in memory.
         */
        @Volatile
        private var activeScreen: WeakReference<MedicationAlarmTriggeredScreen?>? = null

        /**
         * Returns null when no screen is registered or the referent was collected; any exception
         * from the read also yields null.
         */
        val activeScreenInstance: MedicationAlarmTriggeredScreen?
            @Synchronized
            get() = try {
                activeScreen?.get()
            } catch (ex: Exception) {
                null
            }
    }

    private lateinit var binding: MedicationAlarmTriggeredScreenBinding
    private lateinit var medicalRoomDB: SelneRexRoomDB
    /**
     * Identifies this alarm three ways: as the PendingIntent request code, as the notification id,
     * and as the key of the alarm queue row.
     */
    private var requestCode: Int = 0
    private var alarmManager: AlarmManager? = null
    private var snoozeTimeInSeconds = 0
    private var context: Context? = null
    private var alarmRecord: TodaysMedicine? = null
    private var actionType: Int = 0
    private lateinit var storeData: EncryptedPrefs
    private var isFromTaskEnd = false

    /**
     * The PendingIntent is rebuilt with the same receiver class and request code, so it matches
     * the scheduled broadcast; FLAG_CANCEL_CURRENT replaces it, and it is then cancelled both in
     * AlarmManager and itself.
     */
    private fun cancelAlarmAndNotification() {


        if (alarmManager == null)
            alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager

        val medicineIntent = Intent(context, MyMedicineBroadcastReceiver::class.java)

        val pendingIntent = PendingIntent.getBroadcast(
            context, requestCode,
            medicineIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        alarmManager?.cancel(pendingIntent)
        pendingIntent.cancel()
        (context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
            requestCode
        )

    }



    /**
     * Runs on every resume, so changes to the preferences apply when the user returns; both
     * switches default to on when unset.
     */
    private fun updateSoundAndVibration() {
        val sound = storeData.getBoolean("is_sound", true)
        if (sound) {
            ReminderUtils.playRingtone(this)
        } else {
            ReminderUtils.stopRingtoneIfIdle(this)
        }

        val vibrate = storeData.getBoolean("is_vibrate_enabled", true)
        if (vibrate) {
            ReminderUtils.startVibration(this)
        } else {
            ReminderUtils.stopVibrationIfIdle(this)
        }
    }

    /**
     * Counts are read on the IO dispatcher and the view is changed on main. Example: with no
     * purchase, 1 medication and 3 appointments the layout is shown; with 1 of each it is hidden.
     */
    private fun checkRepeatStatus() {
        lifecycleScope.launch(CoroutineDispatchers.io()) {
            val medicationCount = medicalRoomDB.userInformationDao.getMedicationCount()
            // Appointments are only counted when there are few medications
            val isManyItemsAdded = medicationCount > 2 ||
                medicalRoomDB.appointmentDao.getAppointmentCount() > 2
            withContext(CoroutineDispatchers.main()) {
                if (ReminderUtils.hasAnyPurchase(this@MedicationAlarmTriggeredScreen)) {
                    binding.layoutRepeat.visibility = View.GONE
                } else {
                    if (isManyItemsAdded) binding.layoutRepeat.visibility =
                        View.VISIBLE else binding.layoutRepeat.visibility = View.GONE
                }
            }
        }
    }

    private fun bindClickListeners() {
        // Silences the alarm and opens UpgradeScreen, passing the ids and a flag so that screen
        // can return here; the alarm itself is not recorded as done.
        binding.btnConfirm.setOnClickListener { v: View? ->
            ReminderUtils.stopRingtoneIfIdle(this)
            ReminderUtils.stopVibrationIfIdle(this)
            AppSettings.mediaPlayer = null
            val goInApp = Intent(context, UpgradeScreen::class.java)
            goInApp.putExtra(
                "extras_medicine_id",
                medication!!.id
            )
            goInApp.putExtra("medication_alarm_daily", alarmDaily)
            goInApp.putExtra("my_medicine_request_code", requestCode)
            goInApp.putExtra("is_need_to_call_medication_alarm_triggered_screen",
                true)
            startActivity(goInApp)
        }

        // Registers a NotificationButton receiver for the snooze action (not exported), then sends
        // that action with the same ids, guarded by the broadcast permission string.
        binding.btnSnooze.setOnClickListener { v: View? ->
            activeScreen = WeakReference(this)
            ContextCompat.registerReceiver(
                this,
                NotificationButton(),
                IntentFilter("medication_action_snooze"),
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            val intent = Intent(context, NotificationButton::class.java)
            intent.setAction("medication_action_snooze")
            intent.putExtra("medication_alarm_daily", alarmDaily)
            intent.putExtra("my_medicine_request_code", requestCode)

            this@MedicationAlarmTriggeredScreen.sendBroadcast(
                intent, "com.medical_reminder.LOCAL_BROADCAST")
        }

        // The Cancel button records the alarm with action code 2, the same path as snoozeAlarm.
        binding.btnCancel.setOnClickListener { v: View? ->

            snoozeAlarm()
        }

        binding.btnDone.setOnClickListener { v: View? ->
            dismissAlarmAction()
        }
    }

    /**
     * Stops sound and vibration first and clears the shared media player so it is not reused, then
     * hands off to dismissAlarm.
     */
    fun finishTask() {
        ReminderUtils.stopRingtoneIfIdle(this)
        ReminderUtils.stopVibrationIfIdle(this)
        AppSettings.mediaPlayer = null
        dismissAlarm()
    }

    private fun dismissAlarm() {
        // cancelMedicineAlarm runs before the task is removed; rescheduling of remaining alarms
        // follows in the same coroutine.
        lifecycleScope.launch(CoroutineDispatchers.main()) {

            MyMedicineBroadcastReceiver.cancelMedicineAlarm(
                medicalRoomDB, requestCode)
            finishAndRemoveTask()
            ReminderUtils.rescheduleAlarmsInActivity(this@MedicationAlarmTriggeredScreen, medicalRoomDB, true)

        }
    }

    /**
     * Leaves without writing any action to history or the queue; the snooze worker takes over
     * follow-up.
     */
    private fun exitOnBack() {
        ReminderUtils.stopAlarmSound(this)
        ReminderUtils.enqueueSnoozeWorker(this)
        finish()
    }


    private fun initFromIntent() {
        // The default is 15 minutes when the preference is unset.
        snoozeTimeInSeconds = storeData.getInt(
            "snooze_time_in_seconds",
            15
        )
        // Both lookups run on IO; all view work happens on main after they return, so listeners
        // exist only once medication and alarmRecord are loaded.
        lifecycleScope.launch(CoroutineDispatchers.io()) {
            try {
                medication = getMedicineById(alarmDaily)
                alarmRecord = getAlarmByCode(requestCode)
                withContext(CoroutineDispatchers.main()) {
                    val nowMs: Long = System.currentTimeMillis()
                    // timingList is used as the alarm time in epoch milliseconds. Example: an
                    // alarm at 09:00 opened at 10:05 is stale and is snoozed unless snoozeStatus
                    // is already 1.
                    val alarmMs = alarmRecord!!.timingList
                    // Alarms at least an hour past their time are snoozed automatically
                    val stale =
                        nowMs >= (alarmMs + AlarmManager.INTERVAL_HOUR)
                    if (stale) {
                        if (alarmRecord!!.snoozeStatus != 1) snoozeAlarm()
                    }
                    bindClickListeners()
                    alarmManager = getSystemService(Context.ALARM_SERVICE) as AlarmManager
                    checkRepeatStatus()
                    bindViews()
                }
            } catch (e: java.lang.NullPointerException) {
                Log.d("TAG", "onCreate: e = " + e.localizedMessage)
                finishTask()
            }
        }
    }
    private suspend fun getMedicineById(medicationId: Int): Medication? {
        return medicalRoomDB.userInformationDao.getMedicationById(medicationId)
    }
    /**
     * The broadcast and notification are cancelled before the null checks, so they are gone even
     * when the early return leaves the screen open with nothing recorded. The action code goes to
     * both the history update and the queue row, and the queue's snooze flag is reset to 0.
     */
    private fun scheduleAlarm(action: Int, messageResId: Int) {
        cancelAlarmAndNotification()
        actionType = action
        val nonNullAlarmRecord = alarmRecord ?: return
        val localMedication = medication ?: return
        HistoryRepository.launchTodaysDataUpdate(
            medicalRoomDB,
            TodaysMedicineMedicationPair(nonNullAlarmRecord, localMedication),
            actionType)
        lifecycleScope.launch(CoroutineDispatchers.io()) {
            val queueDao = medicalRoomDB.appointmentQueueDao
            queueDao.updateTakenStatus(requestCode, action, nonNullAlarmRecord.timingList)
            queueDao.updateSnoozeAlarm(requestCode, 0)
            withContext(CoroutineDispatchers.main()) {
                context?.let {
                    ReminderUtils.showToast(it, it.resources.getString(messageResId))
                }
                // The screen closes only after the queue update above has finished.
                finishTask()
            }
        }
    }


    /**
     * Action code 2 marks the alarm as snoozed.
     */
    private fun snoozeAlarm() {
        scheduleAlarm(2,
            R.string.toast_short_alarm_snoozed)
    }

    /**
     * Action code 1 marks the dose as done.
     */
    private fun dismissAlarmAction() {
        scheduleAlarm(1, R.string.txt_short_alarm_done)
    }




    private fun bindViews() {
        // The plural form is chosen by the snooze minutes value.
        binding.btnSnooze.text = resources.getQuantityString(
            R.plurals.btn_snooze,
            snoozeTimeInSeconds,
            snoozeTimeInSeconds
        )
        binding.txtMedicineName.text = medication!!.medicineName
        binding.txtTitle.text = buildMedicationTitle()
        // The instruction field is left blank when it still holds the placeholder label text.
        if (getString(R.string.txt_label_add_instruction) == medication!!.medicineInstruction) binding.txtInstruction.text =
            "" else binding.txtInstruction.text = medication!!.medicineInstruction
        loadAlarmImage()
    }
    /**
     * Uses the medication's own dosage unit when set; otherwise the unit comes from the option
     * items, found by the shape when the shape is an integer string, else by the color. Example:
     * unit "mg" gives the formatted count followed by " mg".
     */
    private fun buildMedicationTitle(): String {

        val unit : String? = if (this.medication!!.medicineDosageUnit == null) {
            if (AppSettings.isInteger(this.medication!!.medicineShape!!)) {
                if (this.medication!!.medicineDosageCount > 1) {
                    AppSettings.createOptionItems(this.context)
                        .get(this.indexOfMedicineId(this.medication!!.medicineShape!!.toInt())).unitSingular
                } else {
                    AppSettings.createOptionItems(this.context)
                        .get(this.indexOfMedicineId(this.medication!!.medicineShape!!.toInt())).unitPlural
                }
            } else if (this.medication!!.medicineDosageCount > 1) {
                AppSettings.createOptionItems(this.context)
                    .get(this.indexOfMedicineId(this.medication!!.medicineColor)).unitSingular
            } else {
                AppSettings.createOptionItems(this.context)
                    .get(this.indexOfMedicineId(this.medication!!.medicineColor)).unitPlural
            }
        } else {
            this.medication!!.medicineDosageUnit
        }
        val temp = ReminderUtils.formatNumber(medication!!.medicineDosageCount)
        return "$temp $unit"
    }
    /**
     * Linear search over minValue of each option item. Example: minValues 10, 20, 30 and data 20
     * give index 1; a value with no match gives 0, the first item.
     */
    private fun indexOfMedicineId(data: Int): Int {
        val size: Int = AppSettings.createOptionItems(context).size
        var value = 0
        for (integer in 0 until size) {
            if (data == AppSettings.createOptionItems(context).get(integer).minValue) {
                value = integer
                break
            }
        }
        return value
    }
    private suspend fun getAlarmByCode(requestCode: Int): TodaysMedicine? {
        return medicalRoomDB.appointmentQueueDao.getByRequestCode(requestCode)
    }
    /**
     * An integer shape selects a drawable resource stored in the matching option item's maxValue;
     * any other shape string is decoded as Base64 image data.
     */
    private fun loadAlarmImage() {
        val shape = medication!!.medicineShape!!

        if (AppSettings.isInteger(shape)) {
            // The lookup runs on a plain thread and only setImageResource is posted back to the UI
            // thread.
            val thread = Thread {
                val head1: Int = AppSettings.createOptionItems(this).get(
                    indexOfMedicineId(shape.toInt())).maxValue

                runOnUiThread {
                    binding.imgMedicine.setImageResource(head1)
                }
            }
            thread.start()
        } else {
            lifecycleScope.launch(CoroutineDispatchers.default()) {
                var backgroundBitmap: Bitmap? = null
                // A decode failure is only logged; the bitmap stays null and the image view keeps
                // its current content.
                try {
                    var decodedString3: ByteArray? = Base64.decode(shape, Base64.DEFAULT)
                    if (decodedString3 != null) decodedString3 =
                        Base64.decode(shape, Base64.DEFAULT)
                    backgroundBitmap =
                        BitmapFactory.decodeByteArray(decodedString3!!, 0, decodedString3.size)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                val finalBackgroundBitmap = backgroundBitmap
                withContext(CoroutineDispatchers.main()) {
                    if (finalBackgroundBitmap != null) {
                        binding.imgMedicine.setImageBitmap(finalBackgroundBitmap)
                    }
                }
            }
        }
    }


    /**
     * Binding, database, prefs and both ids must be set before finishTask or initFromIntent runs,
     * since those paths read all of them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = MedicationAlarmTriggeredScreenBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Records whether the keyguard was locked when the screen opened.
        isFromTaskEnd = ReminderUtils.isKeyguardLocked2(this)
        AppSettings.flashEnabled = true
        activeScreen = WeakReference(this)
        // Keeps the display on while the alarm screen is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        context = this
        medicalRoomDB = SelneRexRoomDB.getInstance(this)
        storeData = (application as MyApplication).prefs!!

        // alarmDaily carries the medication id (default 1) passed to getMedicineById.
        alarmDaily = intent.getIntExtra("medication_alarm_daily", 1)
        requestCode = intent.getIntExtra("my_medicine_request_code", 0)

        // When the launch asks to end the task, the alarm is closed at once without loading data
        // or binding views.
        if (intent.getBooleanExtra("have_to_end_task_from_medication_alarm_triggered_screen", false)) {
            finishTask()
        } else {
            initFromIntent()
        }

        // Back presses go to exitOnBack instead of the default finish, so the sound stops and a
        // snooze worker is queued.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                exitOnBack()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the static reference so activeScreenInstance no longer returns this screen.
        activeScreen = null
    }

    override fun onResume() {
        super.onResume()
        // Window and inset setup is repeated on each resume, before sound and vibration are
        // started again.
        ReminderUtils.setupFullscreenWindow(this)
        ReminderUtils.configureInsets(this)

        updateSoundAndVibration()
    }
}
