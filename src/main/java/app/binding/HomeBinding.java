/*
 * Binds the home layout: a LinearLayout root with an upgrade banner and button, four more
 * MaterialButtons (doctors, appointments, medications, history), and two RecyclerView and
 * empty-TextView pairs for medications and appointments. inflate builds the tree, and bind
 * resolves all ten children by id in declared field order. They are passed to the private
 * constructor only if every lookup succeeds. Any missing view stops the search and raises a
 * NullPointerException carrying that view's resource name.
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
import com.google.android.material.button.MaterialButton;
import selnerex.com.selnerex.R;

/**
 * Holds the views of home.
 */
public final class HomeBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * upgradeBanner is a LinearLayout separate from upgradeButton, and both are required views.
   */
  @NonNull
  public final LinearLayout upgradeBanner;

  @NonNull
  public final MaterialButton upgradeButton;

  @NonNull
  public final MaterialButton doctorsButton;

  @NonNull
  public final MaterialButton appointmentsButton;

  @NonNull
  public final MaterialButton medicationsButton;

  @NonNull
  public final MaterialButton historyButton;

  /**
   * medicationsRecyclerView and emptyMedicationsView are held as a pair, as are the appointments
   * recycler and its empty view below; this class sets no visibility on either.
   */
  @NonNull
  public final RecyclerView medicationsRecyclerView;

  @NonNull
  public final TextView emptyMedicationsView;

  @NonNull
  public final RecyclerView appointmentsRecyclerView;

  @NonNull
  public final TextView emptyAppointmentsView;

  /**
   * Private, so a HomeBinding comes only from inflate or bind, which guarantees all ten arguments
   * are non-null.
   */
  private HomeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout upgradeBanner,
      @NonNull MaterialButton upgradeButton,
      @NonNull MaterialButton doctorsButton,
      @NonNull MaterialButton appointmentsButton,
      @NonNull MaterialButton medicationsButton,
      @NonNull MaterialButton historyButton,
      @NonNull RecyclerView medicationsRecyclerView,
      @NonNull TextView emptyMedicationsView,
      @NonNull RecyclerView appointmentsRecyclerView,
      @NonNull TextView emptyAppointmentsView) {
    this.rootView = rootView;
    this.upgradeBanner = upgradeBanner;
    this.upgradeButton = upgradeButton;
    this.doctorsButton = doctorsButton;
    this.appointmentsButton = appointmentsButton;
    this.medicationsButton = medicationsButton;
    this.historyButton = historyButton;
    this.medicationsRecyclerView = medicationsRecyclerView;
    this.emptyMedicationsView = emptyMedicationsView;
    this.appointmentsRecyclerView = appointmentsRecyclerView;
    this.emptyAppointmentsView = emptyAppointmentsView;
  }

  /**
   * Returns the same root view that bind was given or that inflate produced.
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent supplies layout params, and attachToRoot false keeps the returned view the home
    // root.
    View root = inflater.inflate(R.layout.home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // There are ten lookups in a fixed order. If only emptyAppointmentsView is missing, nine
    // succeed and the break leaves id equal to R.id.emptyAppointmentsView.
    missingId: {
      id = R.id.upgradeBanner;
      LinearLayout upgradeBanner = ViewBindings.findChildViewById(rootView, id);
      if (upgradeBanner == null) {
        break missingId;
      }

      id = R.id.upgradeButton;
      MaterialButton upgradeButton = ViewBindings.findChildViewById(rootView, id);
      if (upgradeButton == null) {
        break missingId;
      }

      id = R.id.doctorsButton;
      MaterialButton doctorsButton = ViewBindings.findChildViewById(rootView, id);
      if (doctorsButton == null) {
        break missingId;
      }

      id = R.id.appointmentsButton;
      MaterialButton appointmentsButton = ViewBindings.findChildViewById(rootView, id);
      if (appointmentsButton == null) {
        break missingId;
      }

      id = R.id.medicationsButton;
      MaterialButton medicationsButton = ViewBindings.findChildViewById(rootView, id);
      if (medicationsButton == null) {
        break missingId;
      }

      id = R.id.historyButton;
      MaterialButton historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.medicationsRecyclerView;
      RecyclerView medicationsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (medicationsRecyclerView == null) {
        break missingId;
      }

      id = R.id.emptyMedicationsView;
      TextView emptyMedicationsView = ViewBindings.findChildViewById(rootView, id);
      if (emptyMedicationsView == null) {
        break missingId;
      }

      id = R.id.appointmentsRecyclerView;
      RecyclerView appointmentsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (appointmentsRecyclerView == null) {
        break missingId;
      }

      id = R.id.emptyAppointmentsView;
      TextView emptyAppointmentsView = ViewBindings.findChildViewById(rootView, id);
      if (emptyAppointmentsView == null) {
        break missingId;
      }

      // The cast fails with ClassCastException if bind is given a view that has all ten children
      // but is not a LinearLayout.
      return new HomeBinding((LinearLayout) rootView, upgradeBanner, upgradeButton, doctorsButton, appointmentsButton, medicationsButton, historyButton, medicationsRecyclerView, emptyMedicationsView, appointmentsRecyclerView, emptyAppointmentsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the resource name, for example ending in
    // id/historyButton.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
