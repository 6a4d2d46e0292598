/*
 * Binds the reminder_actions layout into sixteen typed, non-null child fields plus its root: five
 * buttons, an icon, a RelativeLayout, seven QTextViewBold views and two plain TextViews. inflate
 * creates the layout and passes the root to bind. bind resolves the ids in declaration order and
 * builds the object only once every id is found. When one is absent, bind throws a
 * NullPointerException naming the first id it could not resolve, so callers never receive a partly
 * filled binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import selnerex.com.selnerex.R;
import selnerex.com.selnerex.utils.QTextViewBold;

public final class ReminderActionsBinding {
  /**
   * Returned by getRoot; bind requires this top view to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton deleteButton;

  @NonNull
  public final MaterialButton editButton;

  @NonNull
  public final MaterialButton closeButton;

  @NonNull
  public final ImageView iconImage;

  /**
   * Declared as QTextViewBold, so bind assigns it with that exact type; a view of another class
   * under R.id.titleText fails at that assignment with ClassCastException.
   */
  @NonNull
  public final QTextViewBold titleText;

  @NonNull
  public final QTextViewBold subtitleText;

  @NonNull
  public final QTextViewBold dateText;

  @NonNull
  public final QTextViewBold timeText;

  /**
   * A RelativeLayout found below the root, never the root itself, since findChildViewById skips
   * rootView; it is a different view from what getRoot returns.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final QTextViewBold durationText;

  @NonNull
  public final QTextViewBold doseText;

  @NonNull
  public final QTextViewBold noteText;

  /**
   * A plain TextView, unlike the QTextViewBold fields above it; valueText below is the same.
   */
  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView valueText;

  /**
   * Seven QTextViewBold and five MaterialButton parameters sit in runs of one type, so a
   * misordered argument in bind still compiles and silently swaps two fields.
   */
  private ReminderActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton saveButton, @NonNull MaterialButton cancelButton,
      @NonNull MaterialButton deleteButton, @NonNull MaterialButton editButton,
      @NonNull MaterialButton closeButton, @NonNull ImageView iconImage,
      @NonNull QTextViewBold titleText, @NonNull QTextViewBold subtitleText,
      @NonNull QTextViewBold dateText, @NonNull QTextViewBold timeText,
      @NonNull RelativeLayout contentLayout, @NonNull QTextViewBold durationText,
      @NonNull QTextViewBold doseText, @NonNull QTextViewBold noteText,
      @NonNull TextView labelText, @NonNull TextView valueText) {
    this.rootView = rootView;
    this.saveButton = saveButton;
    this.cancelButton = cancelButton;
    this.deleteButton = deleteButton;
    this.editButton = editButton;
    this.closeButton = closeButton;
    this.iconImage = iconImage;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.dateText = dateText;
    this.timeText = timeText;
    this.contentLayout = contentLayout;
    this.durationText = durationText;
    this.doseText = doseText;
    this.noteText = noteText;
    this.labelText = labelText;
    this.valueText = valueText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReminderActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReminderActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout's own root; a non-null
    // parent only supplies its layout params.
    View root = inflater.inflate(R.layout.reminder_actions, parent, false);
    // A true attachToParent with a null parent fails at addView with NullPointerException, after
    // inflation has already run.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any root that holds these ids below it, not only one made by inflate; the root must
   * be a ConstraintLayout for the final cast.
   */
  @NonNull
  public static ReminderActionsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Example: with cancelButton absent, saveButton is found, id is set to R.id.cancelButton, the
    // null check breaks out, and the remaining fourteen lookups never run.
    missingId: {
      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      MaterialButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editButton;
      MaterialButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      MaterialButton closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.iconImage;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = R.id.titleText;
      QTextViewBold titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.subtitleText;
      QTextViewBold subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.dateText;
      QTextViewBold dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.timeText;
      QTextViewBold timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // A view of another class under R.id.contentLayout fails this assignment with
      // ClassCastException instead of breaking out, so the missing-view message covers absence
      // only.
      id = R.id.contentLayout;
      RelativeLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.durationText;
      QTextViewBold durationText = ViewBindings.findChildViewById(rootView, id);
      if (durationText == null) {
        break missingId;
      }

      id = R.id.doseText;
      QTextViewBold doseText = ViewBindings.findChildViewById(rootView, id);
      if (doseText == null) {
        break missingId;
      }

      id = R.id.noteText;
      QTextViewBold noteText = ViewBindings.findChildViewById(rootView, id);
      if (noteText == null) {
        break missingId;
      }

      id = R.id.labelText;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = R.id.valueText;
      TextView valueText = ViewBindings.findChildViewById(rootView, id);
      if (valueText == null) {
        break missingId;
      }

      // Arguments are passed positionally in lookup order, and only after all sixteen lookups have
      // passed.
      return new ReminderActionsBinding((ConstraintLayout) rootView, saveButton, cancelButton,
          deleteButton, editButton, closeButton, iconImage, titleText, subtitleText, dateText,
          timeText, contentLayout, durationText, doseText, noteText, labelText, valueText);
    }
    // Runs only after a break; id still holds the lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example
    // "selnerex.com.selnerex:id/saveButton".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
