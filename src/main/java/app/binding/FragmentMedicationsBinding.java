/*
 * Binds the fragment_medications layout: a LinearLayout root holding the btnViewDoctor
 * MaterialButton and an included block with id layoutMedications. The included block is wrapped in
 * a MedicationsContentBinding. inflate builds the tree from R.layout.fragment_medications, and
 * bind checks the button first and then the included block.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import selnerex.com.selnerex.R;

/**
 * Holds the views of fragment_medications.
 */
public final class FragmentMedicationsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnViewDoctor;

  /**
   * Nested binding for the included layout; its views are reached through
   * MedicationsContentBinding, not through this class.
   */
  @NonNull
  public final MedicationsContentBinding layoutMedications;

  private FragmentMedicationsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnViewDoctor,
      @NonNull MedicationsContentBinding layoutMedications) {
    this.rootView = rootView;
    this.btnViewDoctor = btnViewDoctor;
    this.layoutMedications = layoutMedications;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMedicationsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMedicationsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_medications, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMedicationsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnViewDoctor;
      MaterialButton btnViewDoctor = ViewBindings.findChildViewById(rootView, id);
      if (btnViewDoctor == null) {
        break missingId;
      }

      id = R.id.layoutMedications;
      // Looked up as a plain View, because only its presence is checked here before
      // MedicationsContentBinding.bind takes over its children.
      View layoutMedications = ViewBindings.findChildViewById(rootView, id);
      if (layoutMedications == null) {
        break missingId;
      }
      // Runs only after both the button and the included root were found, and anything it throws
      // propagates unchanged out of this bind.
      MedicationsContentBinding binding_layoutMedications = MedicationsContentBinding.bind(layoutMedications);

      return new FragmentMedicationsBinding((LinearLayout) rootView, btnViewDoctor, binding_layoutMedications);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
