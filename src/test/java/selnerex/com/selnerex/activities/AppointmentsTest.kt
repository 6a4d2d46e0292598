/*
 * Exercises the appointment screens end to end under Robolectric: the list with its empty,
 * upcoming and past sections and its upgrade gate. It covers the details editor's saving,
 * validation, past dates, reminder lead, editing, deletion, and filling from a saved doctor or a
 * contact. It also covers the alarm whose notification opens a screen that answers it. Rows are
 * seeded straight into Room through the DAO. Screens are built from intents by start, which
 * settles and then moves the looper three seconds forward. Results are read back from the database
 * and from the AlarmManager and NotificationManager shadows. The database singleton is reset after
 * each test, and notification permission is granted before each test unless the test denies it.
 */
package selnerex.com.selnerex.activities

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.medical.Appointment
import app.medical.Doctor
import app.medical.AppointmentReceiverIntentQueue
import app.alarm.AppSettings
import app.alarm.ReminderUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppointmentsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every use calls getInstance again after resetDatabase may have dropped
     * the earlier instance.
     */
    private val db get() = SelneRexRoomDB.getInstance(app)
    private val hour = TimeUnit.HOURS.toMillis(1)

    @Before
    fun freshStart() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppSettings.flashEnabled = false // as in a new process: no alarm screen is up (other test classes share the statics)
    }

    @After
    fun closeDatabase() = SelneRexRoomDB.resetDatabase()

    /** Runs the main looper while the app's work on other threads (Room) finishes: [ms], or until [done] (10 s at most). */
    private fun settle(ms: Long = 1200, done: (() -> Boolean)? = null) {
        // Without done it idles for ms. With done it runs for at least ms, returns at the first
        // check after that where done holds, and gives up at 10 s without failing. settle(1200) {
        // x } returns at the first 20 ms round after 1.2 s in which x is true.
        val start = System.currentTimeMillis()
        while (System.currentTimeMillis() - start < (if (done == null) ms else 10_000)) {
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
            if (done != null && System.currentTimeMillis() - start >= ms && done()) return
        }
    }

    private fun start(intent: Intent?): Activity {
        // Gives a readable failure when the expected screen was never started, before the !! below
        // would throw.
        assertNotNull("no activity started", intent)
        // The class is loaded from the component name, so only explicit intents can be started
        // here.
        val cls = Class.forName(intent!!.component!!.className).asSubclass(Activity::class.java)
        // The screens ignore a tap within a second or two of the device's start (the clock's).
        return Robolectric.buildActivity(cls, intent).setup().get().also { settle(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)) }
    }

    /**
     * Uses the activity's own start queue first and falls back to the application's, where a start
     * made from the application context is queued.
     */
    private fun next(from: Activity) = start(shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity)

    /**
     * Only Int extras are supported, which is enough for appointment_id.
     */
    private fun open(cls: Class<out Activity>, vararg extras: Pair<String, Int>) =
        start(Intent(app, cls).apply { extras.forEach { putExtra(it.first, it.second) } })

    /**
     * The cast requires the latest dialog to be an AppCompat AlertDialog, and the click is
     * followed by a settle so the answer's database work finishes.
     */
    private fun answerYes() {
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle()
    }

    /**
     * The phone is stored as country:digits. The sixth argument, date minus half an hour, is the
     * alarm time the edit test later expects. The eleventh argument, date, is the key that history
     * lookups use. Returns the inserted row's id.
     */
    private fun seed(name: String, date: Long, status: Int = 0) = runBlocking {
        db.appointmentDao.insertAppointmentEntity(
            Appointment(name, "US:2015550123", date, "1", "", date - hour / 2, 0, status, "", "1,1", date, 0)
        ).toInt()
    }

    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private fun rows() = runBlocking { db.appointmentDao.getAllAppointments() }
    private fun alarms(context: Context) = shadowOf(context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
    /**
     * Only alarms whose PendingIntent carries the appointment action count, so alarms set by other
     * parts of the app are ignored.
     */
    private fun armed(context: Context) = alarms(context).filter { shadowOf(it.operation).savedIntent.action == "com.appointment.alarmgeneration" }
    /**
     * Returns null while no history entry exists for the key.
     */
    private fun historyAction(key: Long) = runBlocking { db.medicationDao.getHistoryByKey(key) }?.historyMedAction

    private fun fill(screen: AppointmentDetailsScreen, name: String, phone: String, email: String) = with(screen.binding) {
        autoCTvDoctorsName.setText(name); etDoctorsPhoneNumber.setText(phone); etDoctorsEmail.setText(email)
    }

    /** The user allows the permission the screen asked for. */
    private fun allow(activity: Activity, permission: String) {
        // Checks that exactly this one permission was requested, grants it in the shadow, and then
        // delivers the result the system dialog would, using the request's own code.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(permission), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(permission)
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
    }

    private fun texts(activity: Activity) = AppStart.visibleTexts(activity.window.decorView)

    @Test
    fun listShowsUpcomingPastEmptyAndUpgradePastTwo() {
        // With an empty database the empty view shows, and the add button opens the editor.
        val empty = open(AppointmentListScreen::class.java)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.svEmptyScreen).visibility)
        empty.findViewById<View>(R.id.actionButton).performClick(); settle()
        assertTrue(next(empty) is AppointmentDetailsScreen)

        // One row two days ahead and one row two days back with status 1; the past row must appear
        // under the old list with the taken label.
        seed("Dr Future", System.currentTimeMillis() + 48 * hour)
        seed("Dr Past", System.currentTimeMillis() - 48 * hour, status = 1)
        val main = AppStart.launch(); settle()
        main.findViewById<View>(R.id.appointmentsButton).performClick(); settle()
        val list = next(main)
        assertEquals(View.GONE, list.findViewById<View>(R.id.svEmptyScreen).visibility)
        // Measuring and laying out at 1000 by 3000 makes the RecyclerView bind and attach its
        // rows, which it does not do before layout, so visibleTexts can see them.
        fun names(id: Int) = list.findViewById<RecyclerView>(id).let { rv ->
            rv.measure(0, 0); rv.layout(0, 0, 1000, 3000)
            AppStart.visibleTexts(rv)
        }
        assertTrue(names(R.id.rvUpcoming).contains("Dr Future"))
        assertTrue(names(R.id.rvOld).containsAll(listOf("Dr Past", app.getString(R.string.history_taken))))
        // With two rows already present, adding another leads to the upgrade screen instead of the
        // editor.
        list.findViewById<View>(R.id.actionButton).performClick(); settle()
        assertTrue(next(list) is UpgradeScreen)
    }

    @Test
    fun addFromHomeSavesDoctorAndSetsAlarmADayAhead() {
        // Notification permission is denied first, so saving triggers the runtime request that
        // allow answers.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val main = AppStart.launch(); settle()
        main.findViewById<View>(R.id.appointmentsButton).performClick(); settle()
        val details = next(main) as AppointmentDetailsScreen
        // The double space in the name and the formatted US number are cleaned up on save: the
        // name is stored single-spaced and the phone as US:2015550123.
        fill(details, "Dr Ann  Lee", "(201) 555-0123", "ann@example.com")
        // The newline in the note is stored as a space.
        details.binding.etNote.setText("bring\nreports")
        details.binding.cbVibration.isChecked = false
        details.binding.btnSave.performClick(); settle()
        // Arming waits for the permission grant, so settle polls until an appointment alarm
        // exists.
        allow(details, Manifest.permission.POST_NOTIFICATIONS); settle { armed(details).isNotEmpty() }

        val saved = rows().single()
        assertEquals("Dr Ann Lee", saved.doctorName)
        assertEquals("US:2015550123", saved.doctorPhoneNumber)
        assertEquals("bring reports", saved.appointmentNote)
        // With vibration unchecked the field holds 1,0. Reminder 6 goes with the one-day lead
        // checked below.
        assertEquals("1,0", saved.appointmentAlarmAndVibration)
        assertEquals("6", saved.appointmentReminder)
        val doctor = runBlocking { db.historyDao.getDoctorById(saved.doctorId!!) }!!
        assertEquals("ann@example.com", doctor.doctorEmail)
        val alarm = armed(details).single()
        // For an appointment at T, the trigger is T - 86,400,000 ms.
        assertEquals(saved.appointmentDate - 24 * hour, alarm.triggerAtTime)
        assertTrue(next(details) is AppointmentListScreen)
    }

    @Test
    fun wrongNamePhoneOrEmailShowsItsErrorAndSavesNothing() {
        val details = open(AppointmentDetailsScreen::class.java) as AppointmentDetailsScreen
        val b = details.binding
        // Each attempt fixes the previous field and breaks the next one: an empty name, a
        // five-digit phone, then an e-mail with nothing after the @.
        fill(details, "", "2015550123", ""); b.btnSave.performClick(); settle()
        assertEquals(View.VISIBLE, b.tvNameError.visibility)
        fill(details, "Dr Bo", "12345", ""); b.btnSave.performClick(); settle()
        assertEquals(View.VISIBLE, b.tvPhoneError.visibility)
        fill(details, "Dr Bo", "2015550123", "bo@"); b.btnSave.performClick(); settle()
        assertEquals(View.VISIBLE, b.tvEmailError.visibility)
        assertTrue(rows().isEmpty())
        // Invalid input leaves the editor open and stores no row.
        assertFalse(details.isFinishing)
    }

    @Test
    fun pastDateAsksAndGoesToHistoryWithoutAlarm() {
        val details = open(AppointmentDetailsScreen::class.java) as AppointmentDetailsScreen
        fill(details, "Dr Old", "2015550123", "")
        details.binding.tvDate.performClick(); settle()
        // The date picker is the fragment tagged date_picker. Its header toggle switches it to
        // text input so that a date can be typed.
        val picker = details.supportFragmentManager.findFragmentByTag("date_picker") as androidx.fragment.app.DialogFragment
        val view = picker.dialog!!.window!!.decorView
        view.findViewById<View>(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick(); settle()
        view.findViewById<com.google.android.material.textfield.TextInputLayout>(com.google.android.material.R.id.mtrl_picker_text_input_date)
            .editText!!.setText("01/02/2020")
        view.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick(); settle()
        answerYes() // "went": status 1
        // Polls until a history entry exists for the saved row's key, using 0 as the key while no
        // row is stored yet.
        details.binding.btnSave.performClick(); settle { historyAction(rows().singleOrNull()?.appointmentKey ?: 0) != null }

        val saved = rows().single()
        assertEquals(1, saved.takenStatus)
        assertEquals(1, historyAction(saved.appointmentKey))
        // A past appointment is saved with status 1 and a history entry, and no appointment alarm
        // is armed.
        assertTrue(armed(details).isEmpty())
    }

    @Test
    fun editSetsAlarmAgainAndDeleteAsksRemovesRowAndAlarm() {
        // Three hours ahead keeps the seeded half-hour reminder in the future.
        val id = seed("Dr Edit", System.currentTimeMillis() + 3 * hour)
        val edit = open(AppointmentDetailsScreen::class.java, "appointment_id" to id) as AppointmentDetailsScreen
        assertEquals("Dr Edit", edit.binding.autoCTvDoctorsName.text.toString())
        edit.binding.etNote.setText("fasting")
        edit.binding.btnSave.performClick(); settle { edit.isFinishing }
        val stored = rows().single()
        assertEquals("fasting", stored.appointmentNote)
        // Saving re-arms exactly one alarm at the seeded reminder time, half an hour before the
        // appointment.
        assertEquals(stored.appointmentDate - hour / 2, alarms(edit).single().triggerAtTime)

        val again = open(AppointmentDetailsScreen::class.java, "appointment_id" to id) as AppointmentDetailsScreen
        // A queued receiver intent for this id is stored so the test can check that deleting
        // clears it as well.
        runBlocking { db.medicineReceiverQueueDao.insertQueuedItem(AppointmentReceiverIntentQueue(id, Intent().putExtra("my_appointment_id_alarm", id).toUri(0))) }
        again.binding.ivDelete.performClick(); settle()
        answerYes(); settle { runBlocking { db.medicineReceiverQueueDao.getByRequestCode(id) } == null }
        assertTrue(rows().isEmpty())
        assertEquals(null, runBlocking { db.medicineReceiverQueueDao.getByRequestCode(id) })
        // Rebuilds the broadcast intent the alarm was armed with. FLAG_NO_CREATE returns null when
        // no matching PendingIntent exists, so null means the alarm's PendingIntent is gone.
        val armed = Intent(app, selnerex.com.selnerex.receivers.MyAppointmentBroadCastReceiver::class.java)
            .setAction("com.appointment.alarmgeneration").putExtra("my_appointment_id_alarm", id)
        assertEquals(null, android.app.PendingIntent.getBroadcast(app, id, armed, android.app.PendingIntent.FLAG_NO_CREATE or android.app.PendingIntent.FLAG_IMMUTABLE))
        assertTrue(again.isFinishing)
    }

    @Test
    fun pickingSavedDoctorOrContactFillsTheFields() {
        runBlocking { db.historyDao.insertDoctor(Doctor("Dr Cy", "GB:1212345678", "cy@example.com", "", "")) }
        val details = open(AppointmentDetailsScreen::class.java) as AppointmentDetailsScreen
        val name = details.binding.autoCTvDoctorsName
        // Calls the autocomplete's item listener directly with a ListView over its adapter, acting
        // as a tap on the first suggestion.
        name.onItemClickListener.onItemClick(ListView(details).apply { adapter = name.adapter }, null, 0, 0); settle()
        assertEquals("cy@example.com", details.binding.etDoctorsEmail.text.toString())
        // GB:1212345678 is split into the country GB and the national digits. Only the digits are
        // compared because the field formats the number.
        assertEquals("GB", details.countryCode)
        assertTrue(details.binding.etDoctorsPhoneNumber.text.toString().replace(Regex("\\D"), "").endsWith("1212345678"))

        // Registers the Contacts provider below under the real contacts authority so the app's
        // contact queries reach it.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        // The name field's end icon starts the contact pick, which first requests READ_CONTACTS.
        details.binding.tilDoctorsName.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        allow(details, Manifest.permission.READ_CONTACTS)
        val pick = shadowOf(details).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // The pick returns contact 7, the only id the provider answers. Its double-spaced name
        // must come back single-spaced.
        shadowOf(details).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")))
        settle()
        assertEquals("Dr Bo Park", name.text.toString())
        assertEquals("bo@example.com", details.binding.etDoctorsEmail.text.toString())
        assertTrue(details.binding.etDoctorsPhoneNumber.text.toString().replace(Regex("\\D"), "").endsWith("2015550199"))
    }

    @Test
    fun alarmPostsNotificationAndScreenAnswers() {
        val date = System.currentTimeMillis() + hour / 4
        val id = seed("Dr Ring", date)
        // Telephony is declared present for the call action checked further down.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        ReminderUtils.scheduleAppointmentAlarms(app, rows())
        val alarm = alarms(app).single()
        // Sending the PendingIntent by hand acts as the alarm firing. The notification is looked
        // up by the appointment id.
        alarm.operation!!.send(); settle { notifications().getNotification(id) != null }

        val notification = notifications().getNotification(id)
        assertNotNull(notification)
        // The content intent is reopened several times below so the same alarm can be answered in
        // different ways.
        val screenIntent = shadowOf(notification.contentIntent).savedIntent
        var screen = start(screenIntent) as AppointmentAlarmTriggeredScreen
        assertTrue(texts(screen).containsAll(listOf("Dr Ring", app.getString(R.string.todays), "+1 2015550123")))
        assertEquals("Remind again in 15 minutes", screen.binding.editButton.text.toString())
        val before = System.currentTimeMillis()
        screen.binding.editButton.performClick(); settle { screen.isFinishing }
        assertEquals(2, rows().single().takenStatus)
        // Snoozing sets status 2 and one alarm 15 minutes after the tap. The range allows for the
        // time the click and settle took.
        assertTrue(alarms(screen).single().triggerAtTime in before + 15 * 60_000..System.currentTimeMillis() + 15 * 60_000)

        screen = start(screenIntent) as AppointmentAlarmTriggeredScreen
        screen.binding.saveButton.performClick(); settle()
        val dial = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The call button dials the stored number formatted with its country prefix.
        assertEquals("tel:+1 2015550123", dial.data.toString())

        screen.binding.closeButton.performClick(); settle { screen.isFinishing }
        assertEquals(3, rows().single().takenStatus)
        // Close gives status 3 and cancel gives status 1. Each status is mirrored in the history
        // entry, whose key is the appointment date set by seed.
        assertEquals(3, historyAction(date))
        screen = start(screenIntent) as AppointmentAlarmTriggeredScreen
        screen.binding.cancelButton.performClick(); settle { screen.isFinishing }
        assertEquals(1, rows().single().takenStatus)
        assertEquals(1, historyAction(date))
        assertTrue(screen.isFinishing)

        // Once answered, the next appointment's alarm rings again.
        val second = seed("Dr Next", date + hour)
        // Only the new row is scheduled and the newest alarm is fired, which shows a second alarm
        // still posts its notification after the first was answered.
        ReminderUtils.scheduleAppointmentAlarms(app, rows().filter { it.appointmentId == second })
        alarms(app).last().operation!!.send(); settle { notifications().getNotification(second) != null }
        assertNotNull(notifications().getNotification(second))
    }

    @Test
    fun freeTierGatesThirdAppointmentAndChosenLeadSetsAlarm() {
        val now = System.currentTimeMillis()
        // Rows at 10, 20 and 30 hours ahead. On the free tier, tapping the third row or the add
        // button leads to the upgrade screen, while the first row opens for editing.
        val first = seed("Dr One", now + 10 * hour)
        seed("Dr Two", now + 20 * hour)
        seed("Dr Three", now + 30 * hour)
        val list = open(AppointmentListScreen::class.java)
        // Laying out the RecyclerView lets row(i) reach the attached child at position i.
        val rv = list.findViewById<RecyclerView>(R.id.rvUpcoming).apply { measure(0, 0); layout(0, 0, 1000, 3000) }
        fun row(i: Int) = rv.getChildAt(i).findViewById<View>(R.id.cardView)
        row(2).performClick(); settle()
        assertTrue(next(list) is UpgradeScreen)
        list.findViewById<View>(R.id.actionButton).performClick(); settle()
        assertTrue(next(list) is UpgradeScreen)
        row(0).performClick(); settle()
        val edit = next(list) as AppointmentDetailsScreen
        assertEquals(first, edit.appointmentId)

        edit.binding.tvReminder.performClick(); settle()
        val sheet = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listLayout)
        assertEquals(5, sheet.adapter.count) // 10 h ahead: up to 5 hours before
        // Item 1 is the one-hour lead, stored as reminder 2 and armed one hour before the
        // appointment.
        sheet.performItemClick(null, 1, 0); settle()
        assertEquals(app.getString(R.string.remind_me_1_hour), edit.binding.tvReminder.text.toString())
        edit.binding.btnSave.performClick(); settle { edit.isFinishing }
        val saved = rows().first { it.appointmentId == first }
        assertEquals("2", saved.appointmentReminder)
        assertEquals(saved.appointmentDate - hour, alarms(edit).single().triggerAtTime)
    }

    /** The contacts app's provider, holding one contact. */
    class Contacts : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(projection).apply {
                val id = uri.lastPathSegment
                // Answers only contact 7, and the phones or emails paths whose first selection
                // argument is 7. Any other query gets an empty cursor with the requested columns.
                when {
                    uri.pathSegments[0] == "contacts" && id == "7" -> addRow(arrayOf("7", "Dr  Bo Park"))
                    args?.firstOrNull() != "7" -> {}
                    id == "phones" -> addRow(arrayOf("+1 (201) 555-0199"))
                    id == "emails" -> addRow(arrayOf("bo@example.com"))
                }
            }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }
}
