/*
 * Holds typed references to eight children of a ConstraintLayout root: two linear layouts, a
 * nested scroll view, two RecyclerViews, a scroll view and two text views. bind is the only
 * factory: it takes a view tree the caller already built, looks up each child by ID in ascending
 * order, and constructs the binding only when all eight are found. A missing child ends the
 * lookups with an exception that names it, so every public field of a returned binding is
 * non-null.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

/**
 * Binds the views of a layout with two recycler lists.
 */
public final class RecyclerListBinding {

    /**
     * Holds the same view that bind searched; the cast in bind ensures it is a ConstraintLayout.
     */
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final LinearLayout llOldAppointment;
    @NonNull public final LinearLayout llUpComingAppointment;
    @NonNull public final NestedScrollView nestedScrollView;
    @NonNull public final RecyclerView listOne;
    @NonNull public final RecyclerView listTwo;
    @NonNull public final ScrollView svEmptyScreen;
    @NonNull public final MaterialTextView captionOne;
    @NonNull public final MaterialTextView captionTwo;

    /**
     * Private, so bind is the only way to build an instance. The parameter order must match the
     * argument list in bind: the two LinearLayouts, the two RecyclerViews and the two text views
     * each share a type, so a swap would compile but bind the wrong views.
     */
    private RecyclerListBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout llOldAppointment,
            @NonNull LinearLayout llUpComingAppointment, @NonNull NestedScrollView nestedScrollView,
            @NonNull RecyclerView listOne, @NonNull RecyclerView listTwo,
            @NonNull ScrollView svEmptyScreen, @NonNull MaterialTextView captionOne,
            @NonNull MaterialTextView captionTwo) {
        this.rootView = rootView;
        this.llOldAppointment = llOldAppointment;
        this.llUpComingAppointment = llUpComingAppointment;
        this.nestedScrollView = nestedScrollView;
        this.listOne = listOne;
        this.listTwo = listTwo;
        this.svEmptyScreen = svEmptyScreen;
        this.captionOne = captionOne;
        this.captionTwo = captionTwo;
    }

    @NonNull
    public static RecyclerListBinding bind(@NonNull View rootView) {
        // Throws with the resource name of the first missing view.
        int id;
        missingId:
        {
            // When several children are absent, the first in this ascending sequence is reported.
            // For example, with both lists absent, id is 2131362536 at the break, so listOne is
            // the view named.
            id = 2131362324;
            LinearLayout llOldAppointment = ViewBindings.findChildViewById(rootView, id);
            if (llOldAppointment == null) {
                break missingId;
            }

            id = 2131362336;
            LinearLayout llUpComingAppointment = ViewBindings.findChildViewById(rootView, id);
            if (llUpComingAppointment == null) {
                break missingId;
            }

            id = 2131362428;
            NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
            if (nestedScrollView == null) {
                break missingId;
            }

            id = 2131362536;
            RecyclerView listOne = ViewBindings.findChildViewById(rootView, id);
            if (listOne == null) {
                break missingId;
            }

            id = 2131362539;
            RecyclerView listTwo = ViewBindings.findChildViewById(rootView, id);
            if (listTwo == null) {
                break missingId;
            }

            id = 2131362619;
            ScrollView svEmptyScreen = ViewBindings.findChildViewById(rootView, id);
            if (svEmptyScreen == null) {
                break missingId;
            }

            id = 2131362779;
            MaterialTextView captionOne = ViewBindings.findChildViewById(rootView, id);
            if (captionOne == null) {
                break missingId;
            }

            id = 2131362807;
            MaterialTextView captionTwo = ViewBindings.findChildViewById(rootView, id);
            if (captionTwo == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root; a view of another type throws
            // ClassCastException here, even after all eight lookups succeed.
            return new RecyclerListBinding((ConstraintLayout) rootView, llOldAppointment, llUpComingAppointment,
                    nestedScrollView, listOne, listTwo, svEmptyScreen, captionOne, captionTwo);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
