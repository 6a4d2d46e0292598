/*
 * Builds the parts of an iText PDF layout for a user's medical profile report, all from a
 * companion object so callers need no instance. createHeadingTable and setDocumentInfo set up the
 * title band and the file metadata. buildInformationTable lays out the first profile's fields as
 * five rows of seven cells, and decodePhoto turns a Base64 photo into a round 60-point image cell.
 * The private helpers style each paragraph and wrap it in a borderless cell, and the last two
 * public methods build centered cells whose padding and bottom rule depend on where the cell sits.
 * No method keeps state between calls; each returns a new table or cell for the caller to add to
 * its Document.
 */
package app.alarm

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.util.Base64
import app.common.CoroutineDispatchers
import app.medical.UserProfile
import com.itextpdf.io.image.ImageDataFactory
import com.itextpdf.kernel.colors.DeviceRgb
import com.itextpdf.kernel.exceptions.PdfException
import com.itextpdf.kernel.font.PdfFont
import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.layout.Document
import com.itextpdf.layout.borders.Border
import com.itextpdf.layout.borders.SolidBorder
import com.itextpdf.layout.element.Cell
import com.itextpdf.layout.element.Image
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.element.Table
import com.itextpdf.layout.properties.HorizontalAlignment
import com.itextpdf.layout.properties.TextAlignment
import com.itextpdf.layout.properties.UnitValue
import com.itextpdf.layout.properties.VerticalAlignment
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import selnerex.com.selnerex.R

/**
 * Has no members of its own; all behaviour sits in the Helpers companion, reached as
 * PdfTemplates.createHeadingTable and so on.
 */
abstract class PdfTemplates {
    companion object Helpers {
        private fun toCircle(bitmap: Bitmap): Bitmap {
            // The output is a square as wide as the shorter side, so a 300x200 photo gives size
            // 200.
            val size = bitmap.width.coerceAtMost(bitmap.height)
            val outPut = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(outPut)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)

            // The same rect is both source and destination, so the top-left size-by-size area of
            // the photo is copied unscaled rather than a centered crop. In the 300x200 case the
            // right 100 pixels are dropped.
            val rect = Rect(0, 0, size, size)

            // getting center of the canvas
            val radius = size/2f
            // The circle is drawn first with the default opaque paint and acts as the mask for the
            // bitmap draw below.
            canvas.drawCircle(radius, radius, radius, paint)
            // This must come after drawCircle. Set earlier, the circle itself would be drawn under
            // SRC_IN against an empty canvas and leave nothing. The corners stay transparent
            // because ARGB_8888 has an alpha channel.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

            // SRC_IN keeps only the part of the bitmap inside the circle
            canvas.drawBitmap(bitmap, rect, rect, paint)
            return outPut
        }

        /**
         * Build one pdf cell with a paragraph, plus padding and optional bottom border rules.
         */
        private fun buildParagraphCell(paragraph: Paragraph, padded: Boolean, bordered: Boolean): Cell {
            // Every cell starts borderless and left-aligned, and the flags below only add padding
            // or a bottom rule on top of that.
            return Cell()
                .add(paragraph)
                .setBorder(Border.NO_BORDER)
                .setHorizontalAlignment(HorizontalAlignment.LEFT)
                .apply {
                    if (padded) setPaddingBottom(12f)
                    // If padded and bordered were both true, the bordered padding of 10 would win
                    // because it is set second. The callers in this file never pass both. When all
                    // seven cells of a row are bordered, their grey 1-point rules join into one
                    // line under the row.
                    if (bordered) {
                        setPaddingBottom(10f)
                        setBorderBottom(SolidBorder(DeviceRgb(105, 105, 105), 1f))
                    }
                }
        }

        private fun buildSpannedCell(paragraph: Paragraph): Cell {
            // Cell(0, 5) makes the cell span five columns, so a spacer, a label and this cell fill
            // one whole seven-column row of the information table.
            return Cell(0, 5)
                .add(paragraph)
                .setBorder(Border.NO_BORDER)
                .setHorizontalAlignment(HorizontalAlignment.LEFT)
        }

        private fun applyFontStyle(
            paragraph: Paragraph,
            font: PdfFont,
            fontSize: Float,
            color: DeviceRgb
        ): Paragraph {
            // Returns the same paragraph it was given, so the call can be nested straight inside a
            // cell builder.
            return paragraph
                .setFont(font)
                .setFontSize(fontSize)
                .setFontColor(color)
        }

        fun createHeadingTable(headingTitle: String): Table {
            val mHeadTable = Table(UnitValue.createPercentArray(floatArrayOf(1f)))
                .setWidth(UnitValue.createPercentValue(100f))
                .setFixedLayout()
            val headingFont = PdfFontFactory.createFont(com.itextpdf.io.font.constants.StandardFonts.HELVETICA_BOLD)
            // The trailing newline adds an empty line under the title inside the cell. That line
            // plus 8 points of padding is the gap above the rule.
            val heading = Paragraph(headingTitle)
                .setFont(headingFont)
                .setFontSize(16f)
                .setFontColor(DeviceRgb(0, 37, 102))
                .setTextAlignment(TextAlignment.LEFT)
                .add("\n")

            mHeadTable.addCell(
                Cell().add(heading)
                    .setBorder(Border.NO_BORDER)
                    .setVerticalAlignment(VerticalAlignment.MIDDLE)
                    .setPaddingBottom(8f)
            )
            // The 3-point rule is set on the one-column table, not on the cell, so it runs the
            // full page width under the heading.
            mHeadTable.setBorderBottom(SolidBorder(DeviceRgb(0, 0, 0), 3f))
            mHeadTable.setMarginBottom(8f)
            return mHeadTable
        }

        fun setDocumentInfo(document: Document) {
            // Goes through the Document's underlying PdfDocument, so this must run before that
            // document is closed for the fields to be written. Title, subject and keywords all get
            // the same string.
            val documentInfo = document.pdfDocument.documentInfo
            documentInfo.setTitle("Medical Profile")
            documentInfo.setSubject("Medical Profile")
            documentInfo.setKeywords("Medical Profile")
            documentInfo.setAuthor("Example Software, Inc")
            documentInfo.setCreator("Example Software, Inc")
        }


        fun buildInformationTable(context: Context, arrData: List<UserProfile>): Table {
            // runBlocking lets this non-suspending method wait for the two suspend lookups below,
            // blocking the calling thread until they return.
            return runBlocking {
                // Seven columns: a 2% left gutter, then label and value at 28% and 23%, a 3% gap,
                // then a second label and value at 23% and 21%, and a final 0% column. They add up
                // to 100%, and every row below adds exactly seven cells to match.
                val table = Table(UnitValue.createPercentArray(floatArrayOf(2f, 28f, 23f, 3f, 23f, 21f, 0f)))
                    .setWidth(UnitValue.createPercentValue(100f))
                    .setHorizontalAlignment(HorizontalAlignment.LEFT)
                    .setFixedLayout()
                try {
                    // An empty list throws here. Any exception is logged in the catch and passed
                    // on to the caller, so no partly filled table is returned.
                    val item = arrData[0]
                    // A dateOfBirth of 0L is treated as unset and shows as a blank cell instead of
                    // a formatted date.
                    val dob = if(item.dateOfBirth != 0L)
                        TimeFormatter.formatDate(item.dateOfBirth, context) else ""
                    val font: PdfFont = PdfFontFactory.createFont(com.itextpdf.io.font.constants.StandardFonts.HELVETICA)
                    val color = DeviceRgb(0, 0, 0)

                    //PHONE NO
                    val phoneNo = item.userPhoneNumber.toString().split(":")
                    // With no colon the whole number is used. Otherwise only the part after the
                    // first colon is shown, so "mobile:5551234" shows "5551234", and anything
                    // after a second colon is dropped.
                    val userPhoneNo = if (phoneNo.size == 1) item.userPhoneNumber else phoneNo[1]
                    val blood: String = item.bloodGroup ?: ""
                    val fontSize = 14f
                    // Each async is awaited at once, so the two lookups run one after the other on
                    // this runBlocking's thread.
                    val defaultUnit = async { resolveStatusMessage(context) }.await()
                    // The resolved text is appended after the weight with a space, so a weight of
                    // 70 and a result of "kg" give "70 kg".
                    val weight: String = "${item.weight} $defaultUnit"
                    val doctor: String = async { ReminderUtils.getDoctorLabel(context, item.height) }.await()
                    val gender: String = item.gender ?: ""
                    val insurance: String = item.medicalInsurance ?: ""
                    val insuranceID: String = item.medicalInsuranceId ?: ""
                    // setting cell values
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        ""), font, fontSize, color), false, false))
                    // Row 1: gutter, name label, then the name spanning the other five columns.
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        context.getString(R.string.label_name)), font, fontSize, color), false, false))
                    table.addCell(buildSpannedCell(applyFontStyle(Paragraph(
                        item.userName), font, fontSize, color)))

                    // Spacing.
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        ""), font, fontSize, color), false, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        context.getString(R.string.label_phone)), font, fontSize, color), false, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        userPhoneNo), font, fontSize, color), false, false))

                    // Spacing.
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        "" ), font, fontSize, color), false, false))
                    table.addCell(buildParagraphCell(applyFontStyle(
                            Paragraph(context.getString(R.string.label_blood)).setFont(font), font, fontSize, color), false, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        blood), font, fontSize, color), false, false))

                    // Spacing.
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        "" ), font, fontSize, color), false, false))
                    // This empty cell is the gutter of row 3, which holds date of birth and
                    // weight.
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        "" ), font, fontSize, color), false, false))


                    //spacing
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        context.getString(R.string.dob)), font, fontSize, color), false, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(dob), font, fontSize, color), false, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(""), font, fontSize, color), false, false))

                    //spacing
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        context.getString(R.string.report_weight)), font, fontSize, color), false, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(weight), font, fontSize, color), false, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(""), font, fontSize, color), false, false))

                    // spacing
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        ""), font, fontSize, color), false, true))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        context.getString(R.string.label_gender)), font, fontSize, color), false, true))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(gender), font, fontSize, color), false, true))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(""), font, fontSize, color), false, true))

                    //spacing
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        context.getString(R.string.hint_doctor_height)), font, fontSize, color), false, true))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(doctor), font, fontSize, color), false, true))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(""), font, fontSize, color), false, true))

                    //spacing
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        ""), font, fontSize, color), true, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        context.getString(R.string.label_medical_insurance)), font, fontSize, color), true, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(insurance), font, fontSize, color), true, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(""), font, fontSize, color), true, false))


                    //spacing
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(
                        context.getString(R.string.label_medical_id)), font, fontSize, color), true, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(insuranceID), font, fontSize, color), true, false))
                    table.addCell(buildParagraphCell(applyFontStyle(Paragraph(""), font, fontSize, color), true, false))

                } catch (e: Exception) {
                    // Errors are logged and then passed on to the caller.
                    e.printStackTrace()
                    // Wrapping the exception in PdfException keeps the original as its cause, so
                    // callers only have to catch one type.
                    throw PdfException(e)
                }
                table
            }
        }

        suspend fun decodePhoto(photoEncoded: String?): Cell {
            // Decoding, masking and PNG encoding all run on the IO dispatcher, off the caller's
            // thread.
            return withContext(CoroutineDispatchers.io) {
                //profile photo
                val imageAsBytes: ByteArray = Base64.decode(photoEncoded!!, Base64.DEFAULT)
                val sourceBitmap = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.size)
                val circularBitmap = toCircle(sourceBitmap)
                circularBitmap.let {
                    val stream = ByteArrayOutputStream().use { stream ->
                        circularBitmap.compress(Bitmap.CompressFormat.PNG, 80, stream)
                        // ImageDataFactory copies the bytes out before use closes the stream.
                        ImageDataFactory.create(stream.toByteArray())
                    }
                    // The image is scaled to 60 by 60 points whatever the photo's pixel size, and
                    // it is pushed to the right edge of its cell.
                    val cropEnd = Image(stream).scaleAbsolute(60f, 60f)
                        .setHorizontalAlignment(HorizontalAlignment.RIGHT)
                    Cell().add(cropEnd)
                        .setBorder(Border.NO_BORDER)
                        .setPaddingTop(5f)
                        .setPaddingRight(5f)
                }
            }

        }

        fun createHeaderCell(paragraph: Paragraph, isFirstCell: Boolean): Cell {
            // The cell is borderless and centered. Cells that are not first get a negative top
            // padding of 8, which pulls their content up toward the cell above, and 8 points of
            // bottom padding.
            val footerCell =  Cell()
                .setBorder(Border.NO_BORDER)
                .setHorizontalAlignment(HorizontalAlignment.CENTER)
                .also { if (!isFirstCell)
                    it.setPaddingTop(-8f).setPaddingBottom(8f) }
            footerCell.setBorder(Border.NO_BORDER)
            footerCell.add(paragraph)
            return footerCell
        }
        fun createDividerCell(paragraph: Paragraph, isLastCell: Boolean,  hasDivider: Boolean): Cell {
            // When hasDivider is true the cell has no border and 8 points of bottom padding. When
            // it is false it gets a 0.5-point black bottom rule instead. Top padding is always 8,
            // and bottom padding is also 8 for non-last cells. So only a last cell without
            // hasDivider keeps the default bottom padding.
            val footerCell = Cell().add(paragraph)
            if (hasDivider) {
                footerCell.setBorder(Border.NO_BORDER)
                footerCell.setPaddingBottom(8f)
            } else {
                footerCell.setBorder(Border.NO_BORDER)
                footerCell.setBorderBottom(SolidBorder(DeviceRgb(0, 0, 0), 0.5f))
            }
            footerCell.setHorizontalAlignment(HorizontalAlignment.CENTER)
            footerCell.setPaddingTop(8f)
            // Set bottom padding only for non-last cells
            if (!isLastCell) {
                footerCell.setPaddingBottom(8f)
            }
            return footerCell
        }
    }
}
