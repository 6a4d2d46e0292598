/*
 * Holds references to the nine child views of the medication_alarm_triggered_screen layout: the
 * medicine image and name, the title, the instruction, the done, cancel and snooze buttons, the
 * repeat row and the confirm button. Either inflate overload builds the view tree and passes its
 * root to bind, which resolves each view by id in a fixed order. bind returns a holder only when
 * every view exists. If any view is missing, bind throws and names that id, so the fields never
 * hold null after construction.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import selnerex.com.selnerex.R;

/**
 * Binding for the medication_alarm_triggered_screen layout: the full-screen dose alarm with its
 * taken, skip and snooze buttons and the upgrade offer.
 */
public final class MedicationAlarmTriggeredScreenBinding {
  /**
   * The layout root as cast in bind, handed out unchanged by getRoot.
   */
  private final ConstraintLayout rootView;

  public final ImageView imgMedicine;

  public final TextView txtMedicineName;

  public final TextView txtTitle;

  public final TextView txtInstruction;

  public final Button btnDone;

  public final Button btnCancel;

  public final Button btnSnooze;

  public final LinearLayout layoutRepeat;

  public final Button btnConfirm;

  private MedicationAlarmTriggeredScreenBinding(ConstraintLayout rootView, ImageView imgMedicine, TextView txtMedicineName, TextView txtTitle, TextView txtInstruction, Button btnDone, Button btnCancel, Button btnSnooze, LinearLayout layoutRepeat, Button btnConfirm) {
    this.rootView = rootView;
    this.imgMedicine = imgMedicine;
    this.txtMedicineName = txtMedicineName;
    this.txtTitle = txtTitle;
    this.txtInstruction = txtInstruction;
    this.btnDone = btnDone;
    this.btnCancel = btnCancel;
    this.btnSnooze = btnSnooze;
    this.layoutRepeat = layoutRepeat;
    this.btnConfirm = btnConfirm;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MedicationAlarmTriggeredScreenBinding inflate(LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes from the XML are not applied and the root
    // is not attached.
    return inflate(inflater, null, false);
  }

  public static MedicationAlarmTriggeredScreenBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, because attaching would make it return the parent
    // instead of the layout root that bind needs. The root is added by hand below, which requires
    // a non-null parent.
    View root = inflater.inflate(R.layout.medication_alarm_triggered_screen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MedicationAlarmTriggeredScreenBinding bind(View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    // Each lookup first stores its id, so a break out of this block leaves id naming exactly the
    // view that was missing.
    missingId: {
      id = R.id.imgMedicine;
      ImageView imgMedicine = ViewBindings.findChildViewById(rootView, id);
      if (imgMedicine == null) {
        break missingId;
      }

      id = R.id.txtMedicineName;
      TextView txtMedicineName = ViewBindings.findChildViewById(rootView, id);
      if (txtMedicineName == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      id = R.id.txtInstruction;
      TextView txtInstruction = ViewBindings.findChildViewById(rootView, id);
      if (txtInstruction == null) {
        break missingId;
      }

      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnSnooze;
      Button btnSnooze = ViewBindings.findChildViewById(rootView, id);
      if (btnSnooze == null) {
        break missingId;
      }

      id = R.id.layoutRepeat;
      LinearLayout layoutRepeat = ViewBindings.findChildViewById(rootView, id);
      if (layoutRepeat == null) {
        break missingId;
      }

      id = R.id.btnConfirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout.
      return new MedicationAlarmTriggeredScreenBinding((ConstraintLayout) rootView, imgMedicine, txtMedicineName, txtTitle, txtInstruction, btnDone, btnCancel, btnSnooze, layoutRepeat, btnConfirm);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
