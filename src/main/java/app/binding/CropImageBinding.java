/*
 * Binds the crop_image layout: a crop view, a crop button, a toolbar with title and hint texts,
 * and a content container, all reached as typed non-null fields. inflate creates the layout and
 * passes its root to bind. bind resolves the six ids in order and constructs the object only when
 * all are found; otherwise it throws a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.canhub.cropper.CropImageView;
import com.google.android.material.button.MaterialButton;

import selnerex.com.selnerex.R;

public final class CropImageBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton cropButton;

  @NonNull
  public final CropImageView cropImageView;

  /**
   * Resolved from R.id.container, the same id name camera_scan uses for its container.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Resolved from R.id.cropTitleText; hintText below comes from R.id.cropHintText.
   */
  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView hintText;

  /**
   * Reached only from bind, after every argument has passed its null check.
   */
  private CropImageBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton cropButton,
      @NonNull CropImageView cropImageView, @NonNull ConstraintLayout contentLayout,
      @NonNull Toolbar toolbar, @NonNull TextView titleText, @NonNull TextView hintText) {
    this.rootView = rootView;
    this.cropButton = cropButton;
    this.cropImageView = cropImageView;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.hintText = hintText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CropImageBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CropImageBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent, if any, only shapes the root's layout params here; attaching happens in the next
    // step, and only when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.crop_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root itself must be a ConstraintLayout, as the cast in the return shows; the six children
   * may sit at any depth below it.
   */
  @NonNull
  public static CropImageBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The order of lookups decides which id is reported when several are missing: with both
    // cropButton and toolbar absent, id holds R.id.cropButton at the break, so only cropButton is
    // named.
    missingId: {
      id = R.id.cropButton;
      MaterialButton cropButton = ViewBindings.findChildViewById(rootView, id);
      if (cropButton == null) {
        break missingId;
      }

      id = R.id.cropImageView;
      CropImageView cropImageView = ViewBindings.findChildViewById(rootView, id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.cropTitleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.cropHintText;
      TextView hintText = ViewBindings.findChildViewById(rootView, id);
      if (hintText == null) {
        break missingId;
      }

      return new CropImageBinding((ConstraintLayout) rootView, cropButton, cropImageView,
          contentLayout, toolbar, titleText, hintText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
