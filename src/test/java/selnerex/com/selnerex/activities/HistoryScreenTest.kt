/*
 * Drives the history screen end to end under Robolectric. Each test launches the app, may mark it
 * paid, and may seed three dated history rows. It then clicks through the date strip, filter, date
 * range, search, delete and report buttons. Helpers run the main looper until a condition holds,
 * find the newest showing dialog, confirm a day in the DATE_PICKER fragment, and take started
 * intents off the shadow activity's queue. Report tests build the started PDFViewer from that
 * intent and wait for its PDFView to have pages. They then read the newest PDF file's text with
 * iText to check its contents.
 */
package selnerex.com.selnerex.activities

import android.app.Activity
import android.app.Dialog
import android.app.Instrumentation
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.alarm.HistoryRepository
import app.alarm.TimeFormatter
import app.medical.Appointment
import app.medical.History
import app.medical.Medication
import app.medical.UserProfile
import com.github.barteksc.pdfviewer.PDFView
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfReader
import com.itextpdf.kernel.pdf.canvas.parser.PdfTextExtractor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import selnerex.com.selnerex.AppStart
import selnerex.com.selnerex.MyApplication
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The history screen from Home, its reports in PDFViewer, share and e-mail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h900dp")
class HistoryScreenTest {
    /**
     * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000. Seeded rows and picked dates are
     * whole-day offsets from noon.
     */
    private val day = 24 * 3600 * 1000L
    /**
     * Today at 12:00 local time, with the current seconds and milliseconds kept. Subtracting whole
     * days from mid-day stays on the intended calendar day even across a one-hour clock shift.
     */
    private val noon = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 12); set(Calendar.MINUTE, 0) }.timeInMillis
    private lateinit var main: Activity
    private lateinit var db: SelneRexRoomDB

    /**
     * Runs after each test, failed ones included, so every test gets a fresh database.
     */
    @After
    fun closeDatabase() = SelneRexRoomDB.resetDatabase()

    /**
     * Polls for up to 10 seconds. Each pass runs all queued main-looper tasks, checks the
     * condition, then sleeps 20 ms so background work can finish. On timeout it returns false
     * instead of failing, so only callers that assert its result enforce the condition.
     */
    private fun waitFor(what: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (what()) return true
            Thread.sleep(20)
        }
        return false
    }

    /**
     * Depth-first list of root and all its descendants, root first. A view that is not a ViewGroup
     * contributes only itself.
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /**
     * Joins every visible text with "|", so a single contains check searches the whole window.
     */
    private fun texts(a: Activity) = AppStart.visibleTexts(a.window.decorView).joinToString("|")

    /** Starts the app, stores history rows of three days (two medications, one appointment), opens History. */
    private fun openHistory(paid: Boolean = false, seed: Boolean = true): HistoryScreen {
        main = AppStart.launch()
        db = SelneRexRoomDB.getInstance(main)
        // Sets the premium flag in the app preferences. Without it, the report buttons lead to
        // UpgradeScreen instead (see freeTierReportsOpenUpgrade).
        if (paid) (main.application as MyApplication).prefs_!!.putBoolean("is_premium_monthly_available", true)
        if (seed) runBlocking {
            // For i = 0, 1, 2 the offset is 2, 1, 0 days, giving rows two days ago, yesterday and
            // today. The 2f and "mg" produce the "Aspirin, 2 mg" text checked later.
            listOf("Aspirin" to 1, "Dr Who" to 2, "Ibuprofen" to 1).forEachIndexed { i, (name, type) ->
                val t = noon - (2 - i) * day
                HistoryRepository.insertHistory(db, History(0, name, type, t, t, 2f, 0, 1, "note$i",
                    SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(t), "mg", 0L))
            }
        }
        // Robolectric only records the intent the Home tile starts. The screen is therefore built
        // by hand from that recorded intent.
        main.findViewById<View>(R.id.historyButton).performClick()
        val screen = Robolectric.buildActivity(HistoryScreen::class.java, started(main, HistoryScreen::class.java)).setup().get()
        // Waits for loading to finish: either the newest seeded name or the empty-state text
        // appears. The result is not asserted here.
        waitFor { texts(screen).contains(if (seed) "Ibuprofen" else "No history") }
        return screen
    }

    /**
     * Callers pass the current latest dialog, so an older dialog still showing is not mistaken for
     * the new one. On timeout this returns whatever dialog is latest, which may be the old one or
     * null.
     */
    private fun newDialog(before: Dialog?, action: () -> Unit): Dialog {
        action()
        waitFor { ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog()
    }

    /** Picks a day in the date picker the screen opened and confirms it. */
    private fun pickDate(a: FragmentActivity, millis: Long) {
        waitFor { a.supportFragmentManager.findFragmentByTag("DATE_PICKER") != null }
        val picker = a.supportFragmentManager.findFragmentByTag("DATE_PICKER") as DialogFragment
        // Converts millis into the value the calendar grid's adapter holds for that day, so the
        // cell can be found by equality.
        val target = TimeFormatter.toPickerSelection(millis)
        // If the dialog holds several GridViews, the first whose adapter contains the target is
        // used. first throws if none does.
        val grid = views(picker.dialog!!.window!!.decorView).filterIsInstance<GridView>()
            .first { g -> (0 until g.adapter.count).any { g.adapter.getItem(it) == target } }
        grid.performItemClick(null, (0 until grid.adapter.count).first { grid.adapter.getItem(it) == target }, 0)
        picker.dialog!!.findViewById<View>(R.id.confirm_button).performClick()
        // Removes the picker at once so a later pickDate cannot find this stale fragment under the
        // same tag.
        a.supportFragmentManager.beginTransaction().remove(picker).commitNow()
    }

    /** The next activity the app started that [match]es (other starts, e.g. permission requests, are passed over). */
    private fun started(a: Activity, match: (Intent) -> Boolean): Intent? {
        var found: Intent? = null
        // Drains the queue in start order until an intent matches. Non-matching intents taken off
        // on the way are dropped. Each poll retries, so later starts are seen; the result is null
        // after the 10-second timeout.
        waitFor { generateSequence { shadowOf(a).nextStartedActivity }.firstOrNull(match)?.also { found = it } != null }
        return found
    }

    /**
     * Matches on the component class name, so an implicit intent never matches.
     */
    private fun started(a: Activity, cls: Class<*>) = started(a) { it.component?.className == cls.name }

    /**
     * Extracts the text of pages 1 through numberOfPages and joins the pages with newlines. The
     * use block closes the document afterwards.
     */
    private fun pdfText(file: File) = PdfDocument(PdfReader(file)).use { doc ->
        (1..doc.numberOfPages).joinToString("\n") { PdfTextExtractor.getTextFromPage(doc.getPage(it)) }
    }

    private fun openPdf(from: Activity): Pair<PDFViewer, File> {
        val viewer = Robolectric.buildActivity(PDFViewer::class.java, started(from, PDFViewer::class.java)).setup().get()
        val pdfView = viewer.findViewById<PDFView>(R.id.pdfView)
        // PDF rendering is asynchronous, so this waits until the view reports at least one page.
        assertTrue(waitFor { pdfView.pageCount > 0 })
        // The report is taken to be the most recently modified .pdf anywhere under the first
        // external media directory. maxBy throws if no such file exists.
        return viewer to viewer.externalMediaDirs[0].walk().filter { it.name.endsWith(".pdf") }.maxBy { it.lastModified() }
    }

    @Test
    fun historyByDayFilterRangeSearchAndDelete() {
        val screen = openHistory()
        val dates = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.dateRecycler)
        // One strip entry for each of the three seeded days.
        assertEquals(3, dates.adapter!!.itemCount)
        // a day of the date strip shows that day's page
        dates.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Waiting for Aspirin after clicking position 0 means the strip puts the oldest day first.
        waitFor { texts(screen).contains("Aspirin") }
        assertTrue(texts(screen).contains("Aspirin, 2 mg"))
        // filter: symptoms (type 2) leaves the appointment day only
        newDialog(ShadowDialog.getLatestDialog()) { screen.findViewById<View>(R.id.filterButton).performClick() }
            .findViewById<ListView>(R.id.listLayout).let { it.performItemClick(null, 2, 0) }
        assertTrue(waitFor { dates.adapter!!.itemCount == 1 && texts(screen).contains("Dr Who") })
        // List item 0 clears the filter, bringing back all three days.
        newDialog(ShadowDialog.getLatestDialog()) { screen.findViewById<View>(R.id.filterButton).performClick() }
            .findViewById<ListView>(R.id.listLayout).let { it.performItemClick(null, 0, 0) }
        assertTrue(waitFor { dates.adapter!!.itemCount == 3 })
        // date range: from yesterday on
        newDialog(ShadowDialog.getLatestDialog()) { screen.findViewById<View>(R.id.displayModeButton).performClick() }
            .findViewById<ListView>(R.id.listLayout).let { it.performItemClick(null, 1, 0) }
        waitFor { screen.findViewById<View>(R.id.dateRangeBar).isShown }
        screen.findViewById<View>(R.id.fromDateLayout).performClick()
        // Starting the range at yesterday noon keeps yesterday's and today's rows, so two days
        // remain.
        pickDate(screen, noon - day)
        assertTrue(waitFor { dates.adapter!!.itemCount == 2 })
        // search by name
        screen.findViewById<View>(R.id.searchToggle).performClick()
        // The query "who" in lower case must still find "Dr Who". That row is yesterday's and
        // still inside the range, leaving one day.
        screen.findViewById<androidx.appcompat.widget.SearchView>(R.id.searchView).setQuery("who", false)
        assertTrue(waitFor { dates.adapter!!.itemCount == 1 && texts(screen).contains("Dr Who") })
        // delete a row after asking
        val card = views(screen.window.decorView).first { it.id == R.id.cardView && it.isShown }
        val ask = newDialog(ShadowDialog.getLatestDialog()) { card.performClick() } as AlertDialog
        assertTrue(AppStart.visibleTexts(ask.window!!.decorView).contains("Remove"))
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Three seeded rows minus the deleted one leaves 2, counted straight from the DAO.
        assertTrue(waitFor { runBlocking { db.medicationDao.getHistoryCount() } == 2 })
    }

    @Test
    fun openDatePickerSurvivesSavedStateRestore() {
        val screen = openHistory()
        newDialog(ShadowDialog.getLatestDialog()) { screen.findViewById<View>(R.id.displayModeButton).performClick() }
            .findViewById<ListView>(R.id.listLayout).let { it.performItemClick(null, 1, 0) }
        waitFor { screen.findViewById<View>(R.id.dateRangeBar).isShown }
        screen.findViewById<View>(R.id.fromDateLayout).performClick()
        assertTrue(waitFor { screen.supportFragmentManager.findFragmentByTag("DATE_PICKER") != null })
        // the saved state goes through a Parcel, as when the process is restored
        val saved = Bundle().also { Instrumentation().callActivityOnSaveInstanceState(screen, it) }
        // Rewinds the parcel so readBundle starts at the written data instead of past its end.
        val parcel = Parcel.obtain().apply { writeBundle(saved); setDataPosition(0) }
        // A new instance receives the unparcelled bundle as saved state. The fragment manager must
        // recreate the DATE_PICKER fragment from it.
        val restored = Robolectric.buildActivity(HistoryScreen::class.java, screen.intent).setup(parcel.readBundle(screen.classLoader)).get()
        assertTrue(restored.supportFragmentManager.findFragmentByTag("DATE_PICKER") != null)
    }

    @Test
    fun emptyHistoryShowsEmptyState() {
        val screen = openHistory(seed = false)
        assertTrue(screen.findViewById<View>(R.id.emptyStateLayout).isShown)
        assertTrue(!screen.findViewById<View>(R.id.dateRecycler).isShown)
    }

    @Test
    fun historyReportPdfSharedAndMailedToDoctors() {
        val screen = openHistory(paid = true)
        runBlocking {
            // The profile is saved after History opens, so the report has to read it when it is
            // generated.
            db.doseDao.saveInformation(UserProfile(0, "ada lovelace", null, "1:5551234", 0L, "F", "A+", "60", "170", "Acme", "X1", 0))
            // Of the two appointments, only this one has an e-mail address. The e-mail picker
            // check below depends on that.
            db.appointmentDao.insertAppointmentEntity(Appointment("Dr Who", "555", noon, "", "", noon, 0, 0, "who@example.org", "", 1L, null))
            db.appointmentDao.insertAppointmentEntity(Appointment("Dr Blank", "556", noon, "", "", noon, 0, 0, "", "", 2L, null))
        }
        val dialog = newDialog(ShadowDialog.getLatestDialog()) { screen.findViewById<View>(R.id.dateRangeButton).performClick() }
        dialog.findViewById<View>(R.id.applyButton).performClick()
        val (viewer, file) = openPdf(screen)
        assertEquals("History report", viewer.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        val text = pdfText(file)
        // The missing string is the assert message, so a failure names the text that is absent.
        listOf("Medical report", "ada lovelace", "5551234", "Taken Aspirin", "Dr Who", "Ibuprofen").forEach { assertTrue(it, text.contains(it)) }
        // share: a chooser around ACTION_SEND of the FileProvider uri
        viewer.findViewById<View>(R.id.shareButton).performClick()
        val chooser = started(viewer) { it.action == Intent.ACTION_CHOOSER }!!
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The stream uri is the FileProvider authority and media path followed by the encoded file
        // name. The report file must therefore lie where that path maps.
        assertEquals("content://com.medical_reminder.provider/media/MedicalReminder/" + Uri.encode(file.name),
            send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString())
        // The profile was saved in lower case, but the share text holds the name with each word
        // capitalised.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Ada Lovelace"))
        // e-mail: only the doctor with an address is listed; checking him enables Send
        val picker = newDialog(ShadowDialog.getLatestDialog()) { viewer.findViewById<View>(R.id.shareEmailButton).performClick() }
        val list = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvBottomSheet)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        // Only one row appears because the appointment with an empty e-mail is left out.
        assertEquals(1, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.select_item_checkbox).performClick()
        picker.findViewById<View>(R.id.btn_done).performClick()
        // The e-mail is sent straight to one mail app package rather than through a chooser.
        val mail = started(viewer) { it.`package` == "com.google.android.gm" }!!
        assertEquals(listOf("who@example.org"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun historyReportListsDoseWithoutNote() {
        val screen = openHistory(paid = true)
        runBlocking {
            // A dose with a null note must still appear as "Taken Naproxen", next to the seeded
            // rows.
            HistoryRepository.insertHistory(db, History(0, "Naproxen", 1, noon, noon, 2f, 0, 1, null,
                SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(noon), "mg", 0L))
        }
        newDialog(ShadowDialog.getLatestDialog()) { screen.findViewById<View>(R.id.dateRangeButton).performClick() }
            .findViewById<View>(R.id.applyButton).performClick()
        val text = pdfText(openPdf(screen).second)
        listOf("Taken Naproxen", "Taken Ibuprofen").forEach { assertTrue(it, text.contains(it)) }
    }

    @Test
    fun reportEndBeforeStartShowsError() {
        val screen = openHistory(paid = true)
        val dialog = newDialog(ShadowDialog.getLatestDialog()) { screen.findViewById<View>(R.id.dateRangeButton).performClick() }
        dialog.findViewById<TextView>(R.id.startDateText).performClick()
        pickDate(screen, noon)
        dialog.findViewById<TextView>(R.id.endDateText).performClick()
        // Start today and end two days earlier, so the end is before the start.
        pickDate(screen, noon - 2 * day)
        dialog.findViewById<View>(R.id.applyButton).performClick()
        assertTrue(waitFor { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.message_select_valid_date) })
        // No PDFViewer may start. started waits the full 10 seconds before returning null.
        assertEquals(null, started(screen, PDFViewer::class.java))
    }

    @Test
    fun medicalProfilePdf() {
        val screen = openHistory(paid = true)
        runBlocking {
            db.doseDao.saveInformation(UserProfile(0, "ada lovelace", null, "5551234", 0L, "F", "A+", "60", "170", "Acme", "X1", 0))
            // The timings field is a JSON array whose only entry is noon.
            db.userInformationDao.insertMedication(Medication(0, "Metformin", "0", 0, 2f, 1, noon, noon, "after meals", noon, noon + 9 * day, 1,
                "{\"multiple_timings\":[$noon]}", "1", 0, "mg", null))
            db.appointmentDao.insertAppointmentEntity(Appointment("Dr Who", "Office:555", noon, "", "bring tests", noon, 0, 0, null, "", 1L, null))
        }
        // With a profile saved, clearButton opens the medical profile PDF.
        screen.findViewById<View>(R.id.clearButton).performClick()
        val (viewer, file) = openPdf(screen)
        assertEquals("Medical profile", viewer.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar).title)
        val text = pdfText(file)
        listOf("Medical profile", "ada lovelace", "A+", "Acme", "Metformin", "2 mg, after meals", "Dr Who", "555", "bring tests")
            .forEach { assertTrue(it, text.contains(it)) }
    }

    @Test
    fun profileReportWithoutProfileAsksToFillItIn() {
        val screen = openHistory(paid = true)
        // With no profile saved, the same button first asks, and its positive button leads to
        // MyInformationScreen.
        val ask = newDialog(ShadowDialog.getLatestDialog()) { screen.findViewById<View>(R.id.clearButton).performClick() } as AlertDialog
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(started(screen, MyInformationScreen::class.java) != null)
    }

    @Test
    fun freeTierReportsOpenUpgrade() {
        val screen = openHistory()
        // On the free tier, both the profile button and the range report lead to UpgradeScreen
        // instead of a PDF.
        screen.findViewById<View>(R.id.clearButton).performClick()
        assertTrue(started(screen, UpgradeScreen::class.java) != null)
        newDialog(ShadowDialog.getLatestDialog()) { screen.findViewById<View>(R.id.dateRangeButton).performClick() }
            .findViewById<View>(R.id.applyButton).performClick()
        assertTrue(started(screen, UpgradeScreen::class.java) != null)
    }
}
