/*
 * Tests the doctor screens in DoctorsActivity under Robolectric: the list, details, editor and
 * medication-link fragments, reached from Home, from MedicationDetailScreen or by a plain launch.
 * Each test seeds the Room database through its DAOs, builds the activity, clicks through the
 * views and then reads the database back, with every query run on Dispatchers.IO inside
 * runBlocking. Work that the screens post or delay is advanced by waitFor, which steps the main
 * looper clock forward in 20 ms slices until a condition holds. Results between activities are
 * passed by hand, and the Contacts provider, registered in one test, answers the contact picker's
 * queries.
 */
package app.doctor.edit

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.ContactsContract
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.medical.Appointment
import app.medical.Doctor
import app.medical.History
import app.medical.Medication
import country.CountryItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.activities.AppointmentDetailsScreen
import selnerex.com.selnerex.activities.DoctorsActivity
import selnerex.com.selnerex.activities.MedicationDetailScreen
import selnerex.com.selnerex.activities.UpgradeScreen
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/** The doctor screens as Home and the medication screen open them, and the rules they rest on. */
@RunWith(RobolectricTestRunner::class)
class DoctorsScreensTest {
    private val db get() = SelneRexRoomDB.getInstance(RuntimeEnvironment.getApplication())

    @After
    fun closeDatabase() = SelneRexRoomDB.resetDatabase()

    /**
     * Unlike a plain idle, idleFor moves the looper clock forward 20 ms per round, so delayed
     * tasks also come due. 500 rounds with a 20 ms sleep each wait about 10 s, and the failure
     * message names what never happened.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("never: $what")
    }

    /**
     * The default intent carries no extras, which is the plain-launch case; tests pass captured
     * intents to open the screen the way Home or the medication screen would.
     */
    private fun open(intent: Intent = Intent(RuntimeEnvironment.getApplication(), DoctorsActivity::class.java)) =
        Robolectric.buildActivity(DoctorsActivity::class.java, intent).setup().get()

    /**
     * Runs the query on Dispatchers.IO and blocks until it returns, so the caller gets the rows
     * synchronously.
     */
    private fun doctors() = runBlocking(Dispatchers.IO) { db.historyDao.getAllDoctorsSync() }

    /**
     * The default number shows the stored form: ISO code, a colon, then digits. Insert's row id is
     * returned as an Int so that it can be compared with doctorId.
     */
    private fun addDoctor(name: String, number: String = "US:2015550123", email: String = "", address: String = "") =
        runBlocking(Dispatchers.IO) { db.historyDao.insertDoctor(Doctor(0, name, number, email, "Cardiology", address)).toInt() }

    private fun rows(activity: DoctorsActivity): RecyclerView {
        // Waits until at least one row is laid out, so this helper can't be used on an empty list.
        val list = (activity.getCurrentFragment() as DoctorsFragment).binding.rvDoctors
        waitFor("doctor rows") { list.childCount > 0 }
        return list
    }

    /** Types a doctor into the editor as a user: country picked in the dropdown, then the fields. */
    private fun fill(editor: DoctorEditFragment, name: String, iso: String, phone: String, email: String = "") {
        // The country list fills in asynchronously, so the spinner may have no adapter yet; first
        // throws if no item has the ISO code.
        val spinner = editor.binding.countryDropdown.findViewById<Spinner>(R.id.countrySpinner)
        waitFor("countries") { spinner.adapter != null }
        spinner.setSelection((0 until spinner.adapter.count).first { (spinner.adapter.getItem(it) as CountryItem).isoCode == iso })
        // Idling lets the country selection take effect before the phone number is typed for that
        // country.
        shadowOf(Looper.getMainLooper()).idle()
        editor.binding.etDoctorsName.setText(name)
        editor.binding.etDoctorsPhoneNumber.setText(phone)
        editor.binding.etDoctorsEmail.setText(email)
    }

    @Test
    fun doctorsFromHome_emptyListOpensEditor_saveLists_thirdAddAsksUpgrade() {
        val main = AppStart.launch()
        // With no doctors stored, the screen opens straight into the editor instead of the list.
        main.findViewById<View>(R.id.doctorsButton).performClick()
        val activity = open(shadowOf(main).nextStartedActivity)
        waitFor("editor") { activity.getCurrentFragment() is DoctorEditFragment }
        fill(activity.getCurrentFragment() as DoctorEditFragment, "Ann  Lee", "GB", "0121 234 5678", "ann@clinic.org")
        activity.binding.btnSave.performClick()
        waitFor("list") { activity.getCurrentFragment() is DoctorsFragment }
        // "Ann  Lee" was typed with two spaces and "0121 234 5678" with spaces under GB; the row
        // must hold "Ann Lee" and "GB:01212345678", the ISO code, a colon and the bare digits.
        val saved = doctors().single()
        assertEquals(listOf("Ann Lee", "GB:01212345678", "ann@clinic.org"), listOf(saved.doctorName, saved.doctorNumber, saved.doctorEmail))
        assertTrue(AppStart.visibleTexts(rows(activity)).contains("Ann Lee"))

        activity.binding.btnAdd.performClick()
        waitFor("second editor") { activity.getCurrentFragment() is DoctorEditFragment }
        fill(activity.getCurrentFragment() as DoctorEditFragment, "Bo Chan", "US", "201 555 0123")
        activity.binding.btnSave.performClick()
        waitFor("two doctors") { activity.getCurrentFragment() is DoctorsFragment && doctors().size == 2 }

        // With two doctors saved, a third add opens UpgradeScreen instead of the editor.
        activity.binding.btnAdd.performClick()
        waitFor("upgrade") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(UpgradeScreen::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun doctorDetails_showsFieldsTabsAndIntents_booksAndLinksMedications() {
        val id = addDoctor("Ann Lee", email = "ann@clinic.org", address = "1 High St")
        val now = System.currentTimeMillis()
        // The appointment is a day ahead and linked by id, and the history row is a day back with
        // the note Check-up. The medication has no doctor yet, so the link screen has to set it.
        runBlocking(Dispatchers.IO) {
            db.appointmentDao.insertAppointmentEntity(Appointment("Ann Lee", "US:2015550123", now + 86_400_000, "15", "", now + 86_400_000, 0, 0, "", "1,1", 0L, id))
            db.medicationDao.insertHistory(History(0, "Ann Lee", 2, now - 86_400_000, now - 86_400_000, 0f, 0, 1, "Check-up", "", "", 0L))
            db.userInformationDao.insertMedication(Medication("Aspirin", "pill", 0, 1f, 1, now, now, "", now, now + 9 * 86_400_000L, 1, "[]", "", 0, "mg", null))
        }
        val activity = open()
        rows(activity).getChildAt(0).performClick()
        waitFor("details") { activity.getCurrentFragment() is DoctorDetailsFragment }
        val details = (activity.getCurrentFragment() as DoctorDetailsFragment).binding
        assertEquals(listOf("Ann Lee", "2015550123", "ann@clinic.org", "Cardiology", "1 High St"),
            listOf(details.tvDoctorName, details.tvDoctorNumber, details.tvDoctorEmail, details.tvDoctorSpeciality, details.tvDoctorAddress).map { it.text.toString() })

        // The number is shown without its country tag, but it dials as tel:+12015550123, with the
        // US calling code 1 put in front; the address goes out URL-encoded in a geo query.
        details.tvDoctorNumber.performClick()
        assertEquals("tel:+12015550123", shadowOf(activity).nextStartedActivity.dataString)
        details.tvDoctorEmail.performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
        details.tvDoctorAddress.performClick()
        assertEquals("geo:0,0?q=1%20High%20St", shadowOf(activity).nextStartedActivity.dataString)

        // The first pager tab lists both the upcoming appointment, shown by doctor name, and the
        // past history entry.
        waitFor("appointments tab") { AppStart.visibleTexts(details.pager).containsAll(listOf("Ann Lee", "Check-up")) }
        details.btnBook.performClick()
        waitFor("booking") { shadowOf(activity).peekNextStartedActivity() != null }
        val booking = shadowOf(activity).nextStartedActivity
        assertEquals(AppointmentDetailsScreen::class.java.name, booking.component!!.className)
        assertEquals("Ann Lee", booking.getStringExtra("doctor_name"))

        // Page 1 holds the prescriptions tab; its fragment is a child of the details fragment and
        // exists only once the pager has created it.
        details.pager.currentItem = 1
        waitFor("prescriptions tab") { activity.getCurrentFragment()!!.childFragmentManager.fragments.any { it is MedicationsFragment && it.view != null } }
        val tab = activity.getCurrentFragment()!!.childFragmentManager.fragments.first { it is MedicationsFragment }
        tab.requireView().findViewById<View>(R.id.btnViewDoctor).performClick()
        waitFor("link screen") { activity.getCurrentFragment() is DoctorMedicationsFragment }
        val link = activity.getCurrentFragment()!!.requireView().findViewById<RecyclerView>(R.id.rvDoctorMedications)
        waitFor("medications") { link.childCount == 1 }
        // Ticking the only medication and saving sets its doctorId to this doctor, then returns to
        // details, which must list it.
        link.getChildAt(0).findViewById<CheckBox>(R.id.select_item_checkbox).performClick()
        activity.binding.btnSave.performClick()
        waitFor("linked") { medications().single().doctorId == id }
        waitFor("prescription shown") {
            activity.getCurrentFragment() is DoctorDetailsFragment && AppStart.visibleTexts(activity.window.decorView).contains("Aspirin")
        }
    }

    private fun editor(activity: DoctorsActivity): DoctorEditFragment {
        waitFor("editor") { activity.getCurrentFragment() is DoctorEditFragment }
        return activity.getCurrentFragment() as DoctorEditFragment
    }

    private fun medications() = runBlocking(Dispatchers.IO) { db.userInformationDao.getAllMedicationsSync() }

    private fun addMedication(doctorId: Int?) = runBlocking(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        // A one-day medication owned by doctorId, or by no doctor when it is null.
        db.userInformationDao.insertMedication(Medication("Aspirin", "pill", 0, 1f, 1, now, now, "", now, now + 86_400_000L, 1, "[]", "", 0, "mg", doctorId))
    }

    /** A number typed with the calling code that Australia shares with two territories loses the code and stays Australian. */
    @Test
    fun editor_sharedCallingCodeIsTakenOffForTheChosenCountry() {
        val form = editor(open())
        fill(form, "Ann Lee", "AU", "+61 412 345 678")
        waitFor("code taken off") { !form.binding.etDoctorsPhoneNumber.text.toString().startsWith("+") }
        assertEquals("AU", (form.binding.countryDropdown.findViewById<Spinner>(R.id.countrySpinner).selectedItem as CountryItem).isoCode)
    }

    @Test
    fun editor_wrongFieldsShowTheirErrors_contactIconAsksPermissionThenPicks_backAsksBeforeLeaving() {
        val activity = open()
        val form = editor(activity).binding
        // Each save fails on one field at a time: an empty name, a US number that is too short,
        // then an e-mail with nothing after @. fill rewrites every field on each pass, and the
        // database stays empty throughout.
        activity.binding.btnSave.performClick()
        waitFor("name error") { form.tvNameError.visibility == View.VISIBLE }
        fill(editor(activity), "Ann Lee", "US", "201 555")
        activity.binding.btnSave.performClick()
        waitFor("phone error") { form.tvPhoneError.visibility == View.VISIBLE }
        fill(editor(activity), "Ann Lee", "US", "201 555 0123", "ann@")
        activity.binding.btnSave.performClick()
        waitFor("email error") { form.tvEmailError.visibility == View.VISIBLE }
        assertTrue(doctors().isEmpty())

        // The end icon of the name field starts the contact flow, which first asks for
        // READ_CONTACTS.
        form.tilDoctorsName.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Robolectric doesn't deliver the answer, so the grant is applied and the result is passed
        // to the activity with request code 1001.
        activity.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.READ_CONTACTS), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The provider is registered before the result arrives, so the fragment's contact queries
        // reach Contacts, where contact id 2 is Cy Diaz.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2)))
        // The provider's "Cy  Diaz" has two spaces, so the single space expected here shows the
        // name is tidied when it is filled in.
        assertEquals(listOf("Cy Diaz", "cy@clinic.org"), listOf(form.etDoctorsName, form.etDoctorsEmail).map { it.text.toString() })
        // Only the last ten digits are compared, so any calling-code prefix or formatting is
        // ignored: +1 201-555-0199 gives the digits 12015550199, which end in 2015550199.
        assertEquals("2015550199", form.etDoctorsPhoneNumber.text.toString().filter { it.isDigit() }.takeLast(10))

        // Leaving with unsaved fields shows a confirmation; its negative button leaves without
        // saving.
        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("left unsaved") { activity.isFinishing }
    }

    @Test
    fun addedFromMedicationScreen_returnsIdAndNameToIt() {
        val app = RuntimeEnvironment.getApplication()
        val medication = Robolectric.buildActivity(MedicationDetailScreen::class.java, Intent(app, MedicationDetailScreen::class.java)).setup().get()
        val doctorField = medication.findViewById<TextView>(R.id.tvDoctor)
        // Tapping the doctor field opens a dialog whose add button starts DoctorsActivity for a
        // result, and that captured intent is used to build it.
        doctorField.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_add_doctor).performClick()
        val request = shadowOf(medication).nextStartedActivityForResult.intent
        val activity = open(request)
        fill(editor(activity), "Bo Chan", "US", "201 555 0123")
        activity.binding.btnSave.performClick()
        waitFor("closed") { activity.isFinishing }
        // Robolectric doesn't route results between activities, so the finished activity's code
        // and intent are handed back to the medication screen by hand.
        shadowOf(medication).receiveResult(request, shadowOf(activity).resultCode, shadowOf(activity).resultIntent)
        waitFor("doctor shown") { doctorField.text.toString() == "Bo Chan" }
        // -1 is only the fallback for when doctor_id is absent.
        assertEquals(doctors().single().doctorId, shadowOf(activity).resultIntent.getIntExtra("doctor_id", -1))
    }

    /** A quick second tap on save adds the doctor once and still hands its id back. */
    @Test
    fun saveTappedTwice_addsOneDoctorAndReturnsItsId() {
        val app = RuntimeEnvironment.getApplication()
        val medication = Robolectric.buildActivity(MedicationDetailScreen::class.java, Intent(app, MedicationDetailScreen::class.java)).setup().get()
        medication.findViewById<View>(R.id.tvDoctor).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_add_doctor).performClick()
        val activity = open(shadowOf(medication).nextStartedActivityForResult.intent)
        fill(editor(activity), "Bo Chan", "US", "201 555 0123")
        // Both taps happen before the looper is idled, so the second one lands while the first
        // save is still pending; one row and the returned id are still expected.
        activity.binding.btnSave.performClick()
        activity.binding.btnSave.performClick()
        waitFor("closed") { activity.isFinishing }
        assertEquals(doctors().single().doctorId, shadowOf(activity).resultIntent.getIntExtra("doctor_id", -1))
    }

    @Test
    fun edit_prefillsAndUpdatesDoctorAndItsAppointments() {
        // The appointment copies the doctor's name and is linked by id, so renaming the doctor
        // must rewrite the appointment too.
        val id = addDoctor("Ann Lee", "GB:01212345678")
        runBlocking(Dispatchers.IO) {
            db.appointmentDao.insertAppointmentEntity(Appointment("Ann Lee", "GB:01212345678", 0L, "15", "", 0L, 0, 0, "", "1,1", 0L, id))
        }
        val activity = open()
        rows(activity).getChildAt(0).findViewById<View>(R.id.btnEdit).performClick()
        val form = editor(activity).binding
        // The editor fills in asynchronously, and comparing only the digits skips whatever
        // formatting the field adds; the stored number must still be GB:01212345678 after the
        // rename.
        waitFor("prefilled") { form.etDoctorsPhoneNumber.text.toString().filter { it.isDigit() } == "01212345678" }
        assertEquals("Ann Lee", form.etDoctorsName.text.toString())
        form.etDoctorsName.setText("Ann Lee-Smith")
        activity.binding.btnSave.performClick()
        waitFor("list") { activity.getCurrentFragment() is DoctorsFragment }
        assertEquals("Ann Lee-Smith" to "GB:01212345678", doctors().single().let { it.doctorName to it.doctorNumber })
        assertEquals("Ann Lee-Smith", runBlocking(Dispatchers.IO) { db.appointmentDao.getAllAppointments() }.single().doctorName)
    }

    /**
     * Opens the delete prompt for a row and answers it with the given dialog button.
     */
    private fun answerDelete(activity: DoctorsActivity, row: Int, button: Int) {
        rows(activity).getChildAt(row).findViewById<View>(R.id.btnDelete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
    }

    @Test
    fun delete_asksFirst_unlinksMedications_lastOneClosesScreen() {
        val id = addDoctor("Ann Lee")
        addDoctor("Bo Chan")
        addMedication(id)
        val activity = open()
        // Cancelling first leaves both doctors. Confirming then deletes row 0, Ann Lee, and must
        // clear doctorId on the medication linked to her.
        answerDelete(activity, 0, DialogInterface.BUTTON_NEGATIVE)
        answerDelete(activity, 0, DialogInterface.BUTTON_POSITIVE)
        waitFor("deleted") { doctors().map { it.doctorName } == listOf("Bo Chan") }
        waitFor("unlinked") { medications().single().doctorId == null }
        waitFor("one row") { rows(activity).childCount == 1 }
        // The screen stays open while a doctor remains; deleting the last one closes it.
        assertTrue(!activity.isFinishing)
        answerDelete(activity, 0, DialogInterface.BUTTON_POSITIVE)
        waitFor("closed") { activity.isFinishing && doctors().isEmpty() }
    }

    @Test
    fun freeTier_doctorPastTheFirstTwoOpensUpgradeUnlessBought() {
        // In the free tier only the first two rows open, and the third leads to UpgradeScreen.
        listOf("Ann Lee", "Bo Chan", "Cy Diaz").forEach { addDoctor(it) }
        val activity = open()
        waitFor("three rows") { rows(activity).childCount == 3 }
        rows(activity).getChildAt(2).performClick()
        waitFor("upgrade") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(UpgradeScreen::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        rows(activity).getChildAt(0).performClick()
        waitFor("details") { activity.getCurrentFragment() is DoctorDetailsFragment }

        (RuntimeEnvironment.getApplication() as MyApplication).prefs_!!.putBoolean("is_lifetime_purchase_available", true)
        // The purchase flag is set after the list was built, so the edit below only opens if the
        // flag is read at tap time.
        activity.onBackPressedDispatcher.onBackPressed()
        waitFor("list again") { activity.getCurrentFragment() is DoctorsFragment }
        rows(activity).getChildAt(2).findViewById<View>(R.id.btnEdit).performClick()
        assertEquals("Cy Diaz", editor(activity).binding.etDoctorsName.text.toString())
    }
}

/** The device's contacts as the picker's result is read: two people, each with a phone number and an e-mail. */
class Contacts : ContentProvider() {
    /**
     * Keyed by contact id as a string, which matches both the selection argument and the URI's
     * last path segment; contact 2's name has two spaces.
     */
    private val people = mapOf("1" to Triple("Bo Chan", "+1 201-555-0123", "bo@clinic.org"), "2" to Triple("Cy  Diaz", "+1 201-555-0199", "cy@clinic.org"))

    /**
     * Returns one row for the id taken from the first selection argument, or from the URI's last
     * segment when there is none. MatrixCursor.addRow needs as many values as there are projection
     * columns, so Phone and Email queries must ask for one column and contact queries for two (id,
     * name). An unknown id makes getValue throw.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val cursor = MatrixCursor(projection)
        val id = args?.firstOrNull() ?: uri.lastPathSegment!!
        val (name, phone, email) = people.getValue(id)
        cursor.addRow(when (uri) {
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI -> arrayOf(phone)
            ContactsContract.CommonDataKinds.Email.CONTENT_URI -> arrayOf(email)
            else -> arrayOf(id, name)
        })
        return cursor
    }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    /**
     * Only query is used by the picker flow; the write methods do nothing and report no rows
     * changed.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}
