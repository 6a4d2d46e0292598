package app.listener

/**
 * Told when a report PDF has been written: its file path and the title to show it under.
 */
interface PdfListener {
    fun onPdfReady(pdfPath: String, title: String)
}
