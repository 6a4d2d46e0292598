/*
 * Drives the medication flows end to end under Robolectric, starting each test from a reset
 * database and reaching screens by clicks. Each test then checks the Room rows, the alarm
 * PendingIntents, the scheduled alarms and the visible views that result. Much of the app's work
 * finishes on background coroutines and posted frames, so every action is followed by settle,
 * which moves the main looper's clock in small steps until a condition holds. next turns the
 * intent a screen just started into a real activity, so it has to follow the click that starts it.
 * alarmSet is how the arming and cancelling of a dose alarm is observed.
 */
package selnerex.com.selnerex.activities

import android.app.Activity
import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import androidx.recyclerview.widget.RecyclerView
import app.alarm.MedicationHelper
import app.alarm.ReminderUtils
import app.alarm.TimeFormatter
import app.medical.Medication
import app.medical.TodaysMedicine
import com.google.android.material.timepicker.MaterialTimePicker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rxnav.RxNavStandIn
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.BackgroundHost
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.receivers.MyMedicineBroadcastReceiver
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import java.util.Calendar

/** Home and medications driven from the app's start as a user would. */
@RunWith(RobolectricTestRunner::class)
class MedicationJobsTest {
    /**
     * Both properties are getters, so each use asks again: db never holds a reference taken before
     * setUp's resetDatabase.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val db get() = SelneRexRoomDB.getInstance(app)

    @Before
    fun setUp() {
        // The tests look medications up by ids 1 and 2 and count rows with single(), which assumes
        // that each test starts from an empty database.
        SelneRexRoomDB.resetDatabase()
        RxNavStandIn.start()
        // Granted up front, so code that checks the notification permission before posting a dose
        // notification finds it held.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS")
    }

    /**
     * Runs up to 300 rounds, each moving the looper clock 20 ms and sleeping 20 ms of real time,
     * which is at most about 6 s of each. The real sleep gives background threads time to finish
     * their work. until is checked after each idle and ends the wait early. With the default it is
     * never true, so a bare settle() always runs all 300 rounds. On timeout it returns silently,
     * which is why the tests still assert after it.
     */
    private fun settle(until: () -> Boolean = { false }) {
        repeat(300) {
            // The frames (layout of new rows) run only as the looper's clock moves on
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
            if (until()) return
            Thread.sleep(20)
        }
    }

    /**
     * nextStartedActivity removes the intent from the shadow's queue, so a later next on the same
     * screen sees only a newer start. The target is built from that same intent, so its extras
     * (such as a medicine id) reach it.
     */
    private fun <T : Activity> next(from: Activity, type: Class<T>): T {
        settle { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Clicks a row of the ListView in whichever dialog was shown last, so it must come right after
     * the click that opens that sheet. In these tests, frequency row 1 is every X days and row 2
     * is weekly, and duration row 2 asks for a day count.
     */
    private fun pickSheetItem(index: Int) =
        shadowOf(ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.listLayout)).performItemClick(index)

    /**
     * The first settle lets the picker fragment be added. last takes the newest picker in case an
     * earlier one is still held. The second settle lets the OK listener write its time back to the
     * screen.
     */
    private fun pickTime(screen: MedicationDetailScreen, hour: Int, minute: Int) {
        settle()
        val picker = screen.supportFragmentManager.fragments.last { it is MaterialTimePicker } as MaterialTimePicker
        picker.hour = hour
        picker.minute = minute
        picker.requireView().findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        settle()
    }

    /** A time a few minutes from now (today: the tests' clock reads 13:00 at their start, see TestMyApplication). */
    private fun soon(): Calendar = Calendar.getInstance().apply { add(Calendar.MINUTE, 3) }

    /** Fills the detail screen: daily, chronic, one dose time, then Save. */
    private fun fillAndSave(screen: MedicationDetailScreen, name: String, at: Calendar = soon()) {
        screen.binding.actvMedicineName.setText(name)
        screen.binding.etDosage.setText("1")
        screen.binding.tvFrequency.performClick(); pickSheetItem(0)
        // Calendar's get operator supplies the fields: if soon() reads 13:03, this calls
        // pickTime(screen, 13, 3).
        screen.binding.tvFirstTiming.performClick(); pickTime(screen, at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE])
        screen.binding.tvDuration.performClick(); pickSheetItem(0)
        screen.binding.btnSave.performClick()
    }

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent when none
     * matches. This therefore reports whether a broadcast to MyMedicineBroadcastReceiver with this
     * request code still exists, without arming one. Extras play no part in that match.
     */
    private fun alarmSet(code: Int) = PendingIntent.getBroadcast(app, code,
        Intent(app, MyMedicineBroadcastReceiver::class.java), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE) != null

    /**
     * When no medication is stored, the medications tile opens the detail screen directly. Once
     * medications exist it opens the list instead (see the tile test below).
     */
    private fun addFromHome(name: String): MedicationListScreen {
        val main = AppStart.launch()
        settle()
        main.findViewById<View>(R.id.medicationsButton).performClick()
        val detail = next(main, MedicationDetailScreen::class.java)
        fillAndSave(detail, name)
        return next(detail, MedicationListScreen::class.java)
    }

    @Test
    fun homeShowsTodaysDoseAndMarksItTakenOrNot() {
        val first = AppStart.launch()
        settle()
        // On a fresh database both home sections show their empty views.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.emptyMedicationsView).visibility)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.emptyAppointmentsView).visibility)
        addFromHome("Aspirin")
        // A new home instance is launched to read the medication and today's row written by
        // addFromHome.
        val main = AppStart.launch()
        val rows = main.findViewById<RecyclerView>(R.id.medicationsRecyclerView)
        settle { rows.childCount == 1 }
        assertTrue(AppStart.visibleTexts(rows).contains("Aspirin"))
        // single() asserts that one daily medication with one dose time queues exactly one row for
        // today. Its request code is the key of that dose's alarm.
        val row = runBlocking { db.appointmentQueueDao.getAll() }.single().todaysMedicine
        assertTrue(alarmSet(row.requestCode))

        // Ticking the box sets takenOrNot to 1, removes the alarm and writes one history entry
        // named after the medication. Each of these is waited for, since the writes finish off the
        // main thread.
        rows.getChildAt(0).findViewById<CheckBox>(R.id.cbTaken).performClick()
        settle { runBlocking { db.appointmentQueueDao.getByRequestCode(row.requestCode)!!.takenOrNot == 1 } }
        assertEquals(1, runBlocking { db.appointmentQueueDao.getByRequestCode(row.requestCode) }!!.takenOrNot)
        assertTrue(!alarmSet(row.requestCode))
        settle { runBlocking { db.medicationDao.getHistoryBetween(0, Long.MAX_VALUE) }.isNotEmpty() }
        assertEquals("Aspirin", runBlocking { db.medicationDao.getHistoryBetween(0, Long.MAX_VALUE) }.single().historyName)

        // Un-ticking reverses it: takenOrNot returns to 0 and the alarm for the same request code
        // exists again.
        rows.getChildAt(0).findViewById<CheckBox>(R.id.cbTaken).performClick()
        settle { alarmSet(row.requestCode) }
        assertTrue(alarmSet(row.requestCode))
        assertEquals(0, runBlocking { db.appointmentQueueDao.getByRequestCode(row.requestCode) }!!.takenOrNot)
        // the dose is not yet due, so no status label ("Taken") is shown for it
        assertEquals(View.INVISIBLE, rows.getChildAt(0).findViewById<View>(R.id.tvStatus).visibility)
    }

    @Test
    fun homeTilesOpenTheirScreensAndBannerPastFreeLimit() {
        val main = AppStart.launch()
        settle()
        val tiles = mapOf(R.id.doctorsButton to DoctorsActivity::class.java, R.id.historyButton to HistoryScreen::class.java,
            R.id.upgradeButton to UpgradeScreen::class.java, R.id.appointmentsButton to AppointmentDetailsScreen::class.java)
        // Each click's intent is taken off the queue by nextStartedActivity, so the next pass sees
        // only its own start.
        for ((id, screen) in tiles) {
            main.findViewById<View>(id).performClick()
            settle { shadowOf(main).peekNextStartedActivity() != null }
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        // The banner stays hidden while no medications are stored.
        assertEquals(View.GONE, main.findViewById<View>(R.id.upgradeBanner).visibility)
        // Three medications ending far in the future are written straight to the database,
        // bypassing the detail screen.
        runBlocking { repeat(3) { db.userInformationDao.insertMedication(medication("M$it", Long.MAX_VALUE / 2)) } }
        main.findViewById<View>(R.id.medicationsButton).performClick()
        settle { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(MedicationListScreen::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // A fresh home instance shows the banner once three medications are stored.
        val again = AppStart.launch()
        settle { again.findViewById<View>(R.id.upgradeBanner).visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.upgradeBanner).visibility)
    }

    /**
     * Only the name and the end time vary; all other fields are fixed, with an empty
     * multiple_timings list.
     */
    private fun medication(name: String, end: Long) = Medication(name, "1", -1, 1f, 2, 0L, 0L, "", 0L, end, 2,
        "{\"multiple_timings\":[]}", "0,0", 1, "tablet", null)

    @Test
    fun listShowsCurrentAndFinishedAndGatesTheThirdOnFreeTier() {
        // The end lies one day (86,400,000 ms) in the past, so this medication counts as finished.
        runBlocking { db.userInformationDao.insertMedication(medication("Finished", System.currentTimeMillis() - 86_400_000)) }
        val main = AppStart.launch()
        settle()
        main.findViewById<View>(R.id.medicationsButton).performClick()
        val old = next(main, MedicationListScreen::class.java)
        settle { old.binding.navigationRow.rvOld.adapter != null }
        // With only a finished medication, the upcoming section is hidden.
        assertEquals(View.GONE, old.binding.navigationRow.llUpcomingMedication.visibility)
        old.binding.actionButton.performClick()
        val detail = next(old, MedicationDetailScreen::class.java)
        fillAndSave(detail, "Ibuprofen")
        val list = next(detail, MedicationListScreen::class.java)
        settle { list.binding.navigationRow.rvOld.adapter != null }
        assertTrue(AppStart.visibleTexts(list.binding.root).containsAll(listOf("Ibuprofen", "Finished")))
        // One current (Ibuprofen) and one finished row, each in its own list.
        assertEquals(1, list.binding.navigationRow.rvUpcoming.adapter!!.itemCount)
        assertEquals(1, list.binding.navigationRow.rvOld.adapter!!.itemCount)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        // Two medications are stored on the free tier, so adding a third opens UpgradeScreen
        // rather than the detail screen.
        list.binding.actionButton.performClick()
        next(list, UpgradeScreen::class.java)

        (app as MyApplication).prefs_!!.putBoolean("is_lifetime_purchase_available", true)
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        list.binding.actionButton.performClick()
        next(list, MedicationDetailScreen::class.java)
    }

    @Test
    fun emptyListAndEachMissingFieldShowsItsErrorAndSavesNothing() {
        // Built directly on an empty database, so the empty-state view is expected.
        val list = Robolectric.buildActivity(MedicationListScreen::class.java).setup().get()
        settle { list.binding.navigationRow.svEmptyScreen.visibility == View.VISIBLE }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        list.binding.actionButton.performClick()
        val s = next(list, MedicationDetailScreen::class.java)
        // Each Save shows the error of the first missing or invalid field, in this order: name,
        // dosage (0.2 is refused, 1 passes), frequency, weekdays, dose time, duration.
        s.binding.btnSave.performClick()
        assertEquals(View.VISIBLE, s.binding.tvMedicineNameError.visibility)
        s.binding.actvMedicineName.setText("Losartan")
        s.binding.etDosage.setText("0.2")
        s.binding.btnSave.performClick()
        assertEquals(View.VISIBLE, s.binding.tvDosageError.visibility)
        s.binding.etDosage.setText("1")
        s.binding.btnSave.performClick()
        assertEquals(View.VISIBLE, s.binding.tvFrequencyError.visibility)
        // Row 2 (weekly) requires at least one weekday before its timing is checked.
        s.binding.tvFrequency.performClick(); pickSheetItem(2)
        s.binding.btnSave.performClick()
        assertEquals(View.VISIBLE, s.binding.tvWeekDaysError.visibility)
        s.binding.ctvMonday.performClick()
        s.binding.btnSave.performClick()
        assertEquals(View.VISIBLE, s.binding.tvTimingError.visibility)
        s.binding.tvFirstTiming.performClick(); pickTime(s, 9, 0)
        s.binding.btnSave.performClick()
        assertEquals(View.VISIBLE, s.binding.tvDurationError.visibility)
        settle()
        // None of the failed saves wrote a medication or started the list screen.
        assertEquals(0, runBlocking { db.userInformationDao.getMedicationCount() })
        assertNull(shadowOf(s).nextStartedActivity)
    }

    @Test
    fun weeklyWithTwoDoseTimesSetsAnAlarmPerDayAndTime() {
        val s = Robolectric.buildActivity(MedicationDetailScreen::class.java).setup().get()
        s.binding.actvMedicineName.setText("Metformin")
        s.binding.etDosage.setText("2")
        s.binding.tvFrequency.performClick(); pickSheetItem(2)
        // Weekly on Monday and Thursday. These are Calendar.MONDAY = 2 and Calendar.THURSDAY = 5,
        // the values expected in week_data below.
        s.binding.ctvMonday.performClick(); s.binding.ctvThursday.performClick()
        s.binding.tvFirstTiming.performClick(); pickTime(s, 8, 0)
        // Adding a timing slot and leaving it empty blocks Save with the timing error.
        s.binding.btnAddTiming.performClick()
        s.binding.btnSave.performClick()
        assertEquals(View.VISIBLE, s.binding.tvTimingError.visibility)
        // onTimingClick(0) is called directly and its picker set to 20:00, after which the timing
        // error no longer blocks saving.
        s.onTimingClick(0); pickTime(s, 20, 0)
        s.binding.tvDuration.performClick(); pickSheetItem(0)
        s.binding.btnSave.performClick()
        next(s, MedicationListScreen::class.java)
        val saved = runBlocking { db.userInformationDao.getAllMedications() }.single()
        // Weekly is stored as interval type 4, with intervalValues starting with the chosen
        // weekdays.
        assertEquals(4, saved.medicineIntervalType)
        assertTrue(saved.intervalValues!!.startsWith("{\"week_data\":[2,5]}"))
        assertEquals(2, org.json.JSONObject(saved.timingsArray!!).getJSONArray("multiple_timings").length())
        // Two days times two dose times gives 4 scheduled alarms.
        assertEquals(4, shadowOf(s.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)

        // Reopening with extras_medicine_id loads the saved weekdays back. Saving unchanged still
        // leaves 4 alarms and identical intervalValues.
        val edit = Robolectric.buildActivity(MedicationDetailScreen::class.java,
            Intent(app, MedicationDetailScreen::class.java).putExtra("extras_medicine_id", saved.id)).setup().get()
        settle { edit.binding.ctvThursday.isChecked }
        assertTrue(edit.binding.ctvMonday.isChecked && edit.binding.ctvThursday.isChecked)
        edit.binding.btnSave.performClick()
        next(edit, MedicationListScreen::class.java)
        settle { shadowOf(edit.getSystemService(AlarmManager::class.java)).scheduledAlarms.size == 4 }
        assertEquals(4, shadowOf(edit.getSystemService(AlarmManager::class.java)).scheduledAlarms.size)
        assertEquals(saved.intervalValues, runBlocking { db.userInformationDao.getAllMedications() }.single().intervalValues)
    }

    @Test
    fun everyXDaysForNDaysNeedsAtLeastOneInterval() {
        val s = Robolectric.buildActivity(MedicationDetailScreen::class.java).setup().get()
        s.binding.actvMedicineName.setText("Amlodipine")
        s.binding.etDosage.setText("1")
        // Row 1 opens a number-picker dialog for the interval: here every 3 days.
        s.binding.tvFrequency.performClick(); pickSheetItem(1)
        var dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.NumberPicker>(R.id.number_picker).value = 3
        dialog.findViewById<View>(R.id.bt_interval_ok).performClick()
        s.binding.tvFirstTiming.performClick(); pickTime(s, 9, 30)
        // Row 2 opens a day-count dialog. 2 days is refused with an error because it is shorter
        // than the 3-day interval; 6 days is accepted.
        s.binding.tvDuration.performClick(); pickSheetItem(2)
        dialog = ShadowDialog.getLatestDialog()
        val days = dialog.findViewById<android.widget.EditText>(R.id.et_number_of_days_dialog)
        days.setText("2")
        dialog.findViewById<View>(R.id.bt_add_days_ok).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.tv_duration_days_error_dialog).visibility)
        days.setText("6")
        dialog.findViewById<View>(R.id.bt_add_days_ok).performClick()
        s.binding.btnSave.performClick()
        next(s, MedicationListScreen::class.java)
        val saved = runBlocking { db.userInformationDao.getAllMedications() }.single()
        // Interval type, duration type and everyXDays all read 3, and intervalValues is "3,6":
        // interval 3, course of 6 days.
        assertEquals(listOf(3, 3, 3), listOf(saved.medicineIntervalType, saved.medicineDurationType, saved.everyXDays))
        assertEquals("3,6", saved.intervalValues)
        assertTrue(shadowOf(s.getSystemService(AlarmManager::class.java)).scheduledAlarms.isNotEmpty())
    }

    /** A course of 10 days keeps its length when its start is moved on the edit screen. */
    @Test
    fun movedStartDateMovesTheEndOfADayCount() {
        // Stores a 10-day course (end = start + 10 × 86,400,000 ms) whose single dose time is a
        // few minutes from now.
        val start = soon().timeInMillis
        val id = runBlocking { db.userInformationDao.insertMedication(Medication("Amoxicillin", "1", -1, 1f, 2, start, start, "", start,
            start + 10 * 86_400_000L, 3, "{\"multiple_timings\":[$start]}", "0,10", 1, "tablet", null)) }.toInt()
        val edit = Robolectric.buildActivity(MedicationDetailScreen::class.java,
            Intent(app, MedicationDetailScreen::class.java).putExtra("extras_medicine_id", id)).setup().get()
        settle { edit.binding.actvMedicineName.text.toString() == "Amoxicillin" }
        edit.binding.tvStartDate.performClick(); settle()
        val picker = (edit.supportFragmentManager.findFragmentByTag("date_picker") as androidx.fragment.app.DialogFragment).requireDialog().window!!.decorView
        // The header toggle switches the material date picker to text entry, so a date can be
        // typed in dd/MM/yyyy instead of tapped.
        picker.findViewById<View>(com.google.android.material.R.id.mtrl_picker_header_toggle).performClick(); settle()
        picker.findViewById<com.google.android.material.textfield.TextInputLayout>(com.google.android.material.R.id.mtrl_picker_text_input_date)
            .editText!!.setText(java.text.SimpleDateFormat("dd/MM/yyyy").format(start + 5 * 86_400_000L))
        picker.findViewById<View>(com.google.android.material.R.id.confirm_button).performClick(); settle()
        edit.binding.btnSave.performClick()
        settle { edit.isFinishing }
        val saved = runBlocking { db.userInformationDao.getAllMedications() }.single()
        // Compared as formatted dates, since the typed entry carries only the day and not start's
        // time of day.
        assertEquals(TimeFormatter.formatDate(start + 5 * 86_400_000L, app), TimeFormatter.formatDate(saved.medicineStartDate, app))
        // The end moved with the start by the same 10 days.
        assertEquals(saved.medicineStartDate + 10 * 86_400_000L, saved.medicineEndDate)
    }

    @Test
    fun editSetsAlarmsAgainAndDeleteCancelsThem() {
        val list = addFromHome("Omeprazole")
        settle { list.binding.navigationRow.rvUpcoming.childCount == 1 }
        // The request code of today's only row, used to follow its alarm through edit and delete.
        val code = runBlocking { db.appointmentQueueDao.getAll() }.single().todaysMedicine.requestCode
        list.binding.navigationRow.rvUpcoming.getChildAt(0).performClick()
        val edit = next(list, MedicationDetailScreen::class.java)
        settle { edit.binding.actvMedicineName.text.toString() == "Omeprazole" }
        edit.binding.etDosage.setText("2")
        edit.binding.btnSave.performClick()
        settle { runBlocking { db.userInformationDao.getAllMedications() }.single().medicineDosageCount == 2f }
        assertEquals(2f, runBlocking { db.userInformationDao.getAllMedications() }.single().medicineDosageCount)
        // After editing, the alarm for the same request code exists again and the edit screen has
        // finished.
        settle { alarmSet(code) && edit.isFinishing }
        assertTrue(alarmSet(code))

        // Reuses the intent the edit screen started, pointed back at the detail screen with id 1,
        // the only medication on the fresh database.
        val again = Robolectric.buildActivity(MedicationDetailScreen::class.java, shadowOf(edit).nextStartedActivity
            .setClass(app, MedicationDetailScreen::class.java).putExtra("extras_medicine_id", 1)).setup().get()
        again.binding.btnDelete.performClick()
        // Delete asks first. Its positive button, labelled yes, confirms it, after which the
        // medication and its alarm are both gone.
        val confirm = (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.yes), confirm.text.toString())
        confirm.performClick()
        settle { runBlocking { db.userInformationDao.getMedicationCount() } == 0 && !alarmSet(code) }
        assertEquals(0, runBlocking { db.userInformationDao.getMedicationCount() })
        assertTrue(!alarmSet(code))
    }

    /** Deleting one of two medications from the list takes its alarm and today's rows; boot and rollover then arm only the other. */
    @Test
    fun deleteFromTheListRemovesTheMedicationAndItsAlarm() {
        val aspirin = addFromHome("Aspirin")
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        aspirin.binding.actionButton.performClick()
        val detail = next(aspirin, MedicationDetailScreen::class.java)
        fillAndSave(detail, "Metformin")
        val first = next(detail, MedicationListScreen::class.java)
        settle { first.binding.navigationRow.rvUpcoming.childCount == 2 }
        val rows = runBlocking { db.appointmentQueueDao.getAll() }.map { it.todaysMedicine }
        // On a fresh database Aspirin is medication 1 and Metformin medication 2. Their request
        // codes tell the removed alarm from the kept one.
        val (code, kept) = rows.single { it.medicationId == 2 }.requestCode to rows.single { it.medicationId == 1 }.requestCode
        val list = first.binding.navigationRow.rvUpcoming
        // The row is found by its visible text, since list order is not relied on.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.single { AppStart.visibleTexts(it).contains("Metformin") }
        row.findViewById<View>(R.id.deleteButton).performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        settle { runBlocking { db.userInformationDao.getMedicationCount() } == 1 && !alarmSet(code) }
        assertTrue(!alarmSet(code) && alarmSet(kept))
        val home = AppStart.launch().findViewById<RecyclerView>(R.id.medicationsRecyclerView)
        settle { home.childCount == 1 }
        // Only the two medication names are compared, ignoring any other text on the home screen.
        assertEquals(listOf("Aspirin"), AppStart.visibleTexts(home).filter { it == "Aspirin" || it == "Metformin" })

        val work = androidx.work.WorkManager.getInstance(app)
        // Returns the state of the single unique work of that name, or null when none was
        // enqueued.
        val ran = { name: String -> work.getWorkInfosForUniqueWork(name).get().singleOrNull()?.state }
        // Collects the my_medicine_id extra of each pending alarm aimed at the dose receiver.
        val doses = { BackgroundHost.alarms().map { shadowOf(it.operation).savedIntent }
            .filter { it.component?.className == MyMedicineBroadcastReceiver::class.java.name }.map { it.getIntExtra("my_medicine_id", 0) } }
        // Two triggers are checked in turn: the daily rollover broadcast runs
        // updateMedicineDataWorker, and boot runs restoreMedicineWorker.
        for ((broadcast, name) in listOf(Intent(app, selnerex.com.selnerex.receivers.MyTodayMedicineBroadcastReceiver::class.java) to
                "updateMedicineDataWorker", Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName) to "restoreMedicineWorker")) {
            app.sendBroadcast(broadcast)
            settle { ran(name)?.isFinished == true }
            // The rollover arms today's doses again 30 s after its work ends
            BackgroundHost.await(doses, 40) { it.isNotEmpty() }
            assertEquals(androidx.work.WorkInfo.State.SUCCEEDED, ran(name))
            // A set is compared, so repeated alarms for Aspirin still pass; only medication 1 may
            // be armed.
            assertEquals(setOf(1), doses().toSet())
        }
    }

    /** Un-ticking a dose on Home sets its alarm for its own medication: rows 1, 2 are Aspirin's, row 3 is medication 2's. */
    @Test
    fun untickedDoseRingsForItsOwnMedication() {
        val now = System.currentTimeMillis()
        val at = now + 60_000
        runBlocking {
            val ids = listOf("Aspirin", "Ibuprofen").map { db.userInformationDao.insertMedication(medication(it, now + 86_400_000)).toInt() }
            // Three rows for today with request codes 2001, 2002 and 2003 and times one
            // millisecond apart. Rows 2001 and 2002 belong to Aspirin, row 2003 to Ibuprofen.
            listOf(ids[0], ids[0], ids[1]).forEachIndexed { i, id ->
                db.appointmentQueueDao.insert(TodaysMedicine(id, at, at + i, 2001 + i, now + 86_400_000, 0)) }
        }
        val home = AppStart.launch()
        val rows = home.findViewById<RecyclerView>(R.id.medicationsRecyclerView)
        settle { rows.adapter?.itemCount == 3 }
        // Scrolling makes the recycler bind position 1, the row with request code 2002, so its
        // view holder can be reached.
        rows.scrollToPosition(1)
        settle { rows.findViewHolderForAdapterPosition(1) != null }
        val box = rows.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<CheckBox>(R.id.cbTaken)
        // Ticking and then un-ticking re-arms that row's alarm, the path under test.
        box.performClick()
        settle { runBlocking { db.appointmentQueueDao.getByRequestCode(2002)!!.takenOrNot == 1 } }
        box.performClick()
        val alarms = shadowOf(home.getSystemService(AlarmManager::class.java))
        settle { alarms.scheduledAlarms.any { shadowOf(it.operation).requestCode == 2002 } }
        // Firing the alarm posts a notification whose id equals the request code, 2002.
        alarms.fireAlarm(alarms.scheduledAlarms.single { shadowOf(it.operation).requestCode == 2002 })
        val nm = shadowOf(app.getSystemService(android.app.NotificationManager::class.java))
        settle { nm.getNotification(2002) != null }
        // The notification's remote view is inflated into a FrameLayout so its text can be read.
        val shown = nm.getNotification(2002).contentView.apply(app, android.widget.FrameLayout(app))
        // The name shown must be Aspirin, the medication of row 2002, not the second medication.
        assertTrue(shown.findViewById<android.widget.TextView>(2131362773).text.startsWith("Aspirin"))
    }

    @Test
    fun typingADrugNameShowsSuggestionsFromTheService() {
        val s = Robolectric.buildActivity(MedicationDetailScreen::class.java, Intent(app, MedicationDetailScreen::class.java)).setup().get()
        s.binding.actvMedicineName.setText("amox")
        settle { suggestions(s) == listOf("Amoxicillin") }
        assertEquals(listOf("Amoxicillin"), suggestions(s))
        s.binding.actvMedicineName.setText("ibu")
        settle { suggestions(s) == listOf("Ibuprofen") }
        assertEquals(listOf("Ibuprofen"), suggestions(s))
        // Choosing the first suggestion puts its name into the field.
        s.binding.actvMedicineName.onItemClickListener.onItemClick(null, null, 0, 0)
        assertEquals("Ibuprofen", s.binding.actvMedicineName.text.toString())
        // The pick searches again: the test ends once that search is done, so none of its work runs after it.
        settle { s.binding.progressSearch.visibility == View.GONE }
        assertEquals(View.GONE, s.binding.progressSearch.visibility)
    }

    private fun suggestions(s: MedicationDetailScreen): List<String> {
        // A null cursor (no search finished yet) counts as no suggestions. Column 1 of each row is
        // read as the name.
        val c = (s.binding.actvMedicineName.adapter as androidx.cursoradapter.widget.CursorAdapter).cursor ?: return emptyList()
        return (0 until c.count).map { c.moveToPosition(it); c.getString(1) }
    }

    private fun openAlarmScreen(row: app.medical.TodaysMedicine): MedicationAlarmTriggeredScreen {
        // The screen is started through ReminderUtils as an alarm would start it. It is then built
        // from the intent that reached the application.
        ReminderUtils.openMedicationAlarmScreen(app, row.medicationId, row.requestCode, false)
        val screen = Robolectric.buildActivity(MedicationAlarmTriggeredScreen::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val name = screen.findViewById<android.widget.TextView>(R.id.txtMedicineName)
        settle { name.text.isNotEmpty() }
        // Only valid for the snooze test, whose one medication is Atorvastatin.
        assertEquals("Atorvastatin", name.text.toString())
        return screen
    }

    @Test
    fun doseAlarmScreenTakenSkipAndSnooze() {
        addFromHome("Atorvastatin")
        val row = runBlocking { db.appointmentQueueDao.getAll() }.single().todaysMedicine
        val queued = { runBlocking { db.appointmentQueueDao.getByRequestCode(row.requestCode)!! } }
        // Done marks the dose taken (1) and Cancel marks it skipped (2). Each closes the screen.
        for ((button, state) in listOf(R.id.btnDone to 1, R.id.btnCancel to 2)) {
            val screen = openAlarmScreen(row)
            screen.findViewById<View>(button).performClick()
            settle { screen.isFinishing && queued().takenOrNot == state }
            assertEquals(state, queued().takenOrNot)
            assertTrue(screen.isFinishing)
        }
        (app as MyApplication).prefs_!!.putInt("snooze_time_in_seconds", 30)
        val screen = openAlarmScreen(row)
        assertEquals("Snooze 30 minutes", screen.findViewById<android.widget.TextView>(R.id.btnSnooze).text.toString())
        val before = System.currentTimeMillis()
        screen.findViewById<View>(R.id.btnSnooze).performClick()
        settle { screen.isFinishing && queued().snoozeStatus == 1 && alarmSet(row.requestCode) }
        assertEquals(1, queued().snoozeStatus)
        assertTrue(alarmSet(row.requestCode) && screen.isFinishing)
        val alarm = shadowOf(screen.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).requestCode == row.requestCode }
        // The trigger must fall between the time before the click plus 1,800,000 ms and the time
        // after it plus 1,800,000 ms.
        assertTrue(alarm.triggerAtTime in before + 30 * 60_000..System.currentTimeMillis() + 30 * 60_000)
    }
}
