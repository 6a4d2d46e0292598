/*
 * Builds a medical history PDF report and writes it to a folder under the app's first external
 * media directory. generateReport stores the context, database, date range and locale in fields,
 * deletes earlier report files from that folder, and then starts a coroutine on the lifecycle
 * owner's lifecycleScope. On the IO dispatcher, that coroutine writes a title (with the profile
 * photo when one exists), a profile information table, a column heading row, and one dated section
 * per group date in the range. After the document is closed, the listener gets the file's absolute
 * path and the report title; the fields set by generateReport must be filled before any other
 * method here runs.
 */
package app.alarm

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.common.CoroutineDispatchers
import app.listener.PdfListener
import app.medical.History
import app.medical.UserProfile
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.exceptions.PdfException
import com.itextpdf.kernel.font.PdfFont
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
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.R
import selnerex.com.selnerex.roomdb.SelneRexRoomDB

/**
 * The PDF is written in the lifecycleScope of lifecycleOwner, so the work is bound to that owner's
 * lifecycle; listener may be null, and then nobody is told when the file is ready.
 */
class GenerateMedicalHistoryPDF(private var listener: PdfListener?, private var lifecycleOwner: LifecycleOwner) {
    /**
     * Assigned in generateReport; launchPdfWrite and addHistoryEntries read it without checking,
     * so calling them first would throw.
     */
    private lateinit var medicalRoomDB: SelneRexRoomDB
    /**
     * The bounds passed to getGroupDatesBetween in addHistoryEntries; only generateReport sets
     * them.
     */
    private var startLong : Long = 0
    private var endLong :Long = 0
    /**
     * Set to the activity given to generateReport; every string resource and date format in this
     * class is read through it.
     */
    lateinit var context: Context
    /**
     * Locale used only for the section titles; it stays English unless ReminderUtils reports the
     * current language as supported.
     */
    private var locale= Locale("en")

    fun generateReport(context: Activity, startLong: Long, endLong: Long) {
        medicalRoomDB = SelneRexRoomDB.getInstance(context)
        this.context = context
        this.startLong = startLong
        this.endLong = endLong
        locale = if (ReminderUtils.isSupportedLanguage()) ReminderUtils.getCurrentLocale(context) else Locale("en")
        // The folder name comes from the backup_dir_name resource; it is created when it does not
        // exist yet.
        val downloadsDirectory = File(context.externalMediaDirs[0], context.getString(R.string.backup_dir_name))
        if(!downloadsDirectory.exists()) {
            downloadsDirectory.mkdirs()
        }
        else {
            // listFiles may return null, which isNullOrEmpty handles; each writable file whose
            // name contains the medical_report string is deleted, and the result of each delete is
            // only logged.
            val pdfDirectory = downloadsDirectory.listFiles()
            if(!pdfDirectory.isNullOrEmpty()) {
                for (files in pdfDirectory) {
                    if (files.canWrite() && files.name.contains(context.getString(R.string.medical_report))) {
                        val fDelete = files.delete()
                        Log.d("GenerateMedicalHistoryPDF", "init: $fDelete")
                    }
                }
            }
        }
        generatePdf(downloadsDirectory)
    }

    private fun generatePdf(downloadsDirectory: File) {
        // The name is the medical_report string, a space and this timestamp; launchPdfWrite
        // appends ".pdf".
        val sdFormat = SimpleDateFormat("yyyy-MM-dd_hhmmss", Locale.getDefault())
        val date = sdFormat.format(Date(System.currentTimeMillis()))
        val fileName: String = context.getString(R.string.medical_report)+" "+date
        // launchPdfWrite only starts the coroutine and returns; the writing itself happens later
        // on the IO dispatcher.
        try {
            launchPdfWrite(downloadsDirectory, fileName)
        } catch (e: PdfException) {
            Log.d("GenerateMedicalHistoryPDF", "setPdfData: DocumentException " + e.message)
        } catch (e: IOException) {
            Log.d("GenerateMedicalHistoryPDF", "setPdfData: IoException " + e.message)
        }
    }

    /**
     * Uses Letter size when ReminderUtils.isNanpCountry accepts the default locale's country code,
     * and A4 for any other country.
     */
    private fun createDocument(document: PdfDocument): Document {
        val currentLocale: String = Locale.getDefault().country
        val pdf: Document
        pdf = if (ReminderUtils.isNanpCountry(currentLocale)) {
            Document(
                document,
                PageSize.LETTER
            )
        } else {
            Document(document, PageSize.A4)
        }
        return pdf
    }

    /**
     * Builds one row of seven cells per history entry; the weights 2,15,3,38,2,38,2 add up to 100
     * percent, and they match the heading table in launchPdfWrite so the columns line up. Columns
     * 1, 3, 5 and 7 hold empty spacer paragraphs, while columns 2, 4 and 6 hold the time, the
     * description and the notes.
     */
    private fun buildHistoryTable( entries: List<History>
    ): Table {
        val tableWidth = floatArrayOf(2f, 15f, 3f, 38f, 2f, 38f, 2f)
        val table = Table(UnitValue.createPercentArray(tableWidth))
        table.setWidth(UnitValue.createPercentValue(100f))
        table.setHorizontalAlignment(HorizontalAlignment.LEFT)
        table.setFixedLayout()
        // The try covers one entry, so an exception is logged and the loop moves on to the next
        // entry.
        for (index in entries.indices) {
            try {
                val history = entries[index]
                val formattedEntryTime =
                    TimeFormatter.formatDate(history.historyTime, context)
                // For historyType 1, notes is the quantity with units and any note from
                // formatQuantity; for other types it is the note text, or blank when the note is
                // null or equals the none string.
                val notes: String = if (history.historyType == 1) {
                    formatQuantity(history)
                } else {
                    if (history.historyInstructionOrNote != context.getString(R.string.none)) {
                        history.historyInstructionOrNote ?: ""
                    } else {
                        ""
                    }
                }
                val appointmentName: String = context.getString(R.string.appointment)
                // Type 1 rows read DrawerTaken or DrawerSkipped plus the name; other types read
                // Taken or Skipped, the appointment word, "on" and the name. A historyMedAction of
                // 1 selects Taken, and any other value selects Skipped.
                val description = if (history.historyType == 1) {
                    formatDescription(history)
                } else {
                    val takenOrSkipped: String =
                        if (history.historyMedAction == 1) context.getString(R.string.Taken) else context.getString(
                            R.string.Skipped
                        )
                    takenOrSkipped + " " + appointmentName + " " + context.getString(R.string.on) + " " + (history.historyName ?: "")
                }
                table.addCell(PdfTemplates.createHeaderCell(Paragraph(""), false))
                table.addCell(PdfTemplates.createHeaderCell(Paragraph(formattedEntryTime.toString()), false))
                table.addCell(PdfTemplates.createHeaderCell(Paragraph(""), false))
                table.addCell(PdfTemplates.createHeaderCell(Paragraph(description), false))
                table.addCell(PdfTemplates.createHeaderCell(Paragraph(""), false))
                table.addCell(PdfTemplates.createHeaderCell(Paragraph(notes), false))
                table.addCell(PdfTemplates.createHeaderCell(Paragraph(""), false))
            } catch (exception: Exception) {
                Log.d("GenerateMedicalHistoryPDF", "addHistoryCell: " + exception.message)
            }
        }
        return table
    }

    /**
     * Adds the dated heading straight into the document and returns the entry table without adding
     * it, so the caller must add it afterward to keep the heading above its rows.
     */
    @Throws(IOException::class)
    private fun addSection(
        document: Document, sectionTitle: String, entries: List<History>
    ): Table {
        val heading = Paragraph()
        val headerFont: PdfFont = PdfFontFactory.createFont("Helvetica-Bold")
        val maroonColor = DeviceRgb(128, 0, 0)
        val sectionHeading = Paragraph(sectionTitle)
            .setFont(headerFont)
            .setFontSize(15f)
            .setFontColor(maroonColor)
        // The heading paragraph is a blank line, the title in 15 pt bold maroon, and then two more
        // blank lines.
        heading.add(Paragraph("\n"))
        heading.add(sectionHeading)
        heading.setPaddingBottom(8f)
        heading.add(Paragraph("\n\n"))
        // The 2/98 split puts an empty first cell before the heading, which indents the heading
        // slightly.
        val headingTableSection = Table(UnitValue.createPercentArray(floatArrayOf(2f, 98f)))
        headingTableSection.setWidth(UnitValue.createPercentValue(100f))
        headingTableSection.setHorizontalAlignment(HorizontalAlignment.LEFT)
        headingTableSection.setFixedLayout()
        val sectionCell = PdfTemplates.createHeaderCell(Paragraph(""), true)
        sectionCell.setPaddingBottom(8f)
        headingTableSection.addCell(sectionCell)
        val cell = PdfTemplates.createHeaderCell(heading, true)
        cell.setWidth(UnitValue.createPercentValue(100f))
        cell.setPaddingBottom(8f)
        headingTableSection.addCell(cell)
        document.add(headingTableSection)
        return buildHistoryTable(entries)
    }

    /**
     * The listener is notified only after close has finished the document; the first argument is
     * the file path given by the caller, and the second is the report title.
     */
    private fun closeDocument(document: Document, fileName: String) {
        document.close()
        listener?.onPdfReady(fileName, context.getString(R.string.medical_report))
    }

    /**
     * Column heading cell: bold 13 pt black text, no border, 10 pt padding on top and 4 pt below;
     * launchPdfWrite uses it for the heading row.
     */
    private fun createHeaderCell(text: String): Cell {
        val boldFont: PdfFont = PdfFontFactory.createFont("Helvetica-Bold")
        val headerParagraph = Paragraph(text)
            .setFont(boldFont)
            .setFontSize(13f)
            .setFontColor(DeviceRgb(0, 0, 0))

        val cell = Cell().add(headerParagraph)
        cell.setBorder(Border.NO_BORDER)
        cell.setPaddingTop(10f)
        cell.setPaddingBottom(4f)
        return cell
    }

    /**
     * Only the first profile is used. Without a profile or a picture, the title is added centered
     * on its own; otherwise a 30/40/30 table holds an empty cell, the title and the decoded photo.
     * PdfException and IOException are logged and the rest of the title is skipped.
     */
    @Throws(IOException::class)
    private suspend fun addTitleSection(
        userProfileItems: List<UserProfile>, document: Document
    ) {
        withContext(CoroutineDispatchers.io()) {
            // Stays true only when a first profile exists and its picture is non-null; the !! on
            // profileImage64 in the photo branch depends on that, because the branch runs only
            // while this flag is true.
            var userImageOptional = true
            PdfTemplates.setDocumentInfo(document)
            try {
                val profileImage64: String?
                if (userProfileItems.isNotEmpty()) {
                    profileImage64 = if (userProfileItems[0].userProfilePic == null) {
                        userImageOptional = false
                        null
                    } else {
                        userProfileItems[0].userProfilePic
                    }
                } else {
                    userImageOptional = false
                    profileImage64 = null
                }
                val headerText: String = context.getString(R.string.medical_report)
                val headerFont: PdfFont = PdfFontFactory.createFont("Helvetica-Bold")
                val distinctiveColor = DeviceRgb(0, 37, 102)
                val centeredHeader = Paragraph(headerText)
                    .setFont(headerFont)
                    .setFontSize(20f)
                    .setFontColor(distinctiveColor).setTextAlignment(TextAlignment.CENTER)
                if (!userImageOptional) {
                    document.add(centeredHeader)
                    document.add(Paragraph("\n"))
                } else {
                    val headerTableSection = Table(
                        UnitValue.createPercentArray(
                            floatArrayOf(
                                30f , 40f, 30f
                            )
                        )
                    )
                    headerTableSection.setWidth(UnitValue.createPercentValue(100f))
                    headerTableSection.setBorder(Border.NO_BORDER)
                    headerTableSection.setFixedLayout()
                    var cell: Cell = Cell(1, 1).add(Paragraph("")).setBorder(Border.NO_BORDER)
                    cell = cell.setWidth(100f)
                    headerTableSection.addCell(cell)
                    cell = Cell().add(centeredHeader).setTextAlignment(TextAlignment.CENTER)
                        .setVerticalAlignment(VerticalAlignment.MIDDLE).setBorder(Border.NO_BORDER)
                    headerTableSection.addCell(cell)
                    // PdfTemplates.decodePhoto turns the stored picture string into the third cell
                    // of the row.
                    val decodePhoto: Cell = PdfTemplates.decodePhoto(profileImage64!!)
                    headerTableSection.addCell(decodePhoto)
                    document.add(headerTableSection)
                    document.add(Paragraph("\n"))
                }
            } catch (exceptionDocument: PdfException) {
                Log.d(
                    "GenerateMedicalHistoryPDF",
                    "addMetaDataAndTitle: " + exceptionDocument.message
                )
            } catch (exceptionIo: IOException) {
                Log.d(
                    "GenerateMedicalHistoryPDF",
                    "addMetaDataAndTitle: " + exceptionIo.message
                )
            }
        }
    }

    /**
     * Reads the group date strings in the range, parses them to numbers with HistoryRepository,
     * and sorts them ascending so the sections come out in that order. Each raw string's history
     * list is stored in a LinkedHashMap under that string.
     */
    private suspend fun addHistoryEntries(document: Document) {
        withContext(CoroutineDispatchers.io()) {
            val entryDates: List<String> = medicalRoomDB.medicationDao.getGroupDatesBetween(startLong,endLong)
            val dates: MutableList<Long> = HistoryRepository.parseGroupDates(entryDates)
            dates.sort()
            val datesHistoryItem: MutableMap<String, List<History>?> =
                LinkedHashMap<String, List<History>?>()
            for (date in entryDates) {
                val historyList: List<History>? =
                    medicalRoomDB.medicationDao.getHistoryByGroupDate(date)
                datesHistoryItem[date] = historyList
            }
            val datesIterator: MutableIterator<Long> = dates.iterator()
            while (datesIterator.hasNext()) {
                val date = datesIterator.next()
                // Each sorted value is formatted again as "dd-MMM-yyyy" in Locale.US to find its
                // map entry; a date whose text does not match a stored key, or whose list is null,
                // produces no section.
                val key = TimeFormatter.formatDate(context,date, "dd-MMM-yyyy",Locale.US)
                val entries: List<History>? = datesHistoryItem[key]
                // The visible title uses the report locale and a weekday pattern, which is
                // separate from the lookup key above.
                val sectionTitle = TimeFormatter.formatDate(context,date, "E, d MMM yyyy",locale)
                if (entries != null) {
                    document.add(
                        addSection(
                            document, sectionTitle, entries
                        )
                    )
                }
                // Each processed date is removed, so the local list is empty once the loop ends.
                datesIterator.remove()
            }
        }
    }

    /**
     * Whole quantities drop the decimals and others print as they are, so 2.0 gives "2" and 1.5
     * gives "1.5". A note is appended only when it is non-empty and differs from the none string.
     */
    private fun formatQuantity(history: History?): String {
        var formattedQuantity = ""
        if (history?.historyMedQuantity?.rem(1.0) == 0.0) {
            formattedQuantity = String.format(Locale.getDefault(), "%.0f", history.historyMedQuantity)
        } else {
            formattedQuantity = String.format("%s", history?.historyMedQuantity)
        }

        return if (history?.historyInstructionOrNote != context.getString(R.string.none) && !history?.historyInstructionOrNote.isNullOrEmpty()) {
            formatEntryWithNote(history, formattedQuantity)
        } else {
            formatEntry(history, formattedQuantity)
        }
    }


    /**
     * Uses historyDosageUnit when set; otherwise the unit comes from the option list at index
     * historyMedQuantityType, singular unless the quantity is above 1. A quantity of 1 gives the
     * singular form, while 1.5 or 2 give the plural, so 2 with note N yields "2 <plural>, N".
     */
    private fun formatEntryWithNote(history: History?, formattedQuantity: String): String {
        var units = history?.historyDosageUnit
        if (units == null) {
            val optionItems = AppSettings.createOptionItems(context)
            units = optionItems[history?.historyMedQuantityType!!].unitSingular
            if (history.historyMedQuantity > 1) {
                units = optionItems[history.historyMedQuantityType].unitPlural
            }
        }
        return "$formattedQuantity $units, ${history?.historyInstructionOrNote}"
    }

    /**
     * Same unit choice as formatEntryWithNote without the note, so 1 with no dosage unit gives "1
     * <singular>".
     */
    private fun formatEntry(history: History?, formattedQuantity: String): String {
        var units = history?.historyDosageUnit
        if (units == null) {
            val optionItems = AppSettings.createOptionItems(context)
            units = optionItems[history?.historyMedQuantityType!!].unitSingular
            if (history.historyMedQuantity > 1) {
                units = optionItems[history.historyMedQuantityType].unitPlural
            }
        }
        return "$formattedQuantity $units"
    }

    /**
     * A historyMedAction of 1 gives DrawerTaken; any other value, or a null history, gives
     * DrawerSkipped.
     */
    private fun formatDescription(history: History?): String {
        val actionText = if (history?.historyMedAction == 1) {
            context.getString(R.string.DrawerTaken)
        } else {
            context.getString(R.string.DrawerSkipped)
        }
        return "$actionText ${history?.historyName ?: ""}"
    }

    /**
     * Builds the profile information table on the IO dispatcher through
     * PdfTemplates.buildInformationTable.
     */
    private suspend fun buildMedicineTable(userProfileItems: List<UserProfile>): Table {
        return withContext(CoroutineDispatchers.io()) {
            PdfTemplates.buildInformationTable(context,userProfileItems)
        }
    }

    /**
     * Writes the parts in a fixed order: title, information table (only when profiles exist),
     * appointment heading, column heading row, dated sections, then close and notify. PdfException
     * and IOException are logged, and the stream is closed in finally whether or not writing
     * succeeded.
     */
    private  fun launchPdfWrite(currentDirectory: File?, fileName: String) {
        val coroutineScope :LifecycleCoroutineScope = lifecycleOwner.lifecycleScope
        coroutineScope.launch(CoroutineDispatchers.io()) {
            var fileOutputStream: FileOutputStream? = null
            try {
            val mediaFile = File(currentDirectory, "$fileName.pdf")
            fileOutputStream =
                FileOutputStream(mediaFile)
            val pdfDoc = PdfDocument(PdfWriter(fileOutputStream))
            val document = createDocument(pdfDoc)
            // The profile rows are read once here and shared by the title section and the
            // information table.
            val userProfileItems : List<UserProfile> = withContext(CoroutineDispatchers.io()) { medicalRoomDB.doseDao.getAllInformation() }
            addTitleSection(userProfileItems, document)
            if (userProfileItems.isNotEmpty()) {
                val information = buildMedicineTable(userProfileItems);
                document.add(information)
                document.add(Paragraph("\n"))
            }
            document.add(
                PdfTemplates.createHeadingTable(
                    context.getString(R.string.appointmentheader)
                )
            )
            // These are the same weights as in buildHistoryTable, so the Time, Summary and Notes
            // headings sit over columns 2, 4 and 6 of every entry row.
            val tableWidth = floatArrayOf(2f, 15f, 3f, 38f, 2f, 38f, 2f)
            val headingTable = Table(UnitValue.createPercentArray(tableWidth))
            headingTable.setWidth(UnitValue.createPercentValue(100f))
            headingTable.setFixedLayout()
            headingTable.setHorizontalAlignment(HorizontalAlignment.LEFT)
            headingTable.addCell(createHeaderCell(""))
            headingTable.addCell(createHeaderCell(context.getString(R.string.time)))
            headingTable.addCell(createHeaderCell(""))
            headingTable.addCell(createHeaderCell(context.getString(R.string.summary)))
            headingTable.addCell(createHeaderCell(""))
            headingTable.addCell(createHeaderCell(context.getString(R.string.Notes)))
            headingTable.addCell(createHeaderCell(""))
            // A 1 pt black bottom border separates the heading row from the entries below it.
            headingTable.setBorderBottom(SolidBorder(DeviceRgb(0, 0, 0), 1f))
            document.add(headingTable)
            addHistoryEntries(document);
            // The absolute path is passed so the listener receives the full location of the
            // written file.
            closeDocument(document, mediaFile.absolutePath);
            } catch (e: PdfException) {
                Log.d("GenerateMedicalHistoryPDF", "launchPdfWrite: PdfException " + e.message)
            } catch (e: IOException) {
                Log.d("GenerateMedicalHistoryPDF", "launchPdfWrite: IoException " + e.message)
            } finally {
                fileOutputStream?.close()
            }
        }
    }

    companion object

}
