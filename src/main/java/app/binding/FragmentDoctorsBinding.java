/*
 * Binds the fragment_doctors layout, whose ConstraintLayout root contains an included layout with
 * id adsLayout and a RecyclerView rvDoctors. bind finds the included view, wraps it in a
 * SearchBarBinding, and then finds the RecyclerView. It throws with the missing id's name if
 * either lookup fails.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import selnerex.com.selnerex.R;

/**
 * Holds the views of fragment_doctors.
 */
public final class FragmentDoctorsBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds a SearchBarBinding rather than a View, so the included layout's children are reached
   * through that binding.
   */
  @NonNull
  public final SearchBarBinding adsLayout;

  @NonNull
  public final RecyclerView rvDoctors;

  private FragmentDoctorsBinding(@NonNull ConstraintLayout rootView,
      @NonNull SearchBarBinding adsLayout,
      @NonNull RecyclerView rvDoctors) {
    this.rootView = rootView;
    this.adsLayout = adsLayout;
    this.rvDoctors = rvDoctors;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDoctorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDoctorsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_doctors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDoctorsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.adsLayout;
      View adsLayout = ViewBindings.findChildViewById(rootView, id);
      if (adsLayout == null) {
        break missingId;
      }
      // SearchBarBinding.bind runs before rvDoctors is looked up, so any exception it throws
      // surfaces before rvDoctors is checked.
      SearchBarBinding binding_adsLayout = SearchBarBinding.bind(adsLayout);

      id = R.id.rvDoctors;
      RecyclerView rvDoctors = ViewBindings.findChildViewById(rootView, id);
      if (rvDoctors == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout here, unlike the LinearLayout roots of the
      // neighbouring layouts.
      return new FragmentDoctorsBinding((ConstraintLayout) rootView, binding_adsLayout, rvDoctors);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
