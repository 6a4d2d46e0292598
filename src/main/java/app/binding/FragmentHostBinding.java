/*
 * Binds the fragment_host layout: a fragment container, a toolbar and two buttons under a
 * ConstraintLayout root. bind looks up four child ids in order and throws a NullPointerException
 * naming the first one it cannot find. contentLayout is not looked up at all; it is the root
 * itself. The extra getters give the two buttons second names, and two of those names reach the
 * same button.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import selnerex.com.selnerex.R;

public final class FragmentHostBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton firstButton;

  @NonNull
  public final MaterialButton secondButton;

  @NonNull
  public final FragmentContainerView fragmentContainer;

  /**
   * Same object as rootView; bind assigns the cast root rather than searching for a child.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * Resolved from R.id.hostToolbar rather than R.id.toolbar.
   */
  @NonNull
  public final Toolbar toolbar;

  private FragmentHostBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton firstButton, @NonNull MaterialButton secondButton,
      @NonNull FragmentContainerView fragmentContainer, @NonNull ConstraintLayout contentLayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.firstButton = firstButton;
    this.secondButton = secondButton;
    this.fragmentContainer = fragmentContainer;
    this.contentLayout = contentLayout;
    this.toolbar = toolbar;
  }

  // The doctor screens share the two toolbar buttons as Add and Save.
  @NonNull public MaterialButton getBtnAdd() { return firstButton; }
  /**
   * Returns the same button as getBtnAdd, so a click listener set through either name replaces one
   * set through the other.
   */
  @NonNull public MaterialButton getFabAdd() { return firstButton; }
  @NonNull public MaterialButton getBtnSave() { return secondButton; }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; addView below does the attaching when asked,
    // and then requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_host, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHostBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups stop at the first null; with secondButton missing, id holds R.id.secondButton at the
    // break, and neither fragmentContainer nor hostToolbar is searched.
    missingId: {
      id = R.id.firstButton;
      MaterialButton firstButton = ViewBindings.findChildViewById(rootView, id);
      if (firstButton == null) {
        break missingId;
      }

      id = R.id.secondButton;
      MaterialButton secondButton = ViewBindings.findChildViewById(rootView, id);
      if (secondButton == null) {
        break missingId;
      }

      id = R.id.fragmentContainer;
      FragmentContainerView fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      // findChildViewById never matches the root, so the root is used directly; if it is not a
      // ConstraintLayout this cast throws ClassCastException before the toolbar is searched.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.hostToolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentHostBinding((ConstraintLayout) rootView, firstButton, secondButton,
          fragmentContainer, contentLayout, toolbar);
    }
    // Reached only from a break, so id names the failed lookup, never the root.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
