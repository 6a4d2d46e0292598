/*
 * Holds the country spinner and the text input of the country_dropdown layout. inflate creates the
 * view tree and hands its root to bind, which finds both views by id, spinner first. bind returns
 * a holder only when both exist. If one is missing, bind throws with that view's resource name, so
 * the public fields are never null.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import selnerex.com.selnerex.R;

/**
 * Binds the views of the country dropdown: the country spinner and the text input beside it.
 */
public final class CountryDropdownBinding {

    @NonNull private final LinearLayout rootView;
    @NonNull public final Spinner countrySpinner;
    @NonNull public final AutoCompleteTextView input;

    private CountryDropdownBinding(@NonNull LinearLayout rootView, @NonNull Spinner countrySpinner,
            @NonNull AutoCompleteTextView input) {
        this.rootView = rootView;
        this.countrySpinner = countrySpinner;
        this.input = input;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CountryDropdownBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CountryDropdownBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflater is never asked to attach, so the returned view is the layout root that bind
        // expects. Attaching afterwards needs a non-null parent.
        View root = inflater.inflate(R.layout.country_dropdown, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CountryDropdownBinding bind(@NonNull View rootView) {
        int id;
        // A break leaves this block with id still set to the view that could not be found.
        missingId:
        {
            id = R.id.countrySpinner;
            Spinner countrySpinner = ViewBindings.findChildViewById(rootView, id);
            if (countrySpinner == null) {
                break missingId;
            }

            id = R.id.input;
            AutoCompleteTextView input = ViewBindings.findChildViewById(rootView, id);
            if (input == null) {
                break missingId;
            }

            // The root must be a LinearLayout for this cast to succeed.
            return new CountryDropdownBinding((LinearLayout) rootView, countrySpinner, input);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
