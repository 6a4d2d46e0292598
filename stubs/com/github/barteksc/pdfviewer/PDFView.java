// Stand-in for AndroidPdfViewer's PDFView (com.github.mhiew:android-pdf-viewer): the served library
// draws pages with pdfium's native code, which doesn't run on the JVM that hosts the app here. This
// plain view reads the document with iText and shows its page count instead of the pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.kernel.pdf.PdfReader;

import java.io.InputStream;

public class PDFView extends TextView {
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public int getPageCount() {
        return pageCount;
    }

    public class Configurator {
        private final Uri uri;
        private OnErrorListener onErrorListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        /** Reads the document and reports the outcome on the main thread, as the library does. */
        public void load() {
            Handler main = new Handler(Looper.getMainLooper());
            try (InputStream in = getContext().getContentResolver().openInputStream(uri);
                 PdfDocument document = new PdfDocument(new PdfReader(in))) {
                int pages = document.getNumberOfPages();
                main.post(() -> {
                    pageCount = pages;
                    setText(pages + (pages == 1 ? " page" : " pages"));
                    if (onLoadCompleteListener != null) onLoadCompleteListener.loadComplete(pages);
                });
            } catch (Exception e) {
                Log.w("PDFView", "load: " + uri, e);
                main.post(() -> {
                    if (onErrorListener != null) onErrorListener.onError(e);
                });
            }
        }
    }
}
