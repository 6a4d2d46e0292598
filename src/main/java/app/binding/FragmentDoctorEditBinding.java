/*
 * Binds the fragment_doctor_edit form: a LinearLayout root with name, phone and email groups, a
 * CountryDropdown, and speciality and address inputs. Each of the name, phone and email groups has
 * a TextInputLayout, a TextInputEditText and a separate error TextView. Both inflate overloads
 * build the tree and pass it to bind, which resolves all twelve children by id in field order.
 * bind returns a binding only when every view is found, and otherwise throws with the first
 * missing id's resource name.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.example.commoncodelibrary.phonenumberfield.CountryDropdown;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import selnerex.com.selnerex.R;

/**
 * Holds the views of fragment_doctor_edit.
 */
public final class FragmentDoctorEditBinding {
  /**
   * Kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * tilDoctorsName, etDoctorsName and tvNameError form the name group; the phone and email groups
   * below follow the same three-view pattern.
   */
  @NonNull
  public final TextInputLayout tilDoctorsName;

  @NonNull
  public final TextInputEditText etDoctorsName;

  @NonNull
  public final TextView tvNameError;

  /**
   * CountryDropdown is from com.example.commoncodelibrary.phonenumberfield and is looked up
   * between the name group and the phone group.
   */
  @NonNull
  public final CountryDropdown countryDropdown;

  @NonNull
  public final TextInputLayout tilDoctorsPhoneNumber;

  @NonNull
  public final TextInputEditText etDoctorsPhoneNumber;

  @NonNull
  public final TextView tvPhoneError;

  @NonNull
  public final TextInputLayout tilDoctorsEmail;

  @NonNull
  public final TextInputEditText etDoctorsEmail;

  @NonNull
  public final TextView tvEmailError;

  /**
   * Speciality and address are held only as edit texts, with no TextInputLayout or error TextView
   * in this binding.
   */
  @NonNull
  public final TextInputEditText etDoctorsSpeciality;

  @NonNull
  public final TextInputEditText etDoctorsAddress;

  /**
   * Private, so only bind creates instances, and every field is therefore non-null once a binding
   * exists.
   */
  private FragmentDoctorEditBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout tilDoctorsName,
      @NonNull TextInputEditText etDoctorsName,
      @NonNull TextView tvNameError,
      @NonNull CountryDropdown countryDropdown,
      @NonNull TextInputLayout tilDoctorsPhoneNumber,
      @NonNull TextInputEditText etDoctorsPhoneNumber,
      @NonNull TextView tvPhoneError,
      @NonNull TextInputLayout tilDoctorsEmail,
      @NonNull TextInputEditText etDoctorsEmail,
      @NonNull TextView tvEmailError,
      @NonNull TextInputEditText etDoctorsSpeciality,
      @NonNull TextInputEditText etDoctorsAddress) {
    this.rootView = rootView;
    this.tilDoctorsName = tilDoctorsName;
    this.etDoctorsName = etDoctorsName;
    this.tvNameError = tvNameError;
    this.countryDropdown = countryDropdown;
    this.tilDoctorsPhoneNumber = tilDoctorsPhoneNumber;
    this.etDoctorsPhoneNumber = etDoctorsPhoneNumber;
    this.tvPhoneError = tvPhoneError;
    this.tilDoctorsEmail = tilDoctorsEmail;
    this.etDoctorsEmail = etDoctorsEmail;
    this.tvEmailError = tvEmailError;
    this.etDoctorsSpeciality = etDoctorsSpeciality;
    this.etDoctorsAddress = etDoctorsAddress;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDoctorEditBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root has no ViewGroup from which to build LayoutParams until
    // some caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDoctorEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_doctor_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDoctorEditBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in field order, twelve in all, and the first missing one ends the block so later
    // views are never searched.
    missingId: {
      id = R.id.tilDoctorsName;
      TextInputLayout tilDoctorsName = ViewBindings.findChildViewById(rootView, id);
      if (tilDoctorsName == null) {
        break missingId;
      }

      id = R.id.etDoctorsName;
      TextInputEditText etDoctorsName = ViewBindings.findChildViewById(rootView, id);
      if (etDoctorsName == null) {
        break missingId;
      }

      id = R.id.tvNameError;
      TextView tvNameError = ViewBindings.findChildViewById(rootView, id);
      if (tvNameError == null) {
        break missingId;
      }

      id = R.id.countryDropdown;
      // findChildViewById is typed by the target variable, so a view with this id but of another
      // class fails here with a ClassCastException rather than a null.
      CountryDropdown countryDropdown = ViewBindings.findChildViewById(rootView, id);
      if (countryDropdown == null) {
        break missingId;
      }

      id = R.id.tilDoctorsPhoneNumber;
      TextInputLayout tilDoctorsPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tilDoctorsPhoneNumber == null) {
        break missingId;
      }

      id = R.id.etDoctorsPhoneNumber;
      TextInputEditText etDoctorsPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (etDoctorsPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tvPhoneError;
      TextView tvPhoneError = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneError == null) {
        break missingId;
      }

      id = R.id.tilDoctorsEmail;
      TextInputLayout tilDoctorsEmail = ViewBindings.findChildViewById(rootView, id);
      if (tilDoctorsEmail == null) {
        break missingId;
      }

      id = R.id.etDoctorsEmail;
      TextInputEditText etDoctorsEmail = ViewBindings.findChildViewById(rootView, id);
      if (etDoctorsEmail == null) {
        break missingId;
      }

      id = R.id.tvEmailError;
      TextView tvEmailError = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailError == null) {
        break missingId;
      }

      id = R.id.etDoctorsSpeciality;
      TextInputEditText etDoctorsSpeciality = ViewBindings.findChildViewById(rootView, id);
      if (etDoctorsSpeciality == null) {
        break missingId;
      }

      id = R.id.etDoctorsAddress;
      TextInputEditText etDoctorsAddress = ViewBindings.findChildViewById(rootView, id);
      if (etDoctorsAddress == null) {
        break missingId;
      }

      // Reached only when all twelve lookups returned non-null views.
      return new FragmentDoctorEditBinding((LinearLayout) rootView, tilDoctorsName, etDoctorsName, tvNameError, countryDropdown, tilDoctorsPhoneNumber, etDoctorsPhoneNumber, tvPhoneError, tilDoctorsEmail, etDoctorsEmail, tvEmailError, etDoctorsSpeciality, etDoctorsAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the resource name of the missing id, for example ending in
    // id/etDoctorsEmail when that lookup failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
