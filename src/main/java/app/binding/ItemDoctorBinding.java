/*
 * Binds the item_doctor layout: a LinearLayout root with two TextViews for the doctor's name and
 * speciality, and two ImageViews, btnEdit and btnDelete. inflate produces the root from
 * R.layout.item_doctor, and bind resolves the four children in that order. bind returns a binding
 * or throws with the name of the first missing id.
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
 * Holds the views of item_doctor.
 */
public final class ItemDoctorBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDoctorName;

  @NonNull
  public final TextView tvDoctorSpeciality;

  /**
   * btnEdit and btnDelete are held as ImageViews, and no click handling is attached to them here.
   */
  @NonNull
  public final ImageView btnEdit;

  @NonNull
  public final ImageView btnDelete;

  private ItemDoctorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDoctorName,
      @NonNull TextView tvDoctorSpeciality,
      @NonNull ImageView btnEdit,
      @NonNull ImageView btnDelete) {
    this.rootView = rootView;
    this.tvDoctorName = tvDoctorName;
    this.tvDoctorSpeciality = tvDoctorSpeciality;
    this.btnEdit = btnEdit;
    this.btnDelete = btnDelete;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDoctorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing a parent with attachToParent false gives the root layout params from that parent
   * without adding it, which is what RecyclerView item views need, since RecyclerView adds them
   * itself.
   */
  @NonNull
  public static ItemDoctorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_doctor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDoctorBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.tvDoctorName;
      TextView tvDoctorName = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorName == null) {
        break missingId;
      }

      id = R.id.tvDoctorSpeciality;
      TextView tvDoctorSpeciality = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorSpeciality == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      ImageView btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.btnDelete;
      ImageView btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      // Reached only when all four lookups returned views.
      return new ItemDoctorBinding((LinearLayout) rootView, tvDoctorName, tvDoctorSpeciality, btnEdit, btnDelete);
    }
    // If btnDelete is missing, id holds R.id.btnDelete and its name is resolved here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
