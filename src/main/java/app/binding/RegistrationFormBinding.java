/*
 * Binds the registration_form layout into twenty-nine typed, non-null child fields plus the root.
 * These are text inputs with their TextInputLayout wrappers, check boxes, a country dropdown,
 * section containers, several text views and a toolbar. inflate builds the layout and passes the
 * root to bind, which resolves each id in declaration order and throws a NullPointerException
 * naming the first id it cannot find. A second set of getters returns some of these same views
 * under other names, so one view can be reached through two handles, and state set through one is
 * seen through the other.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.example.commoncodelibrary.phonenumberfield.CountryDropdown;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import selnerex.com.selnerex.R;

/**
 * Holds every view of registration_form that has an id. Each field is non-null because only bind
 * builds an instance, and it does so after all 29 lookups have succeeded.
 */
public final class RegistrationFormBinding {
  /**
   * Reached through getRoot; bind casts the root to this type only after all twenty-nine child
   * lookups have succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoCompleteTextView countryInput;

  @NonNull
  public final MaterialButton submitButton;

  @NonNull
  public final CheckBox termsCheckBox;

  @NonNull
  public final CheckBox newsletterCheckBox;

  /**
   * findChildViewById is generic, so the cast to CountryDropdown happens at this assignment in
   * bind; a different view class under this id throws ClassCastException there instead of breaking
   * out.
   */
  @NonNull
  public final CountryDropdown countryDropdown;

  @NonNull
  public final TextInputEditText nameInput;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputEditText phoneInput;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputEditText confirmInput;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final LinearLayout formSection;

  @NonNull
  public final LinearLayout phoneSection;

  @NonNull
  public final LinearLayout passwordSection;

  @NonNull
  public final LinearLayout termsSection;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputLayout emailLayout;

  @NonNull
  public final TextInputLayout phoneLayout;

  @NonNull
  public final TextInputLayout passwordLayout;

  @NonNull
  public final TextInputLayout confirmLayout;

  @NonNull
  public final TextInputLayout countryLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final TextView linkText;

  @NonNull
  public final TextView hintText;

  /**
   * Typed as MaterialTextView, unlike the other text fields, and handed out by getTvReminderLabel
   * under the wider TextView type.
   */
  @NonNull
  public final MaterialTextView footerText;

  @NonNull
  public final TextView tvPhoneError;

  @NonNull
  public final TextView tvEmailError;

  /**
   * The parameter order matches the lookup order in bind, and bind passes values positionally.
   * Neighbours share types, for example the five TextInputEditText parameters, so a swapped
   * argument still compiles and silently puts one view under another field's name.
   */
  private RegistrationFormBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoCompleteTextView countryInput, @NonNull MaterialButton submitButton,
      @NonNull CheckBox termsCheckBox, @NonNull CheckBox newsletterCheckBox,
      @NonNull CountryDropdown countryDropdown, @NonNull TextInputEditText nameInput,
      @NonNull TextInputEditText emailInput, @NonNull TextInputEditText phoneInput,
      @NonNull TextInputEditText passwordInput, @NonNull TextInputEditText confirmInput,
      @NonNull ImageView avatarImage, @NonNull LinearLayout formSection,
      @NonNull LinearLayout phoneSection, @NonNull LinearLayout passwordSection,
      @NonNull LinearLayout termsSection, @NonNull TextView headerText,
      @NonNull TextInputLayout nameLayout, @NonNull TextInputLayout emailLayout,
      @NonNull TextInputLayout phoneLayout, @NonNull TextInputLayout passwordLayout,
      @NonNull TextInputLayout confirmLayout, @NonNull TextInputLayout countryLayout,
      @NonNull Toolbar toolbar, @NonNull TextView errorText, @NonNull TextView linkText,
      @NonNull TextView hintText, @NonNull MaterialTextView footerText,
      @NonNull TextView tvPhoneError, @NonNull TextView tvEmailError) {
    this.rootView = rootView;
    this.countryInput = countryInput;
    this.submitButton = submitButton;
    this.termsCheckBox = termsCheckBox;
    this.newsletterCheckBox = newsletterCheckBox;
    this.countryDropdown = countryDropdown;
    this.nameInput = nameInput;
    this.emailInput = emailInput;
    this.phoneInput = phoneInput;
    this.passwordInput = passwordInput;
    this.confirmInput = confirmInput;
    this.avatarImage = avatarImage;
    this.formSection = formSection;
    this.phoneSection = phoneSection;
    this.passwordSection = passwordSection;
    this.termsSection = termsSection;
    this.headerText = headerText;
    this.nameLayout = nameLayout;
    this.emailLayout = emailLayout;
    this.phoneLayout = phoneLayout;
    this.passwordLayout = passwordLayout;
    this.confirmLayout = confirmLayout;
    this.countryLayout = countryLayout;
    this.toolbar = toolbar;
    this.errorText = errorText;
    this.linkText = linkText;
    this.hintText = hintText;
    this.footerText = footerText;
    this.tvPhoneError = tvPhoneError;
    this.tvEmailError = tvEmailError;
  }

  // The appointment screen reads the views by these names.
  @NonNull public AutoCompleteTextView getAutoCTvDoctorsName() { return countryInput; }
  /**
   * Returns passwordInput, so text or listeners set through this name land on the same EditText
   * that passwordInput refers to.
   */
  @NonNull public TextInputEditText getEtDoctorsPhoneNumber() { return passwordInput; }
  /**
   * Returns phoneInput, and getTilDoctorsEmail below returns phoneLayout, so both email-named
   * getters lead into the phone-named fields.
   */
  @NonNull public TextInputEditText getEtDoctorsEmail() { return phoneInput; }
  /**
   * confirmInput has no other getter, so this is its only second handle.
   */
  @NonNull public TextInputEditText getEtNote() { return confirmInput; }
  /**
   * termsCheckBox answers to this name, and newsletterCheckBox to getCbVibration on the next line,
   * so checking alarm state reads the terms box.
   */
  @NonNull public CheckBox getCbAlarm() { return termsCheckBox; }
  @NonNull public CheckBox getCbVibration() { return newsletterCheckBox; }
  /**
   * These getters only return fields and never look anything up, so they are as non-null as the
   * fields behind them.
   */
  @NonNull public MaterialButton getBtnSave() { return submitButton; }
  @NonNull public ImageView getIvDelete() { return avatarImage; }
  /**
   * Returns passwordSection, not phoneSection; hiding the section through this name hides
   * passwordSection and leaves phoneSection as it was.
   */
  @NonNull public LinearLayout getLlPhoneNumber() { return passwordSection; }
  /**
   * countryLayout backs this name, just as countryInput backs getAutoCTvDoctorsName.
   */
  @NonNull public TextInputLayout getTilDoctorsName() { return countryLayout; }
  @NonNull public TextInputLayout getTilDoctorsEmail() { return phoneLayout; }
  /**
   * headerText, linkText and hintText back the date, time and reminder names in turn.
   */
  @NonNull public TextView getTvDate() { return headerText; }
  @NonNull public TextView getTvTime() { return linkText; }
  @NonNull public TextView getTvReminder() { return hintText; }
  /**
   * MaterialTextView is a TextView subclass, so footerText is returned under the wider type
   * without a cast.
   */
  @NonNull public TextView getTvReminderLabel() { return footerText; }
  /**
   * errorText backs this name; tvPhoneError and tvEmailError have no second getter.
   */
  @NonNull public TextView getTvNameError() { return errorText; }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationFormBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params; attaching is left to addView
    // below, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.registration_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationFormBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The twenty-nine lookups run in field order. If both nameInput and toolbar are missing, id
    // holds R.id.nameInput when the break runs, so only nameInput is reported; the toolbar gap
    // shows only once nameInput exists.
    missingId: {
      id = R.id.countryInput;
      AutoCompleteTextView countryInput = ViewBindings.findChildViewById(rootView, id);
      if (countryInput == null) {
        break missingId;
      }

      id = R.id.submitButton;
      MaterialButton submitButton = ViewBindings.findChildViewById(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.termsCheckBox;
      CheckBox termsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (termsCheckBox == null) {
        break missingId;
      }

      id = R.id.newsletterCheckBox;
      CheckBox newsletterCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (newsletterCheckBox == null) {
        break missingId;
      }

      id = R.id.countryDropdown;
      CountryDropdown countryDropdown = ViewBindings.findChildViewById(rootView, id);
      if (countryDropdown == null) {
        break missingId;
      }

      id = R.id.nameInput;
      TextInputEditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.emailInput;
      TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.phoneInput;
      TextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.confirmInput;
      TextInputEditText confirmInput = ViewBindings.findChildViewById(rootView, id);
      if (confirmInput == null) {
        break missingId;
      }

      id = R.id.avatarImage;
      ImageView avatarImage = ViewBindings.findChildViewById(rootView, id);
      if (avatarImage == null) {
        break missingId;
      }

      id = R.id.formSection;
      LinearLayout formSection = ViewBindings.findChildViewById(rootView, id);
      if (formSection == null) {
        break missingId;
      }

      id = R.id.phoneSection;
      LinearLayout phoneSection = ViewBindings.findChildViewById(rootView, id);
      if (phoneSection == null) {
        break missingId;
      }

      id = R.id.passwordSection;
      LinearLayout passwordSection = ViewBindings.findChildViewById(rootView, id);
      if (passwordSection == null) {
        break missingId;
      }

      id = R.id.termsSection;
      LinearLayout termsSection = ViewBindings.findChildViewById(rootView, id);
      if (termsSection == null) {
        break missingId;
      }

      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.emailLayout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.phoneLayout;
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.passwordLayout;
      TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordLayout == null) {
        break missingId;
      }

      id = R.id.confirmLayout;
      TextInputLayout confirmLayout = ViewBindings.findChildViewById(rootView, id);
      if (confirmLayout == null) {
        break missingId;
      }

      id = R.id.countryLayout;
      TextInputLayout countryLayout = ViewBindings.findChildViewById(rootView, id);
      if (countryLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.linkText;
      TextView linkText = ViewBindings.findChildViewById(rootView, id);
      if (linkText == null) {
        break missingId;
      }

      id = R.id.hintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.footerText;
      MaterialTextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.tvPhoneError;
      TextView tvPhoneError = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneError == null) {
        break missingId;
      }

      id = R.id.tvEmailError;
      TextView tvEmailError = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailError == null) {
        break missingId;
      }

      // The root is cast here, after all lookups, so a root that is not a ConstraintLayout fails
      // only once every child has been found.
      return new RegistrationFormBinding((ConstraintLayout) rootView, countryInput, submitButton,
          termsCheckBox, newsletterCheckBox, countryDropdown, nameInput, emailInput, phoneInput,
          passwordInput, confirmInput, avatarImage, formSection, phoneSection, passwordSection,
          termsSection, headerText, nameLayout, emailLayout, phoneLayout, passwordLayout,
          confirmLayout, countryLayout, toolbar, errorText, linkText, hintText, footerText,
          tvPhoneError, tvEmailError);
    }
    // Reached only from a break; id still holds the value of the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example
    // "selnerex.com.selnerex:id/countryInput".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
