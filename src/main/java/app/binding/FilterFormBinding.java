/*
 * Binds the views of the filter_form layout to typed public fields, so callers reach each view
 * without looking it up themselves. inflate builds the tree from R.layout.filter_form, optionally
 * adds it to a parent, then hands the root to bind; bind can also be called directly on a root
 * that already exists. bind looks up every id in a fixed order and either builds the binding from
 * all of them or throws a NullPointerException naming the first id it could not find. The root
 * must be a ConstraintLayout, because bind casts it before calling the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import selnerex.com.selnerex.R;

/**
 * Holds a reference to every required view of the filter_form layout, the medication editor. Instances
 * come only from bind, directly or through inflate, so every field is non-null once built.
 */
public final class FilterFormBinding {
  /**
   * The view that was passed to bind, typed as ConstraintLayout because bind casts it. Unlike the
   * child views, it is reachable only through getRoot.
   */
  private final ConstraintLayout rootView;

  public final Toolbar toolbar;

  public final AutoCompleteTextView actvMedicineName;

  public final TextInputLayout tilMedicineName;

  /**
   * One of several TextViews whose names end in Error, each placed beside an input group (medicine
   * name, dosage, frequency, week days, timing, duration). The binding only holds these
   * references, so setting their text or visibility is up to the caller.
   */
  public final TextView tvMedicineNameError;

  public final ImageButton ivClearSearch;

  public final ProgressBar progressSearch;

  public final TextInputLayout layoutDosage;

  public final TextInputEditText etDosage;

  public final TextView tvDosageError;

  public final TextView tvUnit;

  public final TextView tvMedicineType;

  public final ImageView ivMedicine;

  public final ImageButton btnPreviousType;

  public final ImageButton btnNextType;

  public final LinearLayout layoutFrequency;

  public final TextView tvFrequency;

  public final TextView tvFrequencyError;

  public final LinearLayout layoutWeekDays;

  /**
   * First of seven CheckedTextView fields, one per day from Sunday to Saturday in that order. The
   * binding stores them as separate fields, not as an array.
   */
  public final CheckedTextView ctvSunday;

  public final CheckedTextView ctvMonday;

  public final CheckedTextView ctvTuesday;

  public final CheckedTextView ctvWednesday;

  public final CheckedTextView ctvThursday;

  public final CheckedTextView ctvFriday;

  public final CheckedTextView ctvSaturday;

  public final TextView tvWeekDaysError;

  public final TextView tvFirstTiming;

  public final TextView tvTimingsCount;

  public final ImageButton btnRemoveTiming;

  public final ImageButton btnAddTiming;

  public final TextView tvTimingError;

  /**
   * Only the RecyclerView itself is bound; bind sets no adapter or layout manager, so the caller
   * must attach them before any items can show.
   */
  public final RecyclerView rvTimings;

  public final LinearLayout layoutDuration;

  public final TextView tvDuration;

  public final TextView tvDurationError;

  public final LinearLayout layoutStartDate;

  public final TextView tvStartDate;

  public final TextView tvDoctor;

  public final TextInputLayout tilInstruction;

  public final TextInputEditText etInstruction;

  public final MaterialButton btnSave;

  public final MaterialButton btnDelete;

  /**
   * Called only from bind, with every argument already checked non-null, which is why the public
   * final fields need no null checks at use sites. Many parameters share the type TextView or
   * ImageButton, so arguments passed in the wrong position would still compile; the order at the
   * call in bind must match this list exactly.
   */
  private FilterFormBinding(ConstraintLayout rootView, Toolbar toolbar, AutoCompleteTextView actvMedicineName, TextInputLayout tilMedicineName, TextView tvMedicineNameError, ImageButton ivClearSearch, ProgressBar progressSearch, TextInputLayout layoutDosage, TextInputEditText etDosage, TextView tvDosageError, TextView tvUnit, TextView tvMedicineType, ImageView ivMedicine, ImageButton btnPreviousType, ImageButton btnNextType, LinearLayout layoutFrequency, TextView tvFrequency, TextView tvFrequencyError, LinearLayout layoutWeekDays, CheckedTextView ctvSunday, CheckedTextView ctvMonday, CheckedTextView ctvTuesday, CheckedTextView ctvWednesday, CheckedTextView ctvThursday, CheckedTextView ctvFriday, CheckedTextView ctvSaturday, TextView tvWeekDaysError, TextView tvFirstTiming, TextView tvTimingsCount, ImageButton btnRemoveTiming, ImageButton btnAddTiming, TextView tvTimingError, RecyclerView rvTimings, LinearLayout layoutDuration, TextView tvDuration, TextView tvDurationError, LinearLayout layoutStartDate, TextView tvStartDate, TextView tvDoctor, TextInputLayout tilInstruction, TextInputEditText etInstruction, MaterialButton btnSave, MaterialButton btnDelete) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.actvMedicineName = actvMedicineName;
    this.tilMedicineName = tilMedicineName;
    this.tvMedicineNameError = tvMedicineNameError;
    this.ivClearSearch = ivClearSearch;
    this.progressSearch = progressSearch;
    this.layoutDosage = layoutDosage;
    this.etDosage = etDosage;
    this.tvDosageError = tvDosageError;
    this.tvUnit = tvUnit;
    this.tvMedicineType = tvMedicineType;
    this.ivMedicine = ivMedicine;
    this.btnPreviousType = btnPreviousType;
    this.btnNextType = btnNextType;
    this.layoutFrequency = layoutFrequency;
    this.tvFrequency = tvFrequency;
    this.tvFrequencyError = tvFrequencyError;
    this.layoutWeekDays = layoutWeekDays;
    this.ctvSunday = ctvSunday;
    this.ctvMonday = ctvMonday;
    this.ctvTuesday = ctvTuesday;
    this.ctvWednesday = ctvWednesday;
    this.ctvThursday = ctvThursday;
    this.ctvFriday = ctvFriday;
    this.ctvSaturday = ctvSaturday;
    this.tvWeekDaysError = tvWeekDaysError;
    this.tvFirstTiming = tvFirstTiming;
    this.tvTimingsCount = tvTimingsCount;
    this.btnRemoveTiming = btnRemoveTiming;
    this.btnAddTiming = btnAddTiming;
    this.tvTimingError = tvTimingError;
    this.rvTimings = rvTimings;
    this.layoutDuration = layoutDuration;
    this.tvDuration = tvDuration;
    this.tvDurationError = tvDurationError;
    this.layoutStartDate = layoutStartDate;
    this.tvStartDate = tvStartDate;
    this.tvDoctor = tvDoctor;
    this.tilInstruction = tilInstruction;
    this.etInstruction = etInstruction;
    this.btnSave = btnSave;
    this.btnDelete = btnDelete;
  }

  /**
   * Returns the same view given to bind. After inflate, that is the freshly inflated layout root,
   * whether or not it was added to a parent.
   */
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's own layout attributes get no parent-generated layout
   * params, and nothing is attached.
   */
  public static FilterFormBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent, when given, is passed to the inflater so the root gets layout params suited to
   * that parent type; attaching is a separate step. When attachToParent is true, parent must not
   * be null, because addView is called on it.
   */
  public static FilterFormBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the call returns the layout's own root. With true, the
    // inflater would return parent instead, and bind would search and cast the wrong view.
    View root = inflater.inflate(R.layout.filter_form, parent, false);
    if (attachToParent) {
      // Adds the root as the parent's last child, with the layout params set during inflation.
      parent.addView(root);
    }
    // bind runs after the view is attached, so if a required view is missing, the exception is
    // thrown while the root is already inside parent.
    return bind(root);
  }

  /**
   * Accepts any tree whose root is a ConstraintLayout holding every required id. Each call
   * searches again and returns a new binding; nothing is cached.
   */
  public static FilterFormBinding bind(View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    // The labeled block is the single failure exit: each break leaves id set to the id just tried
    // and skips the return, landing on the throw below. Example: if tvUnit is absent, the loop
    // stops with id equal to R.id.tvUnit, and the message names that id even when later views are
    // also missing.
    missingId: {
      // id is reassigned before every lookup, so at a break it always holds the id that failed.
      id = R.id.toolbar;
      // The result type is inferred from the variable. A view with this id but of another class
      // therefore fails with ClassCastException here, not with the missing-view message.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.actvMedicineName;
      AutoCompleteTextView actvMedicineName = ViewBindings.findChildViewById(rootView, id);
      if (actvMedicineName == null) {
        break missingId;
      }

      id = R.id.tilMedicineName;
      TextInputLayout tilMedicineName = ViewBindings.findChildViewById(rootView, id);
      if (tilMedicineName == null) {
        break missingId;
      }

      id = R.id.tvMedicineNameError;
      TextView tvMedicineNameError = ViewBindings.findChildViewById(rootView, id);
      if (tvMedicineNameError == null) {
        break missingId;
      }

      id = R.id.ivClearSearch;
      ImageButton ivClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivClearSearch == null) {
        break missingId;
      }

      id = R.id.progressSearch;
      ProgressBar progressSearch = ViewBindings.findChildViewById(rootView, id);
      if (progressSearch == null) {
        break missingId;
      }

      id = R.id.layoutDosage;
      TextInputLayout layoutDosage = ViewBindings.findChildViewById(rootView, id);
      if (layoutDosage == null) {
        break missingId;
      }

      id = R.id.etDosage;
      TextInputEditText etDosage = ViewBindings.findChildViewById(rootView, id);
      if (etDosage == null) {
        break missingId;
      }

      id = R.id.tvDosageError;
      TextView tvDosageError = ViewBindings.findChildViewById(rootView, id);
      if (tvDosageError == null) {
        break missingId;
      }

      id = R.id.tvUnit;
      TextView tvUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvUnit == null) {
        break missingId;
      }

      id = R.id.tvMedicineType;
      TextView tvMedicineType = ViewBindings.findChildViewById(rootView, id);
      if (tvMedicineType == null) {
        break missingId;
      }

      id = R.id.ivMedicine;
      ImageView ivMedicine = ViewBindings.findChildViewById(rootView, id);
      if (ivMedicine == null) {
        break missingId;
      }

      id = R.id.btnPreviousType;
      ImageButton btnPreviousType = ViewBindings.findChildViewById(rootView, id);
      if (btnPreviousType == null) {
        break missingId;
      }

      id = R.id.btnNextType;
      ImageButton btnNextType = ViewBindings.findChildViewById(rootView, id);
      if (btnNextType == null) {
        break missingId;
      }

      id = R.id.layoutFrequency;
      LinearLayout layoutFrequency = ViewBindings.findChildViewById(rootView, id);
      if (layoutFrequency == null) {
        break missingId;
      }

      id = R.id.tvFrequency;
      TextView tvFrequency = ViewBindings.findChildViewById(rootView, id);
      if (tvFrequency == null) {
        break missingId;
      }

      id = R.id.tvFrequencyError;
      TextView tvFrequencyError = ViewBindings.findChildViewById(rootView, id);
      if (tvFrequencyError == null) {
        break missingId;
      }

      id = R.id.layoutWeekDays;
      LinearLayout layoutWeekDays = ViewBindings.findChildViewById(rootView, id);
      if (layoutWeekDays == null) {
        break missingId;
      }

      // The seven day toggles are checked from Sunday to Saturday, so when several days are
      // absent, only Sunday's or the earliest absent day's id is reported.
      id = R.id.ctvSunday;
      CheckedTextView ctvSunday = ViewBindings.findChildViewById(rootView, id);
      if (ctvSunday == null) {
        break missingId;
      }

      id = R.id.ctvMonday;
      CheckedTextView ctvMonday = ViewBindings.findChildViewById(rootView, id);
      if (ctvMonday == null) {
        break missingId;
      }

      id = R.id.ctvTuesday;
      CheckedTextView ctvTuesday = ViewBindings.findChildViewById(rootView, id);
      if (ctvTuesday == null) {
        break missingId;
      }

      id = R.id.ctvWednesday;
      CheckedTextView ctvWednesday = ViewBindings.findChildViewById(rootView, id);
      if (ctvWednesday == null) {
        break missingId;
      }

      id = R.id.ctvThursday;
      CheckedTextView ctvThursday = ViewBindings.findChildViewById(rootView, id);
      if (ctvThursday == null) {
        break missingId;
      }

      id = R.id.ctvFriday;
      CheckedTextView ctvFriday = ViewBindings.findChildViewById(rootView, id);
      if (ctvFriday == null) {
        break missingId;
      }

      id = R.id.ctvSaturday;
      CheckedTextView ctvSaturday = ViewBindings.findChildViewById(rootView, id);
      if (ctvSaturday == null) {
        break missingId;
      }

      id = R.id.tvWeekDaysError;
      TextView tvWeekDaysError = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekDaysError == null) {
        break missingId;
      }

      id = R.id.tvFirstTiming;
      TextView tvFirstTiming = ViewBindings.findChildViewById(rootView, id);
      if (tvFirstTiming == null) {
        break missingId;
      }

      id = R.id.tvTimingsCount;
      TextView tvTimingsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTimingsCount == null) {
        break missingId;
      }

      id = R.id.btnRemoveTiming;
      ImageButton btnRemoveTiming = ViewBindings.findChildViewById(rootView, id);
      if (btnRemoveTiming == null) {
        break missingId;
      }

      id = R.id.btnAddTiming;
      ImageButton btnAddTiming = ViewBindings.findChildViewById(rootView, id);
      if (btnAddTiming == null) {
        break missingId;
      }

      id = R.id.tvTimingError;
      TextView tvTimingError = ViewBindings.findChildViewById(rootView, id);
      if (tvTimingError == null) {
        break missingId;
      }

      id = R.id.rvTimings;
      RecyclerView rvTimings = ViewBindings.findChildViewById(rootView, id);
      if (rvTimings == null) {
        break missingId;
      }

      id = R.id.layoutDuration;
      LinearLayout layoutDuration = ViewBindings.findChildViewById(rootView, id);
      if (layoutDuration == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvDurationError;
      TextView tvDurationError = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationError == null) {
        break missingId;
      }

      id = R.id.layoutStartDate;
      LinearLayout layoutStartDate = ViewBindings.findChildViewById(rootView, id);
      if (layoutStartDate == null) {
        break missingId;
      }

      id = R.id.tvStartDate;
      TextView tvStartDate = ViewBindings.findChildViewById(rootView, id);
      if (tvStartDate == null) {
        break missingId;
      }

      id = R.id.tvDoctor;
      TextView tvDoctor = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctor == null) {
        break missingId;
      }

      id = R.id.tilInstruction;
      TextInputLayout tilInstruction = ViewBindings.findChildViewById(rootView, id);
      if (tilInstruction == null) {
        break missingId;
      }

      id = R.id.etInstruction;
      TextInputEditText etInstruction = ViewBindings.findChildViewById(rootView, id);
      if (etInstruction == null) {
        break missingId;
      }

      id = R.id.btnSave;
      MaterialButton btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      // This is the last lookup. Only after it succeeds is the constructor reached, so a binding
      // never exists with a partial set of views.
      id = R.id.btnDelete;
      MaterialButton btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      // The root is cast only after every child was found. A root of another type that contains
      // all the ids throws ClassCastException instead of the missing-view message.
      return new FilterFormBinding((ConstraintLayout) rootView, toolbar, actvMedicineName, tilMedicineName, tvMedicineNameError, ivClearSearch, progressSearch, layoutDosage, etDosage, tvDosageError, tvUnit, tvMedicineType, ivMedicine, btnPreviousType, btnNextType, layoutFrequency, tvFrequency, tvFrequencyError, layoutWeekDays, ctvSunday, ctvMonday, ctvTuesday, ctvWednesday, ctvThursday, ctvFriday, ctvSaturday, tvWeekDaysError, tvFirstTiming, tvTimingsCount, btnRemoveTiming, btnAddTiming, tvTimingError, rvTimings, layoutDuration, tvDuration, tvDurationError, layoutStartDate, tvStartDate, tvDoctor, tilInstruction, etInstruction, btnSave, btnDelete);
    }
    // Reached only through a break. getResourceName gives the qualified form package:type/entry,
    // so the message identifies the id without the caller decoding a number.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked NullPointerException, so callers of bind and inflate need no try block; unless
    // caught, it propagates from the call site.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
