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
     * All fields are set once from bind through the private constructor. Nothing else creates this
     * binding.
     */
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final LinearLayout linearOne;
    @NonNull public final LinearLayout linearTwo;
    @NonNull public final NestedScrollView nestedScroll;
    @NonNull public final RecyclerView listOne;
    @NonNull public final RecyclerView listTwo;
    @NonNull public final ScrollView scrollView;
    @NonNull public final MaterialTextView captionOne;
    @NonNull public final MaterialTextView captionTwo;

    private RecyclerListBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout linearOne,
            @NonNull LinearLayout linearTwo, @NonNull NestedScrollView nestedScroll,
            @NonNull RecyclerView listOne, @NonNull RecyclerView listTwo,
            @NonNull ScrollView scrollView, @NonNull MaterialTextView captionOne,
            @NonNull MaterialTextView captionTwo) {
        this.rootView = rootView;
        this.linearOne = linearOne;
        this.linearTwo = linearTwo;
        this.nestedScroll = nestedScroll;
        this.listOne = listOne;
        this.listTwo = listTwo;
        this.scrollView = scrollView;
        this.captionOne = captionOne;
        this.captionTwo = captionTwo;
    }

    /**
     * Only bind is offered, so the caller supplies an already inflated view whose root must be a
     * ConstraintLayout.
     */
    @NonNull
    public static RecyclerListBinding bind(@NonNull View rootView) {
        // Throws with the resource name of the first missing view.
        int id;
        // id is written before each lookup, so a break leaves it holding the id of the view that
        // was not found.
        missingId:
        {
            id = 2131362324;
            LinearLayout linearOne = ViewBindings.findChildViewById(rootView, id);
            if (linearOne == null) {
                break missingId;
            }

            id = 2131362336;
            LinearLayout linearTwo = ViewBindings.findChildViewById(rootView, id);
            if (linearTwo == null) {
                break missingId;
            }

            // Both a NestedScrollView and a ScrollView are required, each under its own id. A view
            // of the wrong class at either id throws ClassCastException.
            id = 2131362428;
            NestedScrollView nestedScroll = ViewBindings.findChildViewById(rootView, id);
            if (nestedScroll == null) {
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
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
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

            // The two RecyclerViews and the two captions share types, so swapping them here would
            // still compile.
            return new RecyclerListBinding((ConstraintLayout) rootView, linearOne, linearTwo,
                    nestedScroll, listOne, listTwo, scrollView, captionOne, captionTwo);
        }
        // Only the first missing view is named, even if later ones are missing too.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
