/*
 * Binds appointment_item to typed fields. Inflate builds the layout and hands its root to bind,
 * which looks up the card, four text views and the image view in field order. The binding is
 * constructed only when all six are found, and the root must be a LinearLayout. A missing child
 * ends in a NullPointerException that names its resource.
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
import com.google.android.material.card.MaterialCardView;
import selnerex.com.selnerex.R;

/**
 * Holds the views of appointment_item.
 */
public final class AppointmentItemBinding {
  /**
   * Private and reached through getRoot; the cast in bind requires the inflated root to be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView nameView;

  @NonNull
  public final TextView dateView;

  @NonNull
  public final TextView noteView;

  @NonNull
  public final TextView tvAppointStatus;

  @NonNull
  public final ImageView dialButton;

  private AppointmentItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardView,
      @NonNull TextView nameView,
      @NonNull TextView dateView,
      @NonNull TextView noteView,
      @NonNull TextView tvAppointStatus,
      @NonNull ImageView dialButton) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.nameView = nameView;
    this.dateView = dateView;
    this.noteView = noteView;
    this.tvAppointStatus = tvAppointStatus;
    this.dialButton = dialButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppointmentItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppointmentItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating against parent gives the root that parent's layout params without adding it;
    // attaching happens only in the next step.
    View root = inflater.inflate(R.layout.appointment_item, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, and parent must then be non-null, since a null
      // parent throws here before any lookup.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppointmentItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // Lookups follow field order, so when several views are absent the message names cardView
      // first.
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.nameView;
      TextView nameView = ViewBindings.findChildViewById(rootView, id);
      if (nameView == null) {
        break missingId;
      }

      id = R.id.dateView;
      TextView dateView = ViewBindings.findChildViewById(rootView, id);
      if (dateView == null) {
        break missingId;
      }

      id = R.id.noteView;
      TextView noteView = ViewBindings.findChildViewById(rootView, id);
      if (noteView == null) {
        break missingId;
      }

      id = R.id.tvAppointStatus;
      TextView tvAppointStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvAppointStatus == null) {
        break missingId;
      }

      id = R.id.dialButton;
      ImageView dialButton = ViewBindings.findChildViewById(rootView, id);
      if (dialButton == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a LinearLayout fails with
      // ClassCastException only after all six lookups have passed.
      return new AppointmentItemBinding((LinearLayout) rootView, cardView, nameView, dateView, noteView, tvAppointStatus, dialButton);
    }
    // Only a break reaches this line, so id holds the missing view's id, which getResourceName
    // expands to a package:id/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
