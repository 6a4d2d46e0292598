/*
 * Wraps the camera_scan layout so callers reach its twelve child views, plus the root, as typed
 * fields instead of repeated id lookups. A caller either calls inflate, which builds the layout
 * and hands the new root to bind, or calls bind on a root it already has. bind looks each id up
 * below the root in a fixed order and builds the instance only after every lookup succeeds, so no
 * field is ever null. The first id that cannot be found ends the call with a NullPointerException
 * naming it.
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
import androidx.appcompat.widget.Toolbar;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import selnerex.com.selnerex.R;

public final class CameraScanBinding {
  /**
   * Kept private and exposed only through getRoot; bind requires this top view to be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backImage;

  @NonNull
  public final ImageView flashImage;

  @NonNull
  public final ImageView switchImage;

  /**
   * Looked up by R.id.container, not by an id named after this field, so a search of the layout
   * for cameraContainer will not find it.
   */
  @NonNull
  public final ConstraintLayout cameraContainer;

  @NonNull
  public final LinearLayout bottomBar;

  @NonNull
  public final LinearLayout controlsRow;

  @NonNull
  public final LinearLayout zoomRow;

  @NonNull
  public final PreviewView previewView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Looked up by R.id.cameraTitleText.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView statusText;

  @NonNull
  public final LinearLayout llCameraFlip;

  /**
   * Private so that bind is the only way to build one, which is what lets every field be declared
   * non-null.
   */
  private CameraScanBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backImage,
      @NonNull ImageView flashImage, @NonNull ImageView switchImage,
      @NonNull ConstraintLayout cameraContainer, @NonNull LinearLayout bottomBar,
      @NonNull LinearLayout controlsRow, @NonNull LinearLayout zoomRow,
      @NonNull PreviewView previewView, @NonNull Toolbar toolbar, @NonNull TextView titleText,
      @NonNull TextView statusText, @NonNull LinearLayout llCameraFlip) {
    this.rootView = rootView;
    this.backImage = backImage;
    this.flashImage = flashImage;
    this.switchImage = switchImage;
    this.cameraContainer = cameraContainer;
    this.bottomBar = bottomBar;
    this.controlsRow = controlsRow;
    this.zoomRow = zoomRow;
    this.previewView = previewView;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.statusText = statusText;
    this.llCameraFlip = llCameraFlip;
  }

  /**
   * All public fields are descendants of this view, so this is the one to place on screen.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container; the
   * three-argument form supplies them when a parent is known.
   */
  @NonNull
  public static CameraScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given: the parent still supplies layout params,
    // and the inflater returns the layout's own root rather than the parent, which bind needs.
    View root = inflater.inflate(R.layout.camera_scan, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it directly, and
    // by then inflation has already run.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any root whose descendants carry these ids, not only one made by inflate, but the root
   * is cast to ConstraintLayout at the end, so another root type fails with ClassCastException
   * after all lookups pass.
   */
  @NonNull
  public static CameraScanBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // findChildViewById searches below rootView and never matches rootView itself. Example: if
    // flashImage is absent, backImage is found, id becomes R.id.flashImage, the null check breaks
    // out, and the message names flashImage while the ten later lookups never run.
    missingId: {
      id = R.id.backImage;
      ImageView backImage = ViewBindings.findChildViewById(rootView, id);
      if (backImage == null) {
        break missingId;
      }

      id = R.id.flashImage;
      ImageView flashImage = ViewBindings.findChildViewById(rootView, id);
      if (flashImage == null) {
        break missingId;
      }

      id = R.id.switchImage;
      ImageView switchImage = ViewBindings.findChildViewById(rootView, id);
      if (switchImage == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout cameraContainer = ViewBindings.findChildViewById(rootView, id);
      if (cameraContainer == null) {
        break missingId;
      }

      id = R.id.bottomBar;
      LinearLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.controlsRow;
      LinearLayout controlsRow = ViewBindings.findChildViewById(rootView, id);
      if (controlsRow == null) {
        break missingId;
      }

      id = R.id.zoomRow;
      LinearLayout zoomRow = ViewBindings.findChildViewById(rootView, id);
      if (zoomRow == null) {
        break missingId;
      }

      id = R.id.previewView;
      PreviewView previewView = ViewBindings.findChildViewById(rootView, id);
      if (previewView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.cameraTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.statusText;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      id = R.id.llCameraFlip;
      LinearLayout llCameraFlip = ViewBindings.findChildViewById(rootView, id);
      if (llCameraFlip == null) {
        break missingId;
      }

      return new CameraScanBinding((ConstraintLayout) rootView, backImage, flashImage, switchImage,
          cameraContainer, bottomBar, controlsRow, zoomRow, previewView, toolbar, titleText,
          statusText, llCameraFlip);
    }
    // Reached only from a break; id still holds the lookup that failed, and getResourceName turns
    // it into the readable name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
