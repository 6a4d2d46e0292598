/*
 * Gives typed access to the five views of the medication_item layout, a LinearLayout row. Either
 * inflate overload creates the layout and passes its root to bind, which finds each required child
 * by id and fails on the first one missing; getRoot then returns that same root. An instance is
 * only made inside bind, so every public field is set once and is non-null.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import selnerex.com.selnerex.R;

/**
 * Holds the views of medication_item.
 */
public final class MedicationItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivMedicineShape;

  @NonNull
  public final TextView tvMedicineName;

  @NonNull
  public final TextView tvTiming;

  @NonNull
  public final TextView tvDosage;

  @NonNull
  public final ImageView deleteButton;

  /**
   * Private: bind is the one caller, and it calls this only after every view has been found.
   */
  private MedicationItemBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivMedicineShape,
      @NonNull TextView tvMedicineName,
      @NonNull TextView tvTiming,
      @NonNull TextView tvDosage,
      @NonNull ImageView deleteButton) {
    this.rootView = rootView;
    this.ivMedicineShape = ivMedicineShape;
    this.tvMedicineName = tvMedicineName;
    this.tvTiming = tvTiming;
    this.tvDosage = tvDosage;
    this.deleteButton = deleteButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedicationItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MedicationItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent, while parent still supplies layout params. With attachToParent true, parent must be
    // non-null, since it is added to directly.
    View root = inflater.inflate(R.layout.medication_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicationItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the view that was missing;
    // with tvTiming and tvDosage both absent, the message names tvTiming, which is checked first.
    missingId: {
      id = R.id.ivMedicineShape;
      ImageView ivMedicineShape = ViewBindings.findChildViewById(rootView, id);
      if (ivMedicineShape == null) {
        break missingId;
      }

      id = R.id.tvMedicineName;
      TextView tvMedicineName = ViewBindings.findChildViewById(rootView, id);
      if (tvMedicineName == null) {
        break missingId;
      }

      id = R.id.tvTiming;
      TextView tvTiming = ViewBindings.findChildViewById(rootView, id);
      if (tvTiming == null) {
        break missingId;
      }

      id = R.id.tvDosage;
      TextView tvDosage = ViewBindings.findChildViewById(rootView, id);
      if (tvDosage == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; otherwise it throws ClassCastException
      // instead of the missing-view error.
      return new MedicationItemBinding((LinearLayout) rootView, ivMedicineShape, tvMedicineName, tvTiming, tvDosage, deleteButton);
    }
    // getResourceName turns the int id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
