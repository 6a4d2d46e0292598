// Stand-in for AndroidPdfViewer's error callback (see PDFView in the folder above).
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
