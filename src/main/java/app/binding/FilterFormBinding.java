package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.material.textview.MaterialTextView;

import j2.a_2;

/**
 * Holds a reference to every required view of the filter_form layout. Instances come only from
 * bind, directly or through inflate, so every field is non-null once built.
 */
public final class FilterFormBinding {
  private final ConstraintLayout rootView;

  public final AutoCompleteTextView searchInput;

  public final ImageButton clearButton;

  public final MaterialButton submitButton;

  public final ImageButton closeButton;

  public final CheckedTextView chipOne;

  public final CheckedTextView chipTwo;

  public final CheckedTextView chipThree;

  public final CheckedTextView chipFour;

  public final CheckedTextView chipFive;

  public final CheckedTextView chipSix;

  public final CheckedTextView chipSeven;

  public final TextInputEditText nameInput;

  public final TextInputEditText firstInput;

  public final TextInputEditText lastInput;

  public final TextInputEditText emailInput;

  public final TextInputEditText phoneInput;

  public final TextInputEditText noteInput;

  public final FrameLayout imageFrame;

  public final ImageView iconOne;

  public final ImageView iconTwo;

  public final ImageView iconThree;

  public final ImageView iconFour;

  public final ImageView iconFive;

  public final LinearLayout rowOne;

  public final LinearLayout rowTwo;

  public final LinearLayout rowThree;

  public final LinearLayout rowFour;

  public final ProgressBar progressBar;

  public final RecyclerView resultList;

  public final ScrollView contentScroll;

  public final TextInputLayout nameLayout;

  public final TextInputLayout firstLayout;

  public final TextInputLayout lastLayout;

  public final TextInputLayout emailLayout;

  public final TextInputLayout phoneLayout;

  public final TextInputLayout noteLayout;

  public final TextInputLayout extraLayout;

  public final Toolbar toolbar;

  public final TextView titleText;

  public final TextView subtitleText;

  public final TextView hintText;

  public final TextView statusText;

  public final TextView summaryText;

  public final TextView errorText;

  public final TextView labelText;

  public final MaterialTextView primaryLabel;

  public final MaterialTextView secondaryLabel;

  public final MaterialTextView tertiaryLabel;

  /**
   * Private so that every instance has passed bind's checks. Many parameters share a type, so
   * swapping two arguments in the call at the end of bind would still compile but bind the wrong
   * views.
   */
  private FilterFormBinding(ConstraintLayout rootView,
      AutoCompleteTextView searchInput, ImageButton clearButton,
      MaterialButton submitButton, ImageButton closeButton,
      CheckedTextView chipOne, CheckedTextView chipTwo,
      CheckedTextView chipThree, CheckedTextView chipFour,
      CheckedTextView chipFive, CheckedTextView chipSix,
      CheckedTextView chipSeven, TextInputEditText nameInput,
      TextInputEditText firstInput, TextInputEditText lastInput,
      TextInputEditText emailInput, TextInputEditText phoneInput,
      TextInputEditText noteInput, FrameLayout imageFrame,
      ImageView iconOne, ImageView iconTwo, ImageView iconThree,
      ImageView iconFour, ImageView iconFive, LinearLayout rowOne,
      LinearLayout rowTwo, LinearLayout rowThree, LinearLayout rowFour,
      ProgressBar progressBar, RecyclerView resultList,
      ScrollView contentScroll, TextInputLayout nameLayout,
      TextInputLayout firstLayout, TextInputLayout lastLayout,
      TextInputLayout emailLayout, TextInputLayout phoneLayout,
      TextInputLayout noteLayout, TextInputLayout extraLayout,
      Toolbar toolbar, TextView titleText, TextView subtitleText,
      TextView hintText, TextView statusText, TextView summaryText,
      TextView errorText, TextView labelText,
      MaterialTextView primaryLabel, MaterialTextView secondaryLabel,
      MaterialTextView tertiaryLabel) {
    this.rootView = rootView;
    this.searchInput = searchInput;
    this.clearButton = clearButton;
    this.submitButton = submitButton;
    this.closeButton = closeButton;
    this.chipOne = chipOne;
    this.chipTwo = chipTwo;
    this.chipThree = chipThree;
    this.chipFour = chipFour;
    this.chipFive = chipFive;
    this.chipSix = chipSix;
    this.chipSeven = chipSeven;
    this.nameInput = nameInput;
    this.firstInput = firstInput;
    this.lastInput = lastInput;
    this.emailInput = emailInput;
    this.phoneInput = phoneInput;
    this.noteInput = noteInput;
    this.imageFrame = imageFrame;
    this.iconOne = iconOne;
    this.iconTwo = iconTwo;
    this.iconThree = iconThree;
    this.iconFour = iconFour;
    this.iconFive = iconFive;
    this.rowOne = rowOne;
    this.rowTwo = rowTwo;
    this.rowThree = rowThree;
    this.rowFour = rowFour;
    this.progressBar = progressBar;
    this.resultList = resultList;
    this.contentScroll = contentScroll;
    this.nameLayout = nameLayout;
    this.firstLayout = firstLayout;
    this.lastLayout = lastLayout;
    this.emailLayout = emailLayout;
    this.phoneLayout = phoneLayout;
    this.noteLayout = noteLayout;
    this.extraLayout = extraLayout;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.hintText = hintText;
    this.statusText = statusText;
    this.summaryText = summaryText;
    this.errorText = errorText;
    this.labelText = labelText;
    this.primaryLabel = primaryLabel;
    this.secondaryLabel = secondaryLabel;
    this.tertiaryLabel = tertiaryLabel;
  }

  /**
   * Returns the same view that was passed to bind, typed as the layout's ConstraintLayout root.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is not attached; the
   * caller has to add it somewhere.
   */
  public static FilterFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, or addView throws NullPointerException. A
   * non-null parent still supplies layout params for the root even when it is not attached.
   */
  public static FilterFormBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand afterwards. That way the
    // returned view is the layout root itself rather than parent, which is the view bind expects.
    View root = inflater.inflate(R.layout.filter_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A view of the wrong type fails its cast with ClassCastException rather than the missing-view
   * message.
   */
  public static FilterFormBinding bind(View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    // A null lookup breaks out of this block and skips the return. So code after the block runs
    // only when a view is missing, and id then holds that view's id.
    missingId: {
      id = R.id.searchInput;
      AutoCompleteTextView searchInput = (AutoCompleteTextView) a_2.a(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageButton clearButton = (ImageButton) a_2.a(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      // From here on, field names do not follow the resource ids. The id alone decides which view
      // is bound, so renaming an id in the layout means changing it here, not the field.
      id = R.id.fetchButton;
      MaterialButton submitButton = (MaterialButton) a_2.a(rootView, id);
      if (submitButton == null) {
        break missingId;
      }

      id = R.id.doseMinusButton;
      ImageButton closeButton = (ImageButton) a_2.a(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.unitMgButton;
      CheckedTextView chipOne = (CheckedTextView) a_2.a(rootView, id);
      if (chipOne == null) {
        break missingId;
      }

      id = R.id.unitMgKgButton;
      CheckedTextView chipTwo = (CheckedTextView) a_2.a(rootView, id);
      if (chipTwo == null) {
        break missingId;
      }

      id = R.id.unitIuButton;
      CheckedTextView chipThree = (CheckedTextView) a_2.a(rootView, id);
      if (chipThree == null) {
        break missingId;
      }

      id = R.id.unitIuKgButton;
      CheckedTextView chipFour = (CheckedTextView) a_2.a(rootView, id);
      if (chipFour == null) {
        break missingId;
      }

      id = R.id.unitEqButton;
      CheckedTextView chipFive = (CheckedTextView) a_2.a(rootView, id);
      if (chipFive == null) {
        break missingId;
      }

      id = R.id.unitEqKgButton;
      CheckedTextView chipSix = (CheckedTextView) a_2.a(rootView, id);
      if (chipSix == null) {
        break missingId;
      }

      id = R.id.unitPercentButton;
      CheckedTextView chipSeven = (CheckedTextView) a_2.a(rootView, id);
      if (chipSeven == null) {
        break missingId;
      }

      // Whatever its id suggests, the view with clientSwitch must be a TextInputEditText in the
      // layout, or the cast throws.
      id = R.id.clientSwitch;
      TextInputEditText nameInput = (TextInputEditText) a_2.a(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.unitRow;
      TextInputEditText firstInput = (TextInputEditText) a_2.a(rootView, id);
      if (firstInput == null) {
        break missingId;
      }

      id = R.id.analysisContainer;
      TextInputEditText lastInput = (TextInputEditText) a_2.a(rootView, id);
      if (lastInput == null) {
        break missingId;
      }

      id = R.id.currentSubjectInput;
      TextInputEditText emailInput = (TextInputEditText) a_2.a(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.mdrDivider;
      TextInputEditText phoneInput = (TextInputEditText) a_2.a(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.maxDoseInput;
      TextInputEditText noteInput = (TextInputEditText) a_2.a(rootView, id);
      if (noteInput == null) {
        break missingId;
      }

      id = R.id.overlayCard;
      FrameLayout imageFrame = (FrameLayout) a_2.a(rootView, id);
      if (imageFrame == null) {
        break missingId;
      }

      // doseInput must be an ImageView in the layout, or the cast throws ClassCastException.
      id = R.id.doseInput;
      ImageView iconOne = (ImageView) a_2.a(rootView, id);
      if (iconOne == null) {
        break missingId;
      }

      id = R.id.mgkgHourChip;
      ImageView iconTwo = (ImageView) a_2.a(rootView, id);
      if (iconTwo == null) {
        break missingId;
      }

      id = R.id.microgramButton;
      ImageView iconThree = (ImageView) a_2.a(rootView, id);
      if (iconThree == null) {
        break missingId;
      }

      id = R.id.microUnitButton;
      ImageView iconFour = (ImageView) a_2.a(rootView, id);
      if (iconFour == null) {
        break missingId;
      }

      id = R.id.milligramButton;
      ImageView iconFive = (ImageView) a_2.a(rootView, id);
      if (iconFive == null) {
        break missingId;
      }

      // divisionInput must be a LinearLayout in the layout; the id naming does not change the
      // required type.
      id = R.id.divisionInput;
      LinearLayout rowOne = (LinearLayout) a_2.a(rootView, id);
      if (rowOne == null) {
        break missingId;
      }

      id = R.id.primaryInput;
      LinearLayout rowTwo = (LinearLayout) a_2.a(rootView, id);
      if (rowTwo == null) {
        break missingId;
      }

      id = R.id.responseInput;
      LinearLayout rowThree = (LinearLayout) a_2.a(rootView, id);
      if (rowThree == null) {
        break missingId;
      }

      id = R.id.ratioInput;
      LinearLayout rowFour = (LinearLayout) a_2.a(rootView, id);
      if (rowFour == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar progressBar = (ProgressBar) a_2.a(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.resultList;
      RecyclerView resultList = (RecyclerView) a_2.a(rootView, id);
      if (resultList == null) {
        break missingId;
      }

      // contentRoot is a ScrollView inside the root; the root itself must be the ConstraintLayout
      // cast at the end.
      id = R.id.contentRoot;
      ScrollView contentScroll = (ScrollView) a_2.a(rootView, id);
      if (contentScroll == null) {
        break missingId;
      }

      id = R.id.currentPartnerLayout;
      TextInputLayout nameLayout = (TextInputLayout) a_2.a(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.doseMultiplierLayout;
      TextInputLayout firstLayout = (TextInputLayout) a_2.a(rootView, id);
      if (firstLayout == null) {
        break missingId;
      }

      id = R.id.divisionLayout;
      TextInputLayout lastLayout = (TextInputLayout) a_2.a(rootView, id);
      if (lastLayout == null) {
        break missingId;
      }

      id = R.id.compareLayout;
      TextInputLayout emailLayout = (TextInputLayout) a_2.a(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.currentWeightLayout;
      TextInputLayout phoneLayout = (TextInputLayout) a_2.a(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      id = R.id.updatedLayout;
      TextInputLayout noteLayout = (TextInputLayout) a_2.a(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.responseLayout;
      TextInputLayout extraLayout = (TextInputLayout) a_2.a(rootView, id);
      if (extraLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) a_2.a(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.addHistoryButton;
      TextView titleText = (TextView) a_2.a(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.addUpdateButton;
      TextView subtitleText = (TextView) a_2.a(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.advancedToggle;
      TextView hintText = (TextView) a_2.a(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      id = R.id.addNewButton;
      TextView statusText = (TextView) a_2.a(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.assessmentSummary;
      TextView summaryText = (TextView) a_2.a(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.dateError;
      TextView errorText = (TextView) a_2.a(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.doseMultiplierLabel;
      TextView labelText = (TextView) a_2.a(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.primaryDatePicker;
      MaterialTextView primaryLabel = (MaterialTextView) a_2.a(rootView, id);
      if (primaryLabel == null) {
        break missingId;
      }

      id = R.id.secondaryDatePicker;
      MaterialTextView secondaryLabel = (MaterialTextView) a_2.a(rootView, id);
      if (secondaryLabel == null) {
        break missingId;
      }

      id = R.id.parentReferenceDatePicker;
      MaterialTextView tertiaryLabel = (MaterialTextView) a_2.a(rootView, id);
      if (tertiaryLabel == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds. A root of another type therefore passes
      // all the checks and then fails here with ClassCastException.
      return new FilterFormBinding((ConstraintLayout) rootView, searchInput, clearButton,
          submitButton, closeButton, chipOne, chipTwo, chipThree, chipFour, chipFive, chipSix,
          chipSeven, nameInput, firstInput, lastInput, emailInput, phoneInput, noteInput, imageFrame,
          iconOne, iconTwo, iconThree, iconFour, iconFive, rowOne, rowTwo, rowThree, rowFour,
          progressBar, resultList, contentScroll, nameLayout, firstLayout, lastLayout, emailLayout,
          phoneLayout, noteLayout, extraLayout, toolbar, titleText, subtitleText, hintText,
          statusText, summaryText, errorText, labelText, primaryLabel, secondaryLabel,
          tertiaryLabel);
    }
    // Gives the full package:type/entry name, so the message identifies the view even when its id
    // is renamed in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException on purpose; only the message tells it apart from an ordinary
    // null dereference.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
