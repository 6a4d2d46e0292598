package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import selnerex.com.selnerex.R;

/**
 * Holds the views of medications_list.
 */
public final class MedicationsListBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ScrollView svEmptyScreen;

  @NonNull
  public final NestedScrollView nestedScrollView;

  @NonNull
  public final LinearLayout llUpcomingMedication;

  @NonNull
  public final RecyclerView rvUpcomingMedication;

  @NonNull
  public final LinearLayout llOldMedication;

  @NonNull
  public final RecyclerView rvOldMedication;

  private MedicationsListBinding(@NonNull LinearLayout rootView,
      @NonNull ScrollView svEmptyScreen,
      @NonNull NestedScrollView nestedScrollView,
      @NonNull LinearLayout llUpcomingMedication,
      @NonNull RecyclerView rvUpcomingMedication,
      @NonNull LinearLayout llOldMedication,
      @NonNull RecyclerView rvOldMedication) {
    this.rootView = rootView;
    this.svEmptyScreen = svEmptyScreen;
    this.nestedScrollView = nestedScrollView;
    this.llUpcomingMedication = llUpcomingMedication;
    this.rvUpcomingMedication = rvUpcomingMedication;
    this.llOldMedication = llOldMedication;
    this.rvOldMedication = rvOldMedication;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MedicationsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MedicationsListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.medications_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MedicationsListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.svEmptyScreen;
      ScrollView svEmptyScreen = ViewBindings.findChildViewById(rootView, id);
      if (svEmptyScreen == null) {
        break missingId;
      }

      id = R.id.nestedScrollView;
      NestedScrollView nestedScrollView = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollView == null) {
        break missingId;
      }

      id = R.id.llUpcomingMedication;
      LinearLayout llUpcomingMedication = ViewBindings.findChildViewById(rootView, id);
      if (llUpcomingMedication == null) {
        break missingId;
      }

      id = R.id.rvUpcomingMedication;
      RecyclerView rvUpcomingMedication = ViewBindings.findChildViewById(rootView, id);
      if (rvUpcomingMedication == null) {
        break missingId;
      }

      id = R.id.llOldMedication;
      LinearLayout llOldMedication = ViewBindings.findChildViewById(rootView, id);
      if (llOldMedication == null) {
        break missingId;
      }

      id = R.id.rvOldMedication;
      RecyclerView rvOldMedication = ViewBindings.findChildViewById(rootView, id);
      if (rvOldMedication == null) {
        break missingId;
      }

      return new MedicationsListBinding((LinearLayout) rootView, svEmptyScreen, nestedScrollView, llUpcomingMedication, rvUpcomingMedication, llOldMedication, rvOldMedication);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
