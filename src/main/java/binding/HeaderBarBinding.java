/*
 * Wraps an inflated header_bar view tree and keeps direct references to its toolbar, profile
 * container, profile picture and name text. inflate builds the views and hands the root to bind,
 * which looks up each child by id and builds the holder only when all four are found. Otherwise it
 * throws, naming the first missing id, so the fields are never null once constructed.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.appbar.AppBarLayout;
import selnerex.com.selnerex.R;

/**
 * Binding for the header_bar layout: the toolbar of the main screen with the profile name and picture.
 */
public final class HeaderBarBinding {
  private final AppBarLayout rootView;

  public final Toolbar toolbar;

  public final LinearLayout profileContainer;

  public final ImageView profileImage;

  public final TextView nameText;

  private HeaderBarBinding(AppBarLayout rootView, Toolbar toolbar, LinearLayout profileContainer, ImageView profileImage, TextView nameText) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.profileContainer = profileContainer;
    this.profileImage = profileImage;
    this.nameText = nameText;
  }

  public AppBarLayout getRoot() {
    return rootView;
  }

  public static HeaderBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static HeaderBarBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root, so it gets the parent's layout params but bind still
    // receives the layout root. Attaching is then done by hand, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.header_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static HeaderBarBinding bind(View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    // A break at the first missing view leaves this block with id still holding that view's id for
    // the error message.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.profileContainer;
      LinearLayout profileContainer = ViewBindings.findChildViewById(rootView, id);
      if (profileContainer == null) {
        break missingId;
      }

      id = R.id.profileImage;
      ImageView profileImage = ViewBindings.findChildViewById(rootView, id);
      if (profileImage == null) {
        break missingId;
      }

      id = R.id.nameText;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      // The cast assumes the root of header_bar is an AppBarLayout; any other root type fails here
      // with ClassCastException.
      return new HeaderBarBinding((AppBarLayout) rootView, toolbar, profileContainer, profileImage, nameText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
