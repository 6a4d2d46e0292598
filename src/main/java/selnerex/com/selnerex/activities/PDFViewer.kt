/*
 * Shows a PDF in a scrollable viewer and lets the user share it or send it by email. onCreate
 * reads the file path and title from the launching intent, then loadPdf either displays an
 * existing file through a FileProvider content URI or asks a generator to build the file. The
 * generator calls back onPdfReady, which stores the path and runs loadPdf again on the UI thread.
 * Share and send attach pdfUri, which stays null until a file has been loaded, and build a message
 * body from the first stored user information record on the IO dispatcher. Send either emails
 * without recipients or opens a picker whose adapter enables the done button through
 * showSendButton and hideSendButton.
 */
package selnerex.com.selnerex.activities

import app.adapter.SelectableListAdapter
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.CoroutineDispatchers
import androidx.core.content.ContextCompat as ContextServices
import app.binding.PdfViewerBinding
import app.alarm.BaseLocalizedActivity
import app.alarm.DialogHelper
import app.alarm.GenerateMedicalHistoryPDF
import app.alarm.MedicalProfilePdf
import app.medical.Appointment
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listener.PdfListener
import java.io.File
import java.util.Locale
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * Acts as the PdfListener that generators report to, and as the listener the recipient adapter
 * uses to enable or disable the dialog's done button.
 */
class PDFViewer : BaseLocalizedActivity(), PdfListener, SelectableListAdapter.SendButtonVisibilityListener {
    /**
     * Path of the PDF on disk; an empty string makes loadPdf generate a file, and onPdfReady
     * replaces it with the generated path.
     */
    private var pdfPath: String? = null
    /**
     * Screen title from the intent; it is compared with string resources to pick the generator,
     * the message body and the dialog prompt.
     */
    private var title: String? = null
    /**
     * The date range is read only for the history title and passed to generateReport; otherwise
     * both stay 0.
     */
    private var startDate: Long = 0
    private var endDate: Long = 0
    lateinit var binding: PdfViewerBinding
    /**
     * Done button of the recipient dialog; null until populateEmailDialog finds it, so every
     * access is null-checked.
     */
    private var actionButton: Button? = null
    /**
     * Content URI of the displayed file, used as the attachment; share and send do nothing while
     * it is null.
     */
    private var pdfUri: Uri? = null
    private lateinit var medicalRoomDB: SelneRexRoomDB

    /**
     * Reads user information on the IO dispatcher and prefixes the body with the first record's
     * name in quotes, capitalizing the first letter of each space-separated word, e.g. "jane doe"
     * becomes "Jane Doe". With no records the body has no name line.
     */
    private suspend fun buildSendHistoryBody(): String {
        var message = ""
        withContext(CoroutineDispatchers.io()) {
            val infoList = medicalRoomDB.doseDao.getAllInformation()
            if (infoList.isNotEmpty()) {
                val info = infoList[0]
                val name: String = info.userName!!
                // Splitting on single spaces keeps empty words, so "ann  lee" gives ["ann", "",
                // "lee"] and the joined, trimmed result is "Ann  Lee" with both inner spaces kept.
                val rawNameList = name.split(" ")
                val formattedNameList = rawNameList.map { word -> word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } }
                val builder = StringBuilder()
                for (item in formattedNameList) {
                    builder.append(item).append(" ")
                }
                val formattedName: String = builder.toString().trim()
                message =
                    "\"$formattedName\" ${getString(R.string.sh_menu_title)} \n\n${getString(R.string.app_name)} \n\n${getString(R.string.name_clause)}"
            } else {
                message = "${getString(R.string.app_name)} \n\n${getString(R.string.name_clause)}"
            }
        }
        return message
    }

    /**
     * Builds the report body the same way as the history body, using the report title and the
     * report clause instead.
     */
    private suspend fun buildReportBody(): String {
        var message = ""
        withContext(CoroutineDispatchers.io()) {
            val infoList = medicalRoomDB.doseDao.getAllInformation()
            if (infoList.isNotEmpty()) {
                val info = infoList[0]
                val name: String = info.userName!!
                val rawNameList = name.split(" ")
                val formattedNameList = rawNameList.map { word -> word.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() } }
                val builder = StringBuilder()
                for (item in formattedNameList) {
                    builder.append(item).append(" ")
                }
                val formattedName: String = builder.toString().trim()
                message =
                    "\"$formattedName\" ${getString(R.string.report_menu_title)} \n\n${getString(R.string.app_name)} \n\n${getString(R.string.name_clause_report)}"
            } else {
                message = "${getString(R.string.app_name)} \n\n${getString(R.string.name_clause_report)}"
            }
        }
        return message
    }

    private fun loadPdf() {
        binding.contentLayout.visibility = View.VISIBLE
        // A non-empty path means the file already exists and can be shown directly.
        if (pdfPath != "") {
            val fileObj = File(pdfPath!!)
            // FileProvider maps the file to a content URI under this authority; it throws
            // IllegalArgumentException if the file is not under a path configured for that
            // provider.
            pdfUri = FileProvider.getUriForFile(this, "com.medical_reminder.provider", fileObj)
            // The error callback hides the content layout and shows the error. The other callback
            // hides the content layout.
            binding.pdfView.fromUri(pdfUri).defaultPage(0).enableSwipe(true).swipeHorizontal(false).enableDoubletap(true)
                .spacing(10).onError { t: Throwable -> this.retryLoadPdf(t) }.onLoad { p: Int ->
                    this.hideProgress(p)
                }.load()
        } else {
            // No file yet: generate the PDF that matches the screen title
            if (title == getString(R.string.report_menu_title)) {
                // Each generator gets this activity as its listener; when it calls onPdfReady,
                // pdfPath is filled and loadPdf runs again. A title matching neither string
                // generates nothing, and the content layout stays visible.
                val object4 = MedicalProfilePdf(this, this)
                object4.generatePdf(this)
            } else if (title == getString(R.string.sh_menu_title)) {
                val object3 = GenerateMedicalHistoryPDF(this, this)
                object3.generateReport(this, startDate, endDate)
            }
        }
    }

    /**
     * Hides the loading layout and shows the error message; no second load attempt is made here.
     */
    private fun retryLoadPdf(t: Throwable) {
        binding.contentLayout.visibility = View.GONE
        Toast.makeText(this, t.message, Toast.LENGTH_LONG).show()
    }

    /**
     * The page count passed by the viewer's load callback is not used; only the loading layout is
     * hidden.
     */
    private fun hideProgress(p: Int) {
        binding.contentLayout.visibility = View.GONE
    }

    private fun closeViewer(p0: View) {
        this.finish()
    }

    /**
     * Wrapper passed to runOnUiThread by onPdfReady so that the view work in loadPdf happens on
     * the main thread.
     */
    private fun loadPdfOnUi() {
        this.loadPdf()
    }

    /**
     * Builds a SEND intent limited to one mail app's package. If that app is missing,
     * startActivity throws, and the exception message is shown as a toast instead.
     */
    private fun sendPdfViaEmail(listOfEmails: List<String>?) {
        if (pdfUri != null) lifecycleScope.launch {
            val emailIntent = Intent("android.intent.action.SEND")
            emailIntent.setData(Uri.parse("mailto:"))
            emailIntent.setType("application/pdf")
            emailIntent.setPackage("com.google.android.gm")
            // With a null list no recipients are filled in, and the user chooses them in the mail
            // app.
            if (listOfEmails != null) {
                emailIntent.putExtra("android.intent.extra.EMAIL", listOfEmails.toTypedArray())
            }
            emailIntent.putExtra("android.intent.extra.SUBJECT", title)
            // The body is built inside the coroutine because buildEmailText suspends while it
            // reads the database.
            val emailText: String = this@PDFViewer.buildEmailText()
            emailIntent.putExtra("android.intent.extra.TEXT", emailText)
            emailIntent.addFlags(1)
            emailIntent.addFlags(2)
            emailIntent.putExtra("android.intent.extra.STREAM", pdfUri)
            try {
                this@PDFViewer.startActivity(emailIntent)
            } catch (e: Exception) {
                Toast.makeText(this@PDFViewer, e.message, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun setupClickListeners() {
        binding.imageOne.setOnClickListener { v -> this.onShareClick(v) }
        binding.imageTwo.setOnClickListener { v -> this.onSendClick(v) }
    }

    /**
     * Opens the system chooser for any app that accepts a PDF; the check inside the coroutine
     * returns before any intent is built when nothing has loaded yet.
     */
    private fun onShareClick(p0: View) {
        lifecycleScope.launch {
            if (pdfUri == null) return@launch
            val shareIntent = Intent()
            shareIntent.setAction("android.intent.action.SEND")
            setTitle(title)
            shareIntent.setType("application/pdf")
            shareIntent.putExtra("android.intent.extra.SUBJECT", title)
            // The async call is awaited at once, so it runs the same as calling buildEmailText
            // directly.
            val shareText = async {
                buildEmailText()
            }
            shareIntent.putExtra("android.intent.extra.TEXT", shareText.await())
            shareIntent.setFlags(0)
            shareIntent.putExtra("android.intent.extra.STREAM", pdfUri!!)
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_this)))
        }
    }

    /**
     * Queries appointments on the IO dispatcher and removes those whose email text is empty, e.g.
     * three appointments with one blank email leave two in the picker.
     */
    private fun onSendClick(p0: View) {
        lifecycleScope.launch(CoroutineDispatchers.io()) {
            val data = medicalRoomDB.appointmentDao.getAppointmentsWithDoctorEmail().toMutableList()
            val iterator = data.iterator()
            while (iterator.hasNext()) {
                val emailAndNames = iterator.next()
                if (emailAndNames.doctorEmailAddress.toString() == "") iterator.remove()
            }
            // Switches to the main dispatcher because both branches touch the UI; if no
            // appointment is left, the mail app opens with no recipients and no dialog is shown.
            withContext(CoroutineDispatchers.main()) {
                if (data.isEmpty()) sendPdfViaEmail(null) else showEmailPicker(data)
            }
        }
    }

    /**
     * Uses contains, so a title with extra text still matches; the report check runs first, and a
     * title matching neither yields an empty body.
     */
    private suspend fun buildEmailText(): String {
        var message = ""
        coroutineScope {
            if (title!!.contains(getString(R.string.report_menu_title))) {
                val result = async {
                    buildReportBody()
                }
                message = result.await()
            } else if (title!!.contains(getString(R.string.sh_menu_title))) {
                val result2 = async {
                    buildSendHistoryBody()
                }
                message = result2.await()
            }
        }
        return message
    }

    /**
     * DialogHelper inflates the picker layout and hands its view and dialog to
     * populateEmailDialog.
     */
    private fun showEmailPicker(listOfEmailAndNames: List<Appointment>) {
        val contentResId = R.layout.email_picker_dialog
        DialogHelper.showCustomDialog(
            this,
            contentResId,
            { view, dialog ->
                populateEmailDialog(
                    listOfEmailAndNames,
                    view,
                    dialog
                )
            }
        )
    }

    /**
     * Fills the picker with appointments and wires its buttons; the adapter gets this activity so
     * selection changes can toggle the done button.
     */
    private fun populateEmailDialog(listOfEmailAndNames: List<Appointment>, view: View, dialog: AlertDialog) {
        val adapter = SelectableListAdapter(listOfEmailAndNames, this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.rvBottomSheet)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setAdapter(adapter)
        val textView = view.findViewById<TextView>(R.id.dialog_mssg)
        if (title!!.contains(getString(R.string.report_menu_title))) {
            textView.setText(getString(R.string.to_whom_rep))
        } else if (title!!.contains(getString(R.string.sh_menu_title))) {
            textView.setText(getString(R.string.only_doctors))
        }
        // The done button starts disabled and grey until the adapter calls showSendButton.
        actionButton = view.findViewById<Button>(R.id.btn_done)
        this.hideSendButton()
        if (actionButton != null) {
            actionButton!!.setEnabled(false)
        }
        val closeButton = view.findViewById<Button>(R.id.btn_dialog_cancel)
        val textView2 = view.findViewById<TextView>(R.id.btn_send_no)
        // Sending without recipients leaves the dialog open, unlike the done button, which
        // dismisses it.
        textView2.setOnClickListener { v: View -> this.onSendWithoutRecipients(v) }
        if (actionButton != null) {
            actionButton!!.setOnClickListener { v: View -> this.onSendWithRecipients(adapter, dialog, v) }
        }
        closeButton.setOnClickListener { v: View -> this.onDialogCancel(dialog, v) }
    }

    private fun onSendWithoutRecipients(p0: View) {
        this.sendPdfViaEmail(null)
    }

    /**
     * Sends to the adapter's selected items and then dismisses the dialog.
     */
    private fun onSendWithRecipients(adapter: SelectableListAdapter, dialog: AlertDialog, p2: View) {
        var uri: Uri? = null
        if (pdfPath != null) {
            uri = Uri.parse(pdfPath)
        }
        this.grantUriPermission("com.google.android.gm", uri, 0)
        this.sendPdfViaEmail(adapter.selectedItems)
        dialog.dismiss()
    }

    private fun onDialogCancel(dialog: AlertDialog, p1: View) {
        dialog.dismiss()
    }

    /**
     * Enables the done button and gives it white text on the primary color tint.
     */
    override fun showSendButton() {
        if (actionButton != null) {
            actionButton!!.setEnabled(true)
        }
        if (actionButton != null) {
            actionButton!!.setTextColor(Color.WHITE)
        }
        val accent = ContextServices.getColor(this, R.color.medical_reminder_primary)
        val tint = ColorStateList.valueOf(accent)
        if (actionButton != null) {
            actionButton!!.setBackgroundTintList(tint)
        }
    }

    /**
     * Disables the done button and gives it the disabled tint and grey text; populateEmailDialog
     * calls it once to set the starting look.
     */
    override fun hideSendButton() {
        if (actionButton != null) {
            actionButton!!.setEnabled(false)
        }
        val disabledColor = ContextServices.getColor(this, R.color.disabled_color)
        val tint = ColorStateList.valueOf(disabledColor)
        if (actionButton != null) {
            actionButton!!.setBackgroundTintList(tint)
        }
        if (actionButton != null) {
            actionButton!!.setTextColor(Color.parseColor("#71797E"))
        }
    }

    /**
     * Only the path is stored; the title argument is ignored and the title from the intent is
     * kept. runOnUiThread keeps the view work on the main thread whichever thread the generator
     * calls from.
     */
    override fun onPdfReady(pdfPath: String, title: String) {
        this.pdfPath = pdfPath
        runOnUiThread { loadPdfOnUi() }
    }

    /**
     * The binding must be inflated and the database opened before loadPdf and the click listeners
     * run, because both use them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PdfViewerBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        pdfPath = intent.getStringExtra("extraPath")
        title = intent.getStringExtra("title")
        if (title == getString(R.string.sh_menu_title)) {
            startDate = getIntent().getLongExtra("sendHistoryStartDate", 0L)
            endDate = getIntent().getLongExtra("sendHistoryEndDate", 0L)
        }
        binding.toolbar.setTitle(title)
        binding.toolbar.setNavigationOnClickListener { p0: View -> this.closeViewer(p0) }
        medicalRoomDB = SelneRexRoomDB.getInstance(this)
        this.loadPdf()
        this.setupClickListeners()
    }
}
