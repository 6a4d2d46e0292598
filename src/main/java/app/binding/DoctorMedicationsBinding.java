/*
 * Finds and holds the views of the doctor_medications layout, a LinearLayout root with two
 * TextViews and a RecyclerView. Both inflate overloads build the tree from
 * R.layout.doctor_medications and hand it to bind. bind looks up each child by id in a fixed order
 * and either returns a binding holding all three or throws naming the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import selnerex.com.selnerex.R;

/**
 * Holds the views of doctor_medications.
 */
public final class DoctorMedicationsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvSelectMedications;

  @NonNull
  public final RecyclerView rvDoctorMedications;

  @NonNull
  public final TextView tvEmptyScreen;

  private DoctorMedicationsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvSelectMedications,
      @NonNull RecyclerView rvDoctorMedications,
      @NonNull TextView tvEmptyScreen) {
    this.rootView = rootView;
    this.tvSelectMedications = tvSelectMedications;
    this.rvDoctorMedications = rvDoctorMedications;
    this.tvEmptyScreen = tvEmptyScreen;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoctorMedicationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoctorMedicationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater take layout params from it
    // while still returning the inflated root rather than the parent.
    View root = inflater.inflate(R.layout.doctor_medications, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true, since addView is called on
      // it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoctorMedicationsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id keeps the last id tried, so after a break it names the missing view. If
    // rvDoctorMedications is absent, the second lookup breaks out with id equal to
    // R.id.rvDoctorMedications.
    missingId: {
      id = R.id.tvSelectMedications;
      TextView tvSelectMedications = ViewBindings.findChildViewById(rootView, id);
      if (tvSelectMedications == null) {
        break missingId;
      }

      id = R.id.rvDoctorMedications;
      RecyclerView rvDoctorMedications = ViewBindings.findChildViewById(rootView, id);
      if (rvDoctorMedications == null) {
        break missingId;
      }

      id = R.id.tvEmptyScreen;
      TextView tvEmptyScreen = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyScreen == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException even though every
      // lookup succeeded.
      return new DoctorMedicationsBinding((LinearLayout) rootView, tvSelectMedications, rvDoctorMedications, tvEmptyScreen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
