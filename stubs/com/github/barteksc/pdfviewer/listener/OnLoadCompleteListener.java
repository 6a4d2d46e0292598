// Stand-in for AndroidPdfViewer's load callback (see PDFView in the folder above).
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
