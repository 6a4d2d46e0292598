/*
 * Binds the medications_content layout, rooted in a FrameLayout, to typed fields: a nested scroll
 * view holding the upcoming and old sections with their RecyclerViews, and a separate empty-state
 * ScrollView. inflate creates the layout and hands its root to bind, which looks up all six
 * children by id and throws on the first one absent. The fields carry no nullness annotations, yet
 * bind only builds an instance once every lookup has returned a view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import selnerex.com.selnerex.R;

/**
 * Binding for the medications_content layout: the current and finished medication lists, and the
 * empty state shown in their place.
 */
public final class MedicationsContentBinding {
  private final FrameLayout rootView;

  public final NestedScrollView nestedScrollView;

  public final LinearLayout llUpcomingMedication;

  public final RecyclerView rvUpcoming;

  public final LinearLayout llOldMedication;

  public final RecyclerView rvOld;

  public final ScrollView svEmptyScreen;

  /**
   * Reached only from bind, so no field is ever null on a returned binding.
   */
  private MedicationsContentBinding(FrameLayout rootView, NestedScrollView nestedScrollView, LinearLayout llUpcomingMedication, RecyclerView rvUpcoming, LinearLayout llOldMedication, RecyclerView rvOld, ScrollView svEmptyScreen) {
    this.rootView = rootView;
    this.nestedScrollView = nestedScrollView;
    this.llUpcomingMedication = llUpcomingMedication;
    this.rvUpcoming = rvUpcoming;
    this.llOldMedication = llOldMedication;
    this.rvOld = rvOld;
    this.svEmptyScreen = svEmptyScreen;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static MedicationsContentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MedicationsContentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value the inflated FrameLayout rather than parent, which bind
    // needs for its cast. Attaching happens on the next lines instead and needs a non-null parent.
    View root = inflater.inflate(R.layout.medications_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MedicationsContentBinding bind(View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    // The lookups search the views below rootView. Their order decides which id is named when
    // several are missing: nestedScrollView is checked first and svEmptyScreen last.
    missingId: {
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

      id = R.id.rvUpcoming;
      RecyclerView rvUpcoming = ViewBindings.findChildViewById(rootView, id);
      if (rvUpcoming == null) {
        break missingId;
      }

      id = R.id.llOldMedication;
      LinearLayout llOldMedication = ViewBindings.findChildViewById(rootView, id);
      if (llOldMedication == null) {
        break missingId;
      }

      id = R.id.rvOld;
      RecyclerView rvOld = ViewBindings.findChildViewById(rootView, id);
      if (rvOld == null) {
        break missingId;
      }

      id = R.id.svEmptyScreen;
      ScrollView svEmptyScreen = ViewBindings.findChildViewById(rootView, id);
      if (svEmptyScreen == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails this cast with ClassCastException.
      return new MedicationsContentBinding((FrameLayout) rootView, nestedScrollView, llUpcomingMedication, rvUpcoming, llOldMedication, rvOld, svEmptyScreen);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
