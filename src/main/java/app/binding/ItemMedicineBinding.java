/*
 * Binds the item_medicine layout: a LinearLayout root with an ImageView for the medicine shape,
 * four TextViews (name, time, dosage, status), an actionContainer LinearLayout, a CheckBox cbTaken
 * and an ImageView btnDetail. inflate creates the tree, and bind looks up the eight children in
 * declared field order. The binding is constructed only when all eight are found. A missing child
 * ends the search, and its resource name goes into the thrown NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import selnerex.com.selnerex.R;

/**
 * Holds the views of item_medicine.
 */
public final class ItemMedicineBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivMedicineShape;

  @NonNull
  public final TextView tvMedicineName;

  @NonNull
  public final TextView tvTime;

  @NonNull
  public final TextView tvDosage;

  @NonNull
  public final TextView tvStatus;

  /**
   * actionContainer is its own required LinearLayout, and cbTaken and btnDetail are looked up from
   * the root, not from inside it.
   */
  @NonNull
  public final LinearLayout actionContainer;

  /**
   * Only the CheckBox reference is held; its checked state and listeners are left to callers.
   */
  @NonNull
  public final CheckBox cbTaken;

  @NonNull
  public final ImageView btnDetail;

  /**
   * Private, so instances come only from bind, with all eight views non-null.
   */
  private ItemMedicineBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivMedicineShape,
      @NonNull TextView tvMedicineName,
      @NonNull TextView tvTime,
      @NonNull TextView tvDosage,
      @NonNull TextView tvStatus,
      @NonNull LinearLayout actionContainer,
      @NonNull CheckBox cbTaken,
      @NonNull ImageView btnDetail) {
    this.rootView = rootView;
    this.ivMedicineShape = ivMedicineShape;
    this.tvMedicineName = tvMedicineName;
    this.tvTime = tvTime;
    this.tvDosage = tvDosage;
    this.tvStatus = tvStatus;
    this.actionContainer = actionContainer;
    this.cbTaken = cbTaken;
    this.btnDetail = btnDetail;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMedicineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMedicineBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The view is inflated unattached and added only on request, so the returned binding's root is
    // always the item view.
    View root = inflater.inflate(R.layout.item_medicine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMedicineBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // With eight lookups, a missing tvStatus (the fifth) means the first four succeeded, and id is
    // R.id.tvStatus after the break.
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

      id = R.id.tvTime;
      TextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      id = R.id.tvDosage;
      TextView tvDosage = ViewBindings.findChildViewById(rootView, id);
      if (tvDosage == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      id = R.id.actionContainer;
      LinearLayout actionContainer = ViewBindings.findChildViewById(rootView, id);
      if (actionContainer == null) {
        break missingId;
      }

      id = R.id.cbTaken;
      CheckBox cbTaken = ViewBindings.findChildViewById(rootView, id);
      if (cbTaken == null) {
        break missingId;
      }

      id = R.id.btnDetail;
      ImageView btnDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnDetail == null) {
        break missingId;
      }

      return new ItemMedicineBinding((LinearLayout) rootView, ivMedicineShape, tvMedicineName, tvTime, tvDosage, tvStatus, actionContainer, cbTaken, btnDetail);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // concat appends the resource name to the fixed message prefix.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
