/*
 * Builds a medical profile PDF from the Room database and passes the finished file's path to a
 * PdfListener. generatePdf prepares an output folder under the app's first external media
 * directory and removes earlier profile PDFs from it. exportPdf then names the file with a
 * timestamp, and savePdfAsync launches a coroutine on the owner's lifecycleScope to write it. That
 * coroutine adds content in a fixed order: document info, then a title or photo header with
 * personal details, then medications, then appointments. Each section reads its own DAO and adds
 * nothing beyond what its query returns. context and medicalRoomDB are lateinit and are assigned
 * only in generatePdf, so every other method depends on that call having run first.
 */
package app.alarm

import android.app.Activity
import android.content.Context
import android.util.Log
import app.common.CoroutineDispatchers
import app.listener.PdfListener
import app.medical.Appointment
import app.medical.Medication
import app.medical.UserProfile
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.exceptions.PdfException
import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.borders.SolidBorder
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.properties.HorizontalAlignment
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.UnitValue
import com.itextpdf.layout.properties.VerticalAlignment
import io.sentry.instrumentation.file.SentryFileOutputStream
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The write runs in lifecycleOwner.lifecycleScope, so it is cancelled with that lifecycle.
 * pdfListener hears only about success; failures are logged and produce no callback.
 */
class MedicalProfilePdf(
    private val pdfListener: PdfListener,
    private val lifecycleOwner: LifecycleOwner
) {

    /**
     * Assigned from the Activity passed to generatePdf and kept for as long as this object lives.
     * Reading it before generatePdf has run throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    /**
     * Set in generatePdf from SelneRexRoomDB.getInstance. All three section builders query their
     * DAOs through it.
     */
    private lateinit var medicalRoomDB: SelneRexRoomDB

    /**
     * Returns as soon as the coroutine is launched. The file path arrives later through
     * pdfListener.onPdfReady.
     */
    fun generatePdf(context: Activity) {
        this.context = context
        medicalRoomDB = SelneRexRoomDB.getInstance(context)
        var outputPath = context.externalMediaDirs[0]
        val outputPath2 =
            File(outputPath, this.context.getString(R.string.my_pdf_folder_name))
        // The result of mkdirs is not checked. If the folder cannot be made, createNewFile later
        // throws IOException, which savePdfAsync catches and logs.
        if (!outputPath2.exists()) {
            outputPath2.mkdirs() // create folder it not exist
        } else {
            // Old files are removed only when the folder already existed, since a newly created
            // folder holds nothing to clear.
            deleteOldPdfs(outputPath2)
        }
        // save the pdf file
        exportPdf(outputPath2)
    }

    /**
     * The stream, writer and document are built and closed inside one coroutine. The file is
     * either finished and reported, or closed and deleted.
     */
    private fun savePdfAsync(pdfPath: File, logFileName: String) {
        lifecycleOwner.lifecycleScope.launch(CoroutineDispatchers.io()) {
            try {
                // logFileName comes without an extension; ".pdf" is appended here.
                val pdf = File(pdfPath, "$logFileName.pdf")
                if (!pdf.exists()) {
                    pdf.createNewFile()
                }
                // Wraps the plain FileOutputStream so Sentry can instrument the file I/O. The
                // wrapper is what iText writes to and closes.
                val outputStream = SentryFileOutputStream.Factory.create(
                    FileOutputStream(pdf),
                    pdf
                )
                // Becomes true only after document.close() returns, which marks the file as
                // complete.
                var completed = false
                try {
                    val pdfDocument = PdfDocument(
                        PdfWriter(
                            outputStream
                        )
                    )
                    val document = createDocument(pdfDocument)

                    // Sections are appended in call order. Moving a call reorders the PDF, and
                    // addPersonalInfoSection must stay first because it draws the title.
                    PdfTemplates.setDocumentInfo(document)
                    addPersonalInfoSection(document)
                    addMedicationSection(document)
                    addAppointmentSection(document)

                    // Close the document
                    document.close()
                    // document.close() also closes the PdfDocument, the writer and outputStream.
                    // That is why the finally block closes the stream itself only on failure.
                    completed = true
                } finally {
                    // On any exception the partial file is closed and deleted. The exception then
                    // continues to the catches below, or to the coroutine scope if its type is not
                    // one of them.
                    if (!completed) {
                        outputStream.close()
                        pdf.delete()
                    }
                }
                // This runs on the coroutine's IO dispatcher, not the main thread. The second
                // argument is the text of R.string.my_pdf_folder.
                pdfListener.onPdfReady(
                    pdf.absolutePath, context.getString(R.string.my_pdf_folder)
                )
            } catch (error: IOException) {
                Log.d("GenerateMedicalProfilePDF", "loadData: " + error.message)
            } catch (error: NullPointerException) {
                Log.d("GenerateMedicalProfilePDF", "loadData: " + error.message)
            } catch (error: IllegalStateException) {
                Log.d("GenerateMedicalProfilePDF", "loadData: " + error.message)
            } catch (error: PdfException) {
                Log.d("GenerateMedicalProfilePDF", "loadData: " + error.message)
            }
        }
    }

    /**
     * Reads all profile rows off the main dispatcher, but only info[0] supplies the picture. The
     * title is always drawn: a plain centred paragraph when there is no row or no picture,
     * otherwise the photo header. With no rows the method stops after the title and skips the
     * heading.
     */
    private suspend fun addPersonalInfoSection(document: Document) {
        val info = withContext(CoroutineDispatchers.io()) {
            medicalRoomDB.doseDao.getAllInformation()
        }
        if (info.isEmpty() || info[0].userProfilePic == null) {
            val titleAlignCenter =
                PdfFontFactory.createFont("Helvetica-Bold")
            // Uses the same title RGB color and font size as buildTitledHeader, so both header
            // variants look alike.
            val titleColorPdf = DeviceRgb(0, 37, 102)
            val title =
                Paragraph(context.getString(R.string.my_pdf_folder)).setFont(
                    titleAlignCenter
                ).setFontSize(20f).setFontColor(titleColorPdf)
            title.setTextAlignment(TextAlignment.CENTER)
            title.setBorder(Border.NO_BORDER)
            document.add(title)
            // An empty newline paragraph serves as vertical spacing between sections throughout
            // this class.
            document.add(Paragraph("\n"))
        } else {
            val myImage = info[0].userProfilePic
            // This branch is reached only when info is non-empty and info[0].userProfilePic was
            // non-null.
            document.add(buildTitledHeader(myImage!!))
            document.add(Paragraph("\n"))
        }
        if (info.isEmpty()) {
            return
        }
        document.add(
            PdfTemplates.createHeadingTable(
                context.getString(R.string.personal_information)
            )
        )
        // A PdfException while building the details table is only logged. The heading stays in
        // place and the document continues.
        try {
            document.add(buildPersonalInfoTable(info))
        } catch (error: PdfException) {
            Log.d("GenerateMedicalProfilePDF", "getPersonalInformation: " + error.message)
        }
        document.add(Paragraph("\n"))
    }

    /**
     * When there are no medications, neither the heading nor the column header is added. The data
     * table's own catch already handles per-row errors, so this outer catch only sees failures
     * raised outside that loop.
     */
    private suspend fun addMedicationSection(document: Document) {
        val data = withContext(CoroutineDispatchers.io()) {
            medicalRoomDB.userInformationDao.getAllMedications()
        }
        if (data.isEmpty()) {
            return
        }

        document.add(PdfTemplates.createHeadingTable(context.getString(R.string.saved_drag_dose)))
        document.add(buildMedicationHeaderTable())
        try {
            document.add(buildMedicationTable(data))
        } catch (error: Exception) {
            Log.d("GenerateMedicalProfilePDF", "getMedicationData: " + error.message)
        }
        document.add(Paragraph("\n"))
    }

    /**
     * Works like the medication section but adds no trailing spacer, because it is the last
     * section.
     */
    private suspend fun addAppointmentSection(document: Document) {
        val data = withContext(CoroutineDispatchers.io()) {
            medicalRoomDB.appointmentDao.getAppointmentsOrderedByDoctorName()
        }
        if (data.isEmpty()) {
            return
        }

        document.add(
            PdfTemplates.createHeadingTable(context.getString(R.string.doctor_appointment_details))
        )
        document.add(buildAppointmentHeaderTable())
        // Runs outside the try. An NPE from its !! calls therefore escapes to savePdfAsync, which
        // deletes the file instead of skipping the section.
        val distinctData = fetchAppointmentRecords(data)
        try {
            document.add(distinctData)
        } catch (error: Exception) {
            Log.d("GenerateMedicalProfilePDF", "getAppointmentDistinctData: " + error.message)
        }
    }

    /**
     * Deletes every writable file, not subfolders' contents, whose name contains the
     * R.string.my_pdf_folder text. That is the same prefix exportPdf uses, so earlier generated
     * profiles are removed. listFiles returns null on an I/O error or a non-directory, and the
     * delete result is only logged.
     */
    private fun deleteOldPdfs(outputPath2: File) {
        // for load all file of the folder
        val files = outputPath2.listFiles()
        // get the all files from listFiles
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                if (file.canWrite()) {
                    if (file.name.contains(context.getString(R.string.my_pdf_folder))) {
                        // Delete each file
                        val boolean = file.delete()
                        Log.d("GenerateMedicalProfilePDF", "init: $boolean")
                    }
                }
            }
        }
    }

    private fun exportPdf(outputPath2: File) {
        // hh is the 12-hour field and the pattern has no AM/PM marker. For example, 14:05:09 is
        // rendered as 020509 in the time part.
        val sdf = SimpleDateFormat("yyyy-MM-dd_hhmmss", Locale.getDefault())
        val currentDateandTime = sdf.format(Date(System.currentTimeMillis()))
        // The name is the my_pdf_folder text, a space and the timestamp. That shared prefix is
        // what deleteOldPdfs matches on the next run.
        val fileName = context.getString(R.string.my_pdf_folder) + " " + currentDateandTime
        // save the pdf file
        try {
            savePdfAsync(outputPath2, fileName)
        } catch (error: PdfException) {
            Log.d("GenerateMedicalProfilePDF", "init: " + error.message)
        } catch (error: IOException) {
            Log.d("GenerateMedicalProfilePDF", "init: Io " + error.message)
        }
    }

    /**
     * Builds a three-column row of 30/40/30 percent: an empty spacer cell, the centred title and
     * the decoded profile photo. The spacer balances the photo, so the title stays in the middle
     * of the page.
     */
    private suspend fun buildTitledHeader(myImage: String): Table {
        return withContext(CoroutineDispatchers.io()) {
            val columnWidth2 = floatArrayOf(30F, 40F, 30F)
            val table = Table(
                UnitValue.createPercentArray(
                    columnWidth2
                )
            )
            table.setWidth(UnitValue.createPercentValue(100f))
            // Fixed layout makes iText apply the percentages as given instead of sizing columns
            // from their content.
            table.setFixedLayout()
            val cell = Cell()
            cell.add(Paragraph(""))
            cell.setBorder(Border.NO_BORDER)
            table.addCell(cell)

            val titleAlignCenter2 =
                PdfFontFactory.createFont("Helvetica-Bold")
            val titleColorPdf2 = DeviceRgb(0, 37, 102)
            val title = Paragraph(
                context.getString(R.string.my_pdf_folder)
            ).setFont(titleAlignCenter2).setTextAlignment(TextAlignment.CENTER)
            title.setFontColor(titleColorPdf2).setFontSize(20f).setBorder(Border.NO_BORDER)

            val titleCell = Cell()
            titleCell.add(title).setTextAlignment(TextAlignment.CENTER)
                .setVerticalAlignment(VerticalAlignment.MIDDLE).setBorder(Border.NO_BORDER)
            table.addCell(titleCell)

            val convertImage = PdfTemplates.decodePhoto(myImage)
            table.addCell(convertImage)
            table
        }
    }

    /**
     * Letter size is used for countries ReminderUtils reports as NANP, and A4 for all others. The
     * choice follows the default locale's country.
     */
    private fun createDocument(pdfDocument: PdfDocument): Document {
        val pageSize: PageSize
        val countryCode = Locale.getDefault().country

        pageSize = if (ReminderUtils.isNanpCountry(countryCode)) {
            PageSize.LETTER
        } else {
            PageSize.A4
        }
        return Document(pdfDocument, pageSize)
    }

    /**
     * Adds one latest-appointment row for each input row, so the output has as many entries as
     * appointments. Whether doctors repeat depends on what the two DAO queries return. This DAO
     * call is not wrapped in withContext and runs on the caller's dispatcher, which is the IO
     * coroutine in savePdfAsync.
     */
    private suspend fun fetchAppointmentRecords(appointments: List<Appointment>): Table {
        val records: MutableList<Appointment> = mutableListOf()
        for (appointment in appointments) {
            val result = medicalRoomDB.appointmentDao.getLatestAppointmentByDoctorName(appointment.doctorName!!)
            // Throws NPE when doctorName is null or no latest appointment is found for that name.
            records.add(result!!)
        }
        if (records.size > 1) {
            // Newest appointment first. The size check only skips sorting lists of zero or one
            // element.
            records.sortByDescending { it.appointmentDate }
        }

        return buildAppointmentHistoryTable(records)
    }

    /**
     * The nine widths sum to 100 percent. The 1 and 2 percent columns hold blank cells that pad
     * the name, phone, date and notes columns. The widths must match buildAppointmentHistoryTable
     * because header and rows are separate tables that only line up by sharing them.
     */
    private fun buildAppointmentHeaderTable(): Table {
        val table =
            Table(
                UnitValue.createPercentArray(
                    floatArrayOf(2F, 24F, 1F, 21F, 1F, 21F, 1F, 28F, 1F)
                )
            )
        table.setWidth(UnitValue.createPercentValue(100f))
        table.setFixedLayout()

        table.setHorizontalAlignment(HorizontalAlignment.LEFT)

        table.addCell(buildHeaderCell(""))
        table.addCell(buildHeaderCell(context.getString(R.string.name)))
        table.addCell(buildHeaderCell(""))
        table.addCell(buildHeaderCell(context.getString(R.string.phone_number)))
        table.addCell(buildHeaderCell(""))
        table.addCell(buildHeaderCell(context.getString(R.string.date))) // date
        table.addCell(buildHeaderCell(""))
        table.addCell(buildHeaderCell(context.getString(R.string.notes)))
        table.addCell(buildHeaderCell(""))
        table.setBorderBottom(
            SolidBorder(DeviceRgb(0, 0, 0), 2f)
        )
        return table
    }

    /**
     * Each call creates a new bold Helvetica font. Header text is 14pt black, borderless, with 6pt
     * top and 8pt bottom padding.
     */
    private fun buildHeaderCell(text: String): Cell {
        val titleAlignCenter =
            PdfFontFactory.createFont("Helvetica-Bold")
        val titleColorPdf = DeviceRgb(0, 0, 0)
        val paragraph = Paragraph(text).setFont(titleAlignCenter)
        paragraph.setFontSize(14f)
        paragraph.setFontColor(titleColorPdf)
        val cell = Cell().add(paragraph)
        cell.setBorder(Border.NO_BORDER)
        cell.setPaddingTop(6f)
        cell.setPaddingBottom(8f)
        cell.setHorizontalAlignment(HorizontalAlignment.LEFT)
        return cell
    }

    /**
     * Delegates the layout to PdfTemplates.buildInformationTable, running it on the IO dispatcher.
     */
    private suspend fun buildPersonalInfoTable(info: List<UserProfile>): Table {
        return withContext(CoroutineDispatchers.io()) {
            PdfTemplates.buildInformationTable(context, info)
        }
    }

    private fun buildMedicationTable(data: List<Medication>): Table {
        return buildMedicationHistoryTable(data)
    }

    /**
     * Chooses text from medicineDurationType: 1 gives everyday, 2 gives until plus the end date,
     * and 3 reads a day count. Any other type, or type 3 whose last part is not an integer, gives
     * an empty string. The end date is formatted for every type even when unused.
     */
    private fun formatFrequency(dose: Medication): String {
        var frequency = ""
        val endDate = TimeFormatter.formatDate(
            dose.medicineEndDate, context
        )
        when (dose.medicineDurationType) {
            1 -> // days
                frequency = context.getString(R.string.everyday)

            2 -> // endDate
                frequency =
                    context.getString(R.string.until) + " " + endDate

            3 -> {
                // Interval
                val parts: Array<String> = dose.intervalValues!!.split(",").toTypedArray()
                if (AppSettings.isInteger(parts[parts.size - 1])) {
                    val dayCounter: Int = parts.last().toInt()
                    frequency =
                        dayCounter.toString() + " " + context.getString(if (dayCounter < 2) R.string.day_singular else R.string.day_plural)
                }
            }
        }
        return frequency
    }

    /**
     * Each record becomes nine cells in header order: blank, name, blank, phone, blank, date,
     * blank, notes, blank. Every !! field is read before the first addCell, so a record with a
     * null field adds no partial row. Its exception ends the loop, and the rows already added are
     * kept.
     */
    private fun buildAppointmentHistoryTable(records: MutableList<Appointment>): Table {
        val table =
            Table(
                UnitValue.createPercentArray(
                    floatArrayOf(2F, 24F, 1F, 21F, 1F, 21F, 1F, 28F, 1F)
                )
            )
        table.setWidth(UnitValue.createPercentValue(100f))
        table.setFixedLayout()
        table.setHorizontalAlignment(HorizontalAlignment.LEFT)

        try {
            for (i in records.indices) {
                val record = records[i]
                val fullName = record.doctorName!!
                val doctorPhoneNumber = record.doctorPhoneNumber!!
                // A value without ":" is used whole. Otherwise the second token is shown, so
                // "Home:12345" gives "12345" and "a:b:c" gives "b".
                val phonetokens: Array<String?> =
                    doctorPhoneNumber.split(":").toTypedArray()
                val phoneNumber: String
                if (phonetokens.size == 1) {
                    phoneNumber = record.doctorPhoneNumber!!
                } else {
                    phoneNumber = phonetokens[1]!!
                }
                val formateDate = TimeFormatter.formatDate(record.appointmentDate, context)
                val notes = record.appointmentNote!!

                // Tells createDividerCell which row is the final one, so the last row's cells can
                // be styled differently.
                val isLastCell = i == records.size - 1
                val emptyCell = Paragraph("")
                table.addCell(PdfTemplates.createDividerCell(emptyCell, isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(fullName), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(""), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(phoneNumber), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(""), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(formateDate), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(""), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(notes), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(""), isLastCell = isLastCell, hasDivider = false))
            }
        } catch (error: Exception) {
            Log.d("GenerateMedicalProfilePDF", "addAppointmentHistoryCell: " + error.message)
        }
        return table
    }

    /**
     * Seven columns of 2/18/13/30/18/19/0 percent, matching buildMedicationHeaderTable. Each
     * record fills blank, name, times, dosage, frequency, start date and a zero-width blank. The
     * sixth column, headed duration, shows the formatted start date.
     */
    private fun buildMedicationHistoryTable(records: List<Medication>): Table {
        val table =
            Table(
                UnitValue.createPercentArray(floatArrayOf(2F, 18F, 13F, 30F, 18F, 19F, 0f))
            )
        table.setWidth(UnitValue.createPercentValue(100f))
        table.setFixedLayout()
        table.setHorizontalAlignment(HorizontalAlignment.LEFT)
        table.setBorder(Border.NO_BORDER)

        // This resource text is stripped from each record's instructions before they are printed.
        val hashMessage = context.getString(R.string.hash_message)

        try {
            for (i in records.indices) {
                val record = records[i]
                val medicationName = record.medicineName!!
                val dosageCount = record.medicineDosageCount
                var instructions = record.medicineInstruction!!
                val startDate = TimeFormatter.formatDate(
                    record.medicineStartDate, context
                )
                val frequency = formatFrequency(records[i])
                // Whole numbers drop the decimals, so 2.0 prints as "2", while 1.5 goes through
                // "%s" and prints as "1.5".
                val formattedCount =
                    if (dosageCount % 1.0 == 0.0) String.format(
                        Locale.getDefault(),
                        "%.0f",
                        dosageCount
                    ) else String.format(
                        "%s",
                        dosageCount
                    )
                val dosageUnit = resolveDosageText(record)
                instructions = instructions.replace(hashMessage, "")
                val unitBuilder = StringBuilder().apply {
                    append(formattedCount).append(" ").append(dosageUnit)
                    if (instructions.isNotEmpty()) {
                        append(", ").append(instructions)
                    }
                }

                val unitText = unitBuilder.toString()
                val time = formatTimings(
                    record
                )

                val isLastCell = i == records.size - 1
                val emptyCell = Paragraph("")
                table.addCell(PdfTemplates.createDividerCell(emptyCell, isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(medicationName), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(time), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(unitText), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(frequency), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(startDate), isLastCell = isLastCell, hasDivider = false))
                table.addCell(PdfTemplates.createDividerCell(Paragraph(""), isLastCell = isLastCell, hasDivider = false))
                table.setBorder(Border.NO_BORDER)
            }
        } catch (error: Exception) {
            Log.d("GenerateMedicalProfilePDF", "addMedicationHistoryCell: " + error.message)
        }
        return table
    }

    /**
     * An explicit medicineDosageUnit is returned as is. Otherwise a unit is picked from the option
     * list by index. When medicineShape holds integer text the index comes from findDoseIndex;
     * otherwise medicineColor is parsed as the index. Plural is used only when the count exceeds
     * 1, so 1.0 and 0.5 take the singular.
     */
    private fun resolveDosageText(record: Medication): String =
        if (record.medicineDosageUnit == null) {
            if (AppSettings.isInteger(record.medicineShape!!)) {
                if (record.medicineDosageCount > 1) {
                    AppSettings.createOptionItems(context)[findDoseIndex(record)].unitPlural
                } else {
                    AppSettings.createOptionItems(context)[findDoseIndex(record)].unitSingular
                }
            } else {
                if (record.medicineDosageCount > 1) {
                    AppSettings.createOptionItems(
                        context
                    )[record.medicineColor.toString().toInt()].unitPlural
                } else {
                    AppSettings.createOptionItems(context)[record.medicineColor.toString().toInt()].unitSingular
                }
            }
        } else {
            record.medicineDosageUnit!!
        }

    /**
     * Expects JSON such as {"multiple_timings":[t1,t2]} holding long values. Each value is
     * formatted by TimeFormatter.formatTime and the results are joined with newlines. A
     * JSONException is logged and whatever was appended so far is returned. A null timingsArray
     * throws NPE, which is left to the table's catch.
     */
    private fun formatTimings(record: Medication): String {
        val result = StringBuilder()
        try {
            val jsonObject = JSONObject(record.timingsArray!!)
            val array = jsonObject.getJSONArray("multiple_timings")
            Log.d("GeneratePdfSh", "timing array length = " + array.length())
            for (s in 0 until array.length()) {
                result.append(TimeFormatter.formatTime(array.getLong(s), context))
                if (s < array.length() - 1) {
                    result.append("\n")
                }
            }
        } catch (error: JSONException) {
            Log.d("GenerateMedicalProfilePDF", "addMedicationHistoryCell: " + error.message)
        }

        return result.toString()
    }

    /**
     * Returns the last option whose minValue equals medicineShape, or 0 when none match. Callers
     * check AppSettings.isInteger first, since toInt throws on other text.
     */
    private fun findDoseIndex(record: Medication): Int {
        val doseOptions = AppSettings.createOptionItems(context)
        var doseIndex = 0
        // The loop has no break, so a later match overwrites an earlier one. For example,
        // minValues [1, 2, 2] with shape "2" returns index 2.
        for (i in doseOptions.indices) {
            if (record.medicineShape!!.toInt() == AppSettings.createOptionItems(context)[i].minValue) {
                doseIndex = i
            }
        }
        return doseIndex
    }

    /**
     * Uses the same seven widths as buildMedicationHistoryTable so the columns line up. The bottom
     * border is 3pt here, against 2pt on the appointment header.
     */
    private fun buildMedicationHeaderTable(): Table {
        val table =
            Table(
                UnitValue.createPercentArray(
                    floatArrayOf(2F, 18F, 13F, 30F, 18F, 19F, 0f)
                )
            )
        table.setWidth(UnitValue.createPercentValue(100f))
        table.setFixedLayout()

        table.setHorizontalAlignment(HorizontalAlignment.LEFT)

        table.addCell(buildHeaderCell(""))
        table.addCell(buildHeaderCell(context.getString(R.string.name)))
        table.addCell(buildHeaderCell(context.getString(R.string.time)))
        table.addCell(buildHeaderCell(context.getString(R.string.dosage)))
        table.addCell(buildHeaderCell(context.getString(R.string.frequency)))
        table.addCell(buildHeaderCell(context.getString(R.string.duration)))
        table.addCell(buildHeaderCell(""))
        table.setBorderBottom(
            SolidBorder(DeviceRgb(0, 0, 0), 3f)
        )
        return table
    }

    companion object
}
