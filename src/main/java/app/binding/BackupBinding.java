/*
 * Binds the backup layout, whose root is a FrameLayout, to fourteen typed child views. Inflate
 * builds R.layout.backup and passes its root to bind, which looks up each child by id in field
 * order and constructs the binding only after all are found. The first id that finds nothing ends
 * the lookup with a NullPointerException that names that resource. The fields are final and set
 * once, so the binding only holds references. Callers such as FindDriveFileCoroutine change the
 * views through it, for example by hiding progressLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import selnerex.com.selnerex.R;

/**
 * Holds the views of backup.
 */
public final class BackupBinding {
  /**
   * Typed as FrameLayout to match the cast in bind; unlike the other bindings shown here, this
   * root is not a LinearLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final LinearLayout signInLayout;

  @NonNull
  public final MaterialButton signInButton;

  @NonNull
  public final LinearLayout accountLayout;

  @NonNull
  public final TextView emailText;

  @NonNull
  public final TextView availableSpaceText;

  @NonNull
  public final TextView totalSpaceText;

  @NonNull
  public final ProgressBar storageProgress;

  @NonNull
  public final TextView lastBackupText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final MaterialButton backupButton;

  @NonNull
  public final MaterialButton restoreButton;

  @NonNull
  public final MaterialButton signOutButton;

  /**
   * FindDriveFileCoroutine sets this overlay's visibility to GONE after it has looked for the
   * Drive folder and loaded the last backup date.
   */
  @NonNull
  public final FrameLayout progressLayout;

  private BackupBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout contentLayout,
      @NonNull LinearLayout signInLayout,
      @NonNull MaterialButton signInButton,
      @NonNull LinearLayout accountLayout,
      @NonNull TextView emailText,
      @NonNull TextView availableSpaceText,
      @NonNull TextView totalSpaceText,
      @NonNull ProgressBar storageProgress,
      @NonNull TextView lastBackupText,
      @NonNull TextView statusText,
      @NonNull MaterialButton backupButton,
      @NonNull MaterialButton restoreButton,
      @NonNull MaterialButton signOutButton,
      @NonNull FrameLayout progressLayout) {
    // Assigns without checking; bind is the only caller and has already ruled out null for every
    // argument.
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.signInLayout = signInLayout;
    this.signInButton = signInButton;
    this.accountLayout = accountLayout;
    this.emailText = emailText;
    this.availableSpaceText = availableSpaceText;
    this.totalSpaceText = totalSpaceText;
    this.storageProgress = storageProgress;
    this.lastBackupText = lastBackupText;
    this.statusText = statusText;
    this.backupButton = backupButton;
    this.restoreButton = restoreButton;
    this.signOutButton = signOutButton;
    this.progressLayout = progressLayout;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BackupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackupBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // parent only lends layout params here; the view is added to it in the next step, and only
    // when attachToParent is true, which then requires a non-null parent.
    View root = inflater.inflate(R.layout.backup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackupBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // contentLayout is looked up first. When several views are missing, its id is the one
      // reported, so the order of these blocks decides which name the message carries.
      id = R.id.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.signInLayout;
      LinearLayout signInLayout = ViewBindings.findChildViewById(rootView, id);
      if (signInLayout == null) {
        break missingId;
      }

      id = R.id.signInButton;
      MaterialButton signInButton = ViewBindings.findChildViewById(rootView, id);
      if (signInButton == null) {
        break missingId;
      }

      id = R.id.accountLayout;
      LinearLayout accountLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountLayout == null) {
        break missingId;
      }

      id = R.id.emailText;
      TextView emailText = ViewBindings.findChildViewById(rootView, id);
      if (emailText == null) {
        break missingId;
      }

      id = R.id.availableSpaceText;
      TextView availableSpaceText = ViewBindings.findChildViewById(rootView, id);
      if (availableSpaceText == null) {
        break missingId;
      }

      id = R.id.totalSpaceText;
      TextView totalSpaceText = ViewBindings.findChildViewById(rootView, id);
      if (totalSpaceText == null) {
        break missingId;
      }

      id = R.id.storageProgress;
      ProgressBar storageProgress = ViewBindings.findChildViewById(rootView, id);
      if (storageProgress == null) {
        break missingId;
      }

      id = R.id.lastBackupText;
      TextView lastBackupText = ViewBindings.findChildViewById(rootView, id);
      if (lastBackupText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.backupButton;
      MaterialButton backupButton = ViewBindings.findChildViewById(rootView, id);
      if (backupButton == null) {
        break missingId;
      }

      id = R.id.restoreButton;
      MaterialButton restoreButton = ViewBindings.findChildViewById(rootView, id);
      if (restoreButton == null) {
        break missingId;
      }

      id = R.id.signOutButton;
      MaterialButton signOutButton = ViewBindings.findChildViewById(rootView, id);
      if (signOutButton == null) {
        break missingId;
      }

      // progressLayout is the last lookup; passing it means all fourteen children exist and only
      // the root cast can still fail.
      id = R.id.progressLayout;
      FrameLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root element is not a FrameLayout, and only
      // after every lookup has succeeded.
      return new BackupBinding((FrameLayout) rootView, contentLayout, signInLayout, signInButton, accountLayout, emailText, availableSpaceText, totalSpaceText, storageProgress, lastBackupText, statusText, backupButton, restoreButton, signOutButton, progressLayout);
    }
    // id holds the last id tried, which is the one that came back null; getResourceName expands it
    // to package:id/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
