/*
 * Exercises the backup settings screen under Robolectric, starting from MainActivity's navigation
 * drawer and clicking through sign-in, backup, restore and sign-out while a DriveStandIn runs for
 * each test and is stopped afterwards. The helpers put in place what the fragment reads before it
 * opens: network capabilities, the purchase flag and a doctor row, with the Google account
 * registered in launch. Robolectric's main looper only runs queued work when idled, so every wait
 * goes through waitUntil, which idles it and polls while background work moves on in real time.
 * The restore test then builds a new MainActivity from the captured restart intent to check the
 * re-armed reminders.
 */
package app.backup

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Dialog
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.recyclerview.widget.RecyclerView
import app.alarm.ReminderUtils
import app.medical.Appointment
import app.medical.Doctor
import app.medical.Medication
import app.medical.TodaysMedicine
import app.medical.MedicineReceiverIntentQueue
import com.google.android.material.navigation.NavigationView
import drive.DriveStandIn
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.BackgroundHost
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.MainActivity
import selnerex.com.selnerex.activities.UpgradeScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/** Drawer → Settings (backup), against the Drive stand-in and the sign-in stand-in. */
@RunWith(RobolectricTestRunner::class)
class BackupFragmentTest {
    /**
     * Kept as a var because fullDriveShowsStorageFull stops this instance and starts one with a
     * quota limit; stopDrive then stops whichever one is current.
     */
    private var drive = DriveStandIn.start()
    private lateinit var main: MainActivity

    @Before
    fun launch() {
        main = AppStart.launch() as MainActivity
        // The account added here is the one sign-in shows: the first test expects its name in
        // emailText.
        shadowOf(AccountManager.get(main)).addAccount(Account("ann@example.com", "com.google"))
        shadowOf(main.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun stopDrive() = drive.stop()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Each of up to 1000 rounds drains the main looper before checking, since posted UI work only
     * runs when idled, then sleeps 20 ms so background threads can progress; that is roughly 20 s
     * of sleeping before it throws.
     */
    private fun waitUntil(what: () -> Boolean) {
        repeat(1000) {
            idle()
            if (what()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    private fun dialogWith(id: Int, title: String? = null): Dialog {
        var found: Dialog? = null
        waitUntil {
            // getShownDialogs also holds dialogs already dismissed, so isShowing filters them out,
            // and lastOrNull takes the newest match. When a title is given, the dialog must have a
            // file_uploaded_title view, which tells the upload and restore results apart.
            found = ShadowDialog.getShownDialogs().lastOrNull { d ->
                d.isShowing && d.findViewById<View>(id) != null &&
                    (title == null || d.findViewById<TextView>(R.id.file_uploaded_title).text == title)
            }
            found != null
        }
        return found!!
    }

    /**
     * INTERNET is always added and VALIDATED only when yes, so offline means an active network
     * that is not validated rather than no network at all.
     */
    private fun online(yes: Boolean) {
        val cm = main.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        if (yes) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private val db get() = SelneRexRoomDB.getInstance(main)

    /** Opens the screen from the drawer; with [paid] and [online], signs in and waits for the quota. */
    private fun openBackup(paid: Boolean = true, online: Boolean = true, withData: Boolean = true): View {
        // Network state and the purchase flag are set before the drawer click so the fragment sees
        // them when it opens; the doctor row gives the database something to back up.
        online(online)
        if (paid) (main.application as MyApplication).prefs_!!.putBoolean("is_lifetime_purchase_available", true)
        if (withData) runBlocking { db.historyDao.insertDoctor(Doctor(0, "Dr Ada", "555", null, null, null)) }
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.menu_settings, 0)
        idle()
        val view = main.supportFragmentManager.findFragmentById(R.id.content_container)!!.requireView()
        view.findViewById<View>(R.id.signInButton).performClick()
        // Without the purchase or the connection, sign-in stops at the upgrade screen or a dialog,
        // so there is no quota to wait for.
        if (paid && online) waitUntil { view.findViewById<TextView>(R.id.totalSpaceText).text.isNotEmpty() }
        return view
    }

    private fun backUp(view: View): Dialog {
        view.findViewById<View>(R.id.backupButton).performClick()
        return dialogWith(R.id.file_uploaded_ok)
    }

    @Test
    fun signInBackUpListAndRestore() {
        val view = openBackup()
        assertEquals("ann@example.com", view.findViewById<TextView>(R.id.emailText).text.toString())
        assertEquals("15.0", view.findViewById<TextView>(R.id.totalSpaceText).text.toString())

        // Backed up: two daily medications with a dose later today (the first with yesterday's dose row) and an appointment.
        val at = System.currentTimeMillis() + 3_600_000
        val yesterday = ReminderUtils.getYesterdayTime(8, 0)
        runBlocking {
            // Both medications end 30 days after the first dose, at + 30 * 86_400_000L, where at
            // is one hour (3_600_000 ms) from now, so they are still active when the restore
            // re-arms them.
            for (name in listOf("Aspirin", "Ibuprofen")) db.userInformationDao.insertMedication(Medication(0, name, "1", 0, 1f, 2, 0, 0, "",
                yesterday, at + 30 * 86_400_000L, 2, "{\"multiple_timings\":[$at]}", "", 0, "mg", null))
            db.appointmentQueueDao.insert(TodaysMedicine(1, yesterday, yesterday, 1111, at + 30 * 86_400_000L, 0))
            db.appointmentDao.insertAppointmentEntity(Appointment(0, "Dr Lee", "+15551234567", at + 86_400_000, at + 86_400_000, "1", "", 0, 0, "", "1,1", 7L, null))
        }
        val uploaded = backUp(view)
        assertEquals(main.getString(R.string.file_uploaded_success_msg), uploaded.findViewById<TextView>(R.id.file_uploaded_title).text)
        uploaded.findViewById<View>(R.id.file_uploaded_ok).performClick()

        // After the backup: another doctor, a queued alarm and a notification, which the restore undoes.
        runBlocking {
            db.historyDao.insertDoctor(Doctor(0, "Dr Bo", "556", null, null, null))
            db.todaysMedicineDao.insertReminder(MedicineReceiverIntentQueue(7, "intent:#Intent;end"))
        }
        val notifications = main.getSystemService(NotificationManager::class.java)
        // Notification id 7 on channel x is posted only so that the empty list at the end shows
        // the restore cleared it.
        notifications.notify(7, NotificationCompat.Builder(main, "x").setSmallIcon(R.drawable.about_app_icon).build())

        view.findViewById<View>(R.id.restoreButton).performClick()
        val picker = dialogWith(R.id.btn_restore)
        // The list loads asynchronously; one item is expected because this test made a single
        // backup.
        waitUntil { picker.findViewById<RecyclerView>(R.id.backupList).adapter?.itemCount == 1 }
        picker.findViewById<View>(R.id.btn_restore).performClick()
        // Matching on the restored title keeps the earlier upload result dialog from being picked
        // if it is still in the shown list.
        dialogWith(R.id.file_uploaded_ok, main.getString(R.string.restored)).findViewById<View>(R.id.file_uploaded_ok).performClick()
        idle()

        assertTrue(main.isFinishing)
        val next = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        runBlocking {
            assertEquals(1, db.historyDao.getAllMedicationsList())
            assertEquals(0, db.todaysMedicineDao.getAllReminders().size)
        }
        assertEquals(0, shadowOf(notifications).allNotifications.size)

        // The restored reminders are armed again: today's doses on Home, their alarms and the appointment's, no missed-dose history.
        val alarms = { BackgroundHost.alarms().map { shadowOf(it.operation).requestCode }.toSet() }
        // containsAll lets other alarms exist, as long as these request codes are among the
        // pending ones.
        waitUntil { alarms().containsAll(listOf(1111, 1112, 1)) }
        // Robolectric records the started activity without launching it, so the test builds one
        // from that intent to see Home's list.
        val home = Robolectric.buildActivity(MainActivity::class.java, next).setup().get().findViewById<RecyclerView>(R.id.medicationsRecyclerView)
        waitUntil { home.adapter?.itemCount == 2 }
        runBlocking { assertEquals(0, db.medicationDao.getHistoryBetween(0, Long.MAX_VALUE).size) }
    }

    @Test
    fun signInNeedsPurchaseAndConnection() {
        // First pass: no purchase flag, so sign-in sends the user to UpgradeScreen. The second
        // pass sets the flag but goes offline, and the dialog's btn_upgradePro then opens the
        // wireless settings.
        openBackup(paid = false)
        assertEquals(UpgradeScreen::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        openBackup(online = false)
        dialogWith(R.id.btn_upgradePro).findViewById<View>(R.id.btn_upgradePro).performClick()
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main).nextStartedActivity.action)
    }

    @Test
    fun emptyDatabaseHasNothingToBackUpAndSignOutForgetsTheAccount() {
        val view = openBackup(withData = false)
        view.findViewById<View>(R.id.backupButton).performClick()
        val status = view.findViewById<TextView>(R.id.statusText)
        // The status line only becomes visible once the backup attempt ends, so it is read after
        // the wait.
        waitUntil { status.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.you_are_not_signed_in), status.text)

        view.findViewById<View>(R.id.signOutButton).performClick()
        idle()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.signInLayout).visibility)
        // The default "x" would come back if the key were missing, so the empty string shows that
        // sign-out wrote the key empty.
        assertEquals("", (main.application as MyApplication).prefs_!!.getString("user_email", "x"))
    }

    @Test
    fun fullDriveShowsStorageFull() {
        // The per-test instance is replaced by one with quotaLimit = 1000 before the screen opens,
        // so sign-in and the backup both run against the limited one.
        drive.stop()
        drive = DriveStandIn.start(quotaLimit = 1000)
        val view = openBackup()
        view.findViewById<View>(R.id.backupButton).performClick()
        val status = view.findViewById<TextView>(R.id.statusText)
        waitUntil { status.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.google_drive_backup_status_storage_full), status.text)
    }

    @Test
    fun restoreListShowsTheNewestFive() {
        val view = openBackup()
        // Six backups are made one after another, and the picker is expected to list five of them.
        repeat(6) {
            backUp(view).findViewById<View>(R.id.file_uploaded_ok).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5)) // the buttons come back after 4 s
        }
        view.findViewById<View>(R.id.restoreButton).performClick()
        val list = dialogWith(R.id.btn_restore).findViewById<RecyclerView>(R.id.backupList)
        waitUntil { list.adapter?.itemCount == 5 }
    }
}
