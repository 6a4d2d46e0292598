/*
 * Gathers the 31 child views of a form layout under a ConstraintLayout root into one object with a
 * typed public field for each view. The views include a submit button, a country dropdown, several
 * text inputs with their input layouts, images, labels and captions, a scroll view and a toolbar.
 * inflate builds the tree from a fixed layout resource and passes its root to bind. bind looks up
 * each child by ID and calls the private constructor only after all 31 are found. The first
 * missing view stops the search and raises an exception that names it, so a returned binding never
 * holds a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.example.commoncodelibrary.phonenumberfield.CountryDropdown;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import selnerex.com.selnerex.R;

/**
 * Binds the views of the profile form layout.
 */
public final class ProfileFormBinding {

    /**
     * Private; it is the same view that bind searched and cast, exposed only through getRootView.
     */
    @NonNull private final ConstraintLayout rootView;
    @NonNull public final MaterialButton submitButton;
    @NonNull public final CountryDropdown countryDropdown;
    @NonNull public final TextInputEditText nameInput;
    @NonNull public final EditText firstEdit;
    @NonNull public final EditText secondEdit;
    @NonNull public final TextInputEditText thirdInput;
    @NonNull public final TextInputEditText fourthInput;
    @NonNull public final EditText fifthEdit;
    @NonNull public final ImageView imageView;
    @NonNull public final ShapeableImageView avatarImage;
    @NonNull public final LinearLayout contentLayout;
    @NonNull public final ScrollView scrollView;
    @NonNull public final TextInputLayout inputLayoutOne;
    @NonNull public final TextInputLayout inputLayoutTwo;
    @NonNull public final TextInputLayout inputLayoutThree;
    @NonNull public final TextInputLayout inputLayoutFour;
    @NonNull public final TextInputLayout inputLayoutFive;
    @NonNull public final Toolbar toolbar;
    @NonNull public final TextView labelOne;
    @NonNull public final TextView labelTwo;
    @NonNull public final TextView labelThree;
    @NonNull public final TextView labelFour;
    @NonNull public final MaterialTextView captionOne;
    @NonNull public final MaterialTextView captionTwo;
    @NonNull public final MaterialTextView captionThree;
    @NonNull public final TextInputEditText sixthInput;
    @NonNull public final TextInputEditText seventhInput;
    @NonNull public final MaterialTextView footnote;
    @NonNull public final LinearLayout llName;
    @NonNull public final MaterialTextView txtBloodGroup;
    @NonNull public final MaterialTextView txtGender;

    /**
     * Private, so instances come only from bind. The parameter order must match the field
     * assignments below and the argument list at the end of bind. Many neighbouring parameters
     * share a type, such as labelOne to labelFour, so a swap would still compile but wire fields
     * to the wrong views.
     */
    private ProfileFormBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton submitButton,
            @NonNull CountryDropdown countryDropdown, @NonNull TextInputEditText nameInput,
            @NonNull EditText firstEdit, @NonNull EditText secondEdit,
            @NonNull TextInputEditText thirdInput, @NonNull TextInputEditText fourthInput,
            @NonNull EditText fifthEdit, @NonNull ImageView imageView,
            @NonNull ShapeableImageView avatarImage, @NonNull LinearLayout contentLayout,
            @NonNull ScrollView scrollView, @NonNull TextInputLayout inputLayoutOne,
            @NonNull TextInputLayout inputLayoutTwo, @NonNull TextInputLayout inputLayoutThree,
            @NonNull TextInputLayout inputLayoutFour, @NonNull TextInputLayout inputLayoutFive,
            @NonNull Toolbar toolbar, @NonNull TextView labelOne,
            @NonNull TextView labelTwo, @NonNull TextView labelThree,
            @NonNull TextView labelFour, @NonNull MaterialTextView captionOne,
            @NonNull MaterialTextView captionTwo, @NonNull MaterialTextView captionThree,
            @NonNull TextInputEditText sixthInput, @NonNull TextInputEditText seventhInput,
            @NonNull MaterialTextView footnote, @NonNull LinearLayout llName,
            @NonNull MaterialTextView txtBloodGroup, @NonNull MaterialTextView txtGender) {
        this.rootView = rootView;
        this.submitButton = submitButton;
        this.countryDropdown = countryDropdown;
        this.nameInput = nameInput;
        this.firstEdit = firstEdit;
        this.secondEdit = secondEdit;
        this.thirdInput = thirdInput;
        this.fourthInput = fourthInput;
        this.fifthEdit = fifthEdit;
        this.imageView = imageView;
        this.avatarImage = avatarImage;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.inputLayoutOne = inputLayoutOne;
        this.inputLayoutTwo = inputLayoutTwo;
        this.inputLayoutThree = inputLayoutThree;
        this.inputLayoutFour = inputLayoutFour;
        this.inputLayoutFive = inputLayoutFive;
        this.toolbar = toolbar;
        this.labelOne = labelOne;
        this.labelTwo = labelTwo;
        this.labelThree = labelThree;
        this.labelFour = labelFour;
        this.captionOne = captionOne;
        this.captionTwo = captionTwo;
        this.captionThree = captionThree;
        this.sixthInput = sixthInput;
        this.seventhInput = seventhInput;
        this.footnote = footnote;
        this.llName = llName;
        this.txtBloodGroup = txtBloodGroup;
        this.txtGender = txtGender;
    }

    @NonNull
    public ConstraintLayout getRootView() {
        return rootView;
    }

    /**
     * Single-argument form: inflates with no parent, so the root comes back detached and the
     * layout parameters on its XML root are not applied against a parent.
     */
    @NonNull
    public static ProfileFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProfileFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false keeps the return value as the inflated root. With true, inflate would
        // return parent, and bind would search and cast the wrong view.
        View root = inflater.inflate(2131558440, parent, false);
        // Attaching after inflation needs a non-null parent; attachToParent true with a null
        // parent throws NullPointerException here.
        if (attachToParent) {
            parent.addView(root);
        }
        // Every inflation goes through bind, so a layout that lacks any of the 31 IDs fails here
        // rather than later when a field is used.
        return bind(root);
    }

    @NonNull
    public static ProfileFormBinding bind(@NonNull View rootView) {
        // Throws with the resource name of the first missing view.
        int id;
        // The labeled block gives every failed lookup a single exit: break jumps past the return
        // to the throw, so the exception is built in one place.
        missingId:
        {
            // Lookups run from the submit button to txtGender; the numeric IDs rise through
            // footnote, and the last three IDs come from R.id. When several views are absent, the
            // first in this sequence is reported. For example, if both nameInput and labelOne are
            // absent, id is 2131362085 at the break.
            id = 2131361940;
            // findChildViewById infers its return type from the declared variable. A view of an
            // unrelated class under this ID therefore fails with ClassCastException at the
            // assignment, not with the missing-view exception.
            MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            id = 2131362014;
            CountryDropdown countryDropdown = ViewBindings.findChildViewById(rootView, id);
            if (countryDropdown == null) {
                break missingId;
            }

            id = 2131362085;
            TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
            if (nameInput == null) {
                break missingId;
            }

            id = 2131362093;
            EditText firstEdit = ViewBindings.findChildViewById(rootView, id);
            if (firstEdit == null) {
                break missingId;
            }

            id = 2131362094;
            EditText secondEdit = ViewBindings.findChildViewById(rootView, id);
            if (secondEdit == null) {
                break missingId;
            }

            id = 2131362096;
            TextInputEditText thirdInput = ViewBindings.findChildViewById(rootView, id);
            if (thirdInput == null) {
                break missingId;
            }

            id = 2131362098;
            TextInputEditText fourthInput = ViewBindings.findChildViewById(rootView, id);
            if (fourthInput == null) {
                break missingId;
            }

            id = 2131362101;
            EditText fifthEdit = ViewBindings.findChildViewById(rootView, id);
            if (fifthEdit == null) {
                break missingId;
            }

            id = 2131362219;
            ImageView imageView = ViewBindings.findChildViewById(rootView, id);
            if (imageView == null) {
                break missingId;
            }

            id = 2131362279;
            ShapeableImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
            if (avatarImage == null) {
                break missingId;
            }

            // This contentLayout uses ID 2131362327, one lower than the 2131362328 behind
            // PdfViewerBinding.contentLayout, so the two fields refer to views with different IDs
            // despite the shared name.
            id = 2131362327;
            LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = 2131362618;
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            // The five TextInputLayout lookups run before the toolbar and labels. Their order
            // among themselves only decides which one is reported when more than one is absent.
            id = 2131362661;
            TextInputLayout inputLayoutOne = ViewBindings.findChildViewById(rootView, id);
            if (inputLayoutOne == null) {
                break missingId;
            }

            id = 2131362669;
            TextInputLayout inputLayoutTwo = ViewBindings.findChildViewById(rootView, id);
            if (inputLayoutTwo == null) {
                break missingId;
            }

            id = 2131362670;
            TextInputLayout inputLayoutThree = ViewBindings.findChildViewById(rootView, id);
            if (inputLayoutThree == null) {
                break missingId;
            }

            id = 2131362673;
            TextInputLayout inputLayoutFour = ViewBindings.findChildViewById(rootView, id);
            if (inputLayoutFour == null) {
                break missingId;
            }

            id = 2131362675;
            TextInputLayout inputLayoutFive = ViewBindings.findChildViewById(rootView, id);
            if (inputLayoutFive == null) {
                break missingId;
            }

            // Same toolbar ID as in ButtonBarBinding and PdfViewerBinding.
            id = 2131362679;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = 2131362738;
            TextView labelOne = ViewBindings.findChildViewById(rootView, id);
            if (labelOne == null) {
                break missingId;
            }

            id = 2131362743;
            TextView labelTwo = ViewBindings.findChildViewById(rootView, id);
            if (labelTwo == null) {
                break missingId;
            }

            id = 2131362744;
            TextView labelThree = ViewBindings.findChildViewById(rootView, id);
            if (labelThree == null) {
                break missingId;
            }

            id = 2131362747;
            TextView labelFour = ViewBindings.findChildViewById(rootView, id);
            if (labelFour == null) {
                break missingId;
            }

            id = 2131362823;
            MaterialTextView captionOne = ViewBindings.findChildViewById(rootView, id);
            if (captionOne == null) {
                break missingId;
            }

            id = 2131362826;
            MaterialTextView captionTwo = ViewBindings.findChildViewById(rootView, id);
            if (captionTwo == null) {
                break missingId;
            }

            id = 2131362827;
            MaterialTextView captionThree = ViewBindings.findChildViewById(rootView, id);
            if (captionThree == null) {
                break missingId;
            }

            id = 2131362828;
            TextInputEditText sixthInput = ViewBindings.findChildViewById(rootView, id);
            if (sixthInput == null) {
                break missingId;
            }

            id = 2131362829;
            TextInputEditText seventhInput = ViewBindings.findChildViewById(rootView, id);
            if (seventhInput == null) {
                break missingId;
            }

            id = 2131362832;
            MaterialTextView footnote = ViewBindings.findChildViewById(rootView, id);
            if (footnote == null) {
                break missingId;
            }

            // The last three IDs come from the R class instead of literals. They are checked the
            // same way, and id holds the failing one at a break.
            id = R.id.llName;
            LinearLayout llName = ViewBindings.findChildViewById(rootView, id);
            if (llName == null) {
                break missingId;
            }

            id = R.id.txtBloodGroup;
            MaterialTextView txtBloodGroup = ViewBindings.findChildViewById(rootView, id);
            if (txtBloodGroup == null) {
                break missingId;
            }

            id = R.id.txtGender;
            MaterialTextView txtGender = ViewBindings.findChildViewById(rootView, id);
            if (txtGender == null) {
                break missingId;
            }

            // Reached only when all 31 lookups returned non-null. The cast needs rootView to be a
            // ConstraintLayout and throws ClassCastException otherwise.
            return new ProfileFormBinding((ConstraintLayout) rootView, submitButton, countryDropdown,
                    nameInput, firstEdit, secondEdit, thirdInput, fourthInput, fifthEdit, imageView,
                    avatarImage, contentLayout, scrollView, inputLayoutOne, inputLayoutTwo,
                    inputLayoutThree, inputLayoutFour, inputLayoutFive, toolbar, labelOne, labelTwo,
                    labelThree, labelFour, captionOne, captionTwo, captionThree, sixthInput,
                    seventhInput, footnote, llName, txtBloodGroup, txtGender);
        }
        // Reached only through a break, with id set to the lookup that failed. getResourceName
        // turns that ID into its package:type/entry name and throws Resources.NotFoundException if
        // the ID is not defined.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
