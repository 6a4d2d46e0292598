/*
 * Holds typed references to the children of a ConstraintLayout root: a linear layout, a progress
 * bar, a PDFView, two images and a toolbar. inflate builds the tree from a fixed layout resource
 * and always routes it through bind. bind looks each child up by ID in ascending order and builds
 * the binding only when all six are present. The first absent ID stops the lookups and is reported
 * in an exception, so every public field of a returned binding is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.github.barteksc.pdfviewer.PDFView;

/**
 * Binds the views of the PDF viewer layout.
 */
public final class PdfViewerBinding {

    @NonNull private final ConstraintLayout rootView;
    @NonNull public final LinearLayout contentLayout;
    @NonNull public final ProgressBar progressBar;
    @NonNull public final PDFView pdfView;
    @NonNull public final ImageView imageOne;
    @NonNull public final ImageView imageTwo;
    @NonNull public final Toolbar toolbar;

    private PdfViewerBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout contentLayout,
            @NonNull ProgressBar progressBar, @NonNull PDFView pdfView,
            @NonNull ImageView imageOne, @NonNull ImageView imageTwo,
            @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.contentLayout = contentLayout;
        this.progressBar = progressBar;
        this.pdfView = pdfView;
        this.imageOne = imageOne;
        this.imageTwo = imageTwo;
        this.toolbar = toolbar;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    @NonNull
    public static PdfViewerBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent the inflated root comes back unattached, and the layout parameters on
        // its XML root are not resolved against any parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PdfViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(2131558441, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PdfViewerBinding bind(@NonNull View rootView) {
        // Throws with the resource name of the first missing view.
        int id;
        missingId:
        {
            id = 2131362328;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131362477;
            ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
            if (progressBar == null) {
                break missingId;
            }

            id = 2131362481;
            PDFView pdfView = ViewBindings.findChildViewById(rootView, id);
            if (pdfView == null) {
                break missingId;
            }

            id = 2131362571;
            ImageView imageOne = ViewBindings.findChildViewById(rootView, id);
            if (imageOne == null) {
                break missingId;
            }

            id = 2131362572;
            ImageView imageTwo = ViewBindings.findChildViewById(rootView, id);
            if (imageTwo == null) {
                break missingId;
            }

            // This toolbar ID is the same one looked up in ButtonBarBinding and
            // ProfileFormBinding.
            id = 2131362679;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast needs rootView to be a ConstraintLayout; any other root type throws
            // ClassCastException here, even after all lookups succeeded.
            return new PdfViewerBinding((ConstraintLayout) rootView, contentLayout, progressBar,
                    pdfView, imageOne, imageTwo, toolbar);
        }
        // getResourceName gives the package:type/entry form of the failing ID, and throws
        // Resources.NotFoundException if that ID is not defined in the app's resources.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
