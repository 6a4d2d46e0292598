/*
 * Holds typed references to seventeen children of a ConstraintLayout root: six images, two cards,
 * an inner ConstraintLayout, two switches and six text views. inflate builds the tree from a fixed
 * layout resource and passes the root to bind. bind looks up each child by ID in ascending order
 * and calls the private constructor only when all seventeen are found. A missing child stops the
 * lookups and throws an exception that names it, so every field of a returned binding is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;

/**
 * Binds the views of the switch settings layout.
 */
public final class SwitchSettingsBinding {

    /**
     * Set to the view that bind searched and exposed through getRootView. It is distinct from
     * innerLayout, which is a child found by its own ID.
     */
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final ImageView iconOne;
    @NonNull public final MaterialCardView cardOne;
    @NonNull public final MaterialCardView cardTwo;
    @NonNull public final ConstraintLayout innerLayout;
    @NonNull public final ImageView iconTwo;
    @NonNull public final ImageView iconThree;
    @NonNull public final ImageView iconFour;
    @NonNull public final ImageView iconFive;
    /**
     * Both switches are typed as SwitchCompat. A view under their IDs that is not a SwitchCompat
     * fails at the typed assignment in bind with ClassCastException.
     */
    @NonNull public final SwitchCompat switchOne;
    @NonNull public final SwitchCompat switchTwo;
    @NonNull public final ImageView iconSix;
    @NonNull public final TextView titleOne;
    @NonNull public final TextView titleTwo;
    @NonNull public final TextView titleThree;
    @NonNull public final TextView titleFour;
    @NonNull public final TextView titleFive;
    @NonNull public final TextView titleSix;

    /**
     * Private, so instances come only from bind. Six ImageViews and six TextViews share types, so
     * a reordered argument list in bind would still compile but tie fields to the wrong views.
     */
    private SwitchSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconOne,
            @NonNull MaterialCardView cardOne, @NonNull MaterialCardView cardTwo,
            @NonNull ConstraintLayout innerLayout, @NonNull ImageView iconTwo,
            @NonNull ImageView iconThree, @NonNull ImageView iconFour,
            @NonNull ImageView iconFive, @NonNull SwitchCompat switchOne,
            @NonNull SwitchCompat switchTwo, @NonNull ImageView iconSix,
            @NonNull TextView titleOne, @NonNull TextView titleTwo,
            @NonNull TextView titleThree, @NonNull TextView titleFour,
            @NonNull TextView titleFive, @NonNull TextView titleSix) {
        this.rootView = rootView;
        this.iconOne = iconOne;
        this.cardOne = cardOne;
        this.cardTwo = cardTwo;
        this.innerLayout = innerLayout;
        this.iconTwo = iconTwo;
        this.iconThree = iconThree;
        this.iconFour = iconFour;
        this.iconFive = iconFive;
        this.switchOne = switchOne;
        this.switchTwo = switchTwo;
        this.iconSix = iconSix;
        this.titleOne = titleOne;
        this.titleTwo = titleTwo;
        this.titleThree = titleThree;
        this.titleFour = titleFour;
        this.titleFive = titleFive;
        this.titleSix = titleSix;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    /**
     * Callers who want a detached view pass null and false. A null parent with attachToParent true
     * throws NullPointerException at addView.
     */
    @NonNull
    public static SwitchSettingsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that inflate returns the layout root, not parent, because
        // that root is the view bind must search and cast.
        View root = inflater.inflate(2131558442, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SwitchSettingsBinding bind(@NonNull View rootView) {
        // Throws with the resource name of the first missing view.
        int id;
        // The labeled block gives all seventeen failed lookups one exit: break skips the return
        // and lands on the throw, with id still holding the ID that failed.
        missingId:
        {
            // Lookups run in ascending ID order, so when several views are absent the earliest one
            // is reported. For example, with cardTwo and switchOne both absent, id is 2131361963
            // at the break.
            id = 2131361871;
            ImageView iconOne = ViewBindings.findChildViewById(rootView, id);
            if (iconOne == null) {
                break missingId;
            }

            id = 2131361962;
            MaterialCardView cardOne = ViewBindings.findChildViewById(rootView, id);
            if (cardOne == null) {
                break missingId;
            }

            id = 2131361963;
            MaterialCardView cardTwo = ViewBindings.findChildViewById(rootView, id);
            if (cardTwo == null) {
                break missingId;
            }

            id = 2131361984;
            ConstraintLayout innerLayout = ViewBindings.findChildViewById(rootView, id);
            if (innerLayout == null) {
                break missingId;
            }

            id = 2131362220;
            ImageView iconTwo = ViewBindings.findChildViewById(rootView, id);
            if (iconTwo == null) {
                break missingId;
            }

            id = 2131362226;
            ImageView iconThree = ViewBindings.findChildViewById(rootView, id);
            if (iconThree == null) {
                break missingId;
            }

            id = 2131362227;
            ImageView iconFour = ViewBindings.findChildViewById(rootView, id);
            if (iconFour == null) {
                break missingId;
            }

            id = 2131362228;
            ImageView iconFive = ViewBindings.findChildViewById(rootView, id);
            if (iconFive == null) {
                break missingId;
            }

            id = 2131362546;
            SwitchCompat switchOne = ViewBindings.findChildViewById(rootView, id);
            if (switchOne == null) {
                break missingId;
            }

            id = 2131362547;
            SwitchCompat switchTwo = ViewBindings.findChildViewById(rootView, id);
            if (switchTwo == null) {
                break missingId;
            }

            id = 2131362590;
            ImageView iconSix = ViewBindings.findChildViewById(rootView, id);
            if (iconSix == null) {
                break missingId;
            }

            id = 2131362696;
            TextView titleOne = ViewBindings.findChildViewById(rootView, id);
            if (titleOne == null) {
                break missingId;
            }

            id = 2131362697;
            TextView titleTwo = ViewBindings.findChildViewById(rootView, id);
            if (titleTwo == null) {
                break missingId;
            }

            id = 2131362698;
            TextView titleThree = ViewBindings.findChildViewById(rootView, id);
            if (titleThree == null) {
                break missingId;
            }

            id = 2131362790;
            TextView titleFour = ViewBindings.findChildViewById(rootView, id);
            if (titleFour == null) {
                break missingId;
            }

            id = 2131362791;
            TextView titleFive = ViewBindings.findChildViewById(rootView, id);
            if (titleFive == null) {
                break missingId;
            }

            id = 2131362812;
            TextView titleSix = ViewBindings.findChildViewById(rootView, id);
            if (titleSix == null) {
                break missingId;
            }

            // Reached only when all seventeen lookups succeeded; the cast throws
            // ClassCastException if the root is not a ConstraintLayout.
            return new SwitchSettingsBinding((ConstraintLayout) rootView, iconOne, cardOne, cardTwo,
                    innerLayout, iconTwo, iconThree, iconFour, iconFive, switchOne, switchTwo, iconSix,
                    titleOne, titleTwo, titleThree, titleFour, titleFive, titleSix);
        }
        // getResourceName returns the failing ID's package:type/entry name, and itself throws
        // Resources.NotFoundException for an ID that is not defined.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
