/*
 * Binds the views of the toolbar_action layout: a button, a toolbar and two included sub-layouts,
 * each wrapped in its own binding object. inflate builds the tree from R.layout.toolbar_action and
 * optionally adds it to a parent. bind looks up each id in order and throws a NullPointerException
 * naming the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;

import androidx.viewbinding.ViewBindings;

import selnerex.com.selnerex.R;

public final class ToolbarActionBinding {
  private final ConstraintLayout rootView;

  /**
   * Bound from the view with id clearQueryButton. The field name and the id differ, so searching
   * the layout for one name will not find the other.
   */
  public final MaterialButton actionButton;

  /**
   * Nested binding over the subtree rooted at the searchLayout view. SearchBarBinding.bind builds
   * it as soon as that view is found, before the later lookups run.
   */
  public final SearchBarBinding searchBar;

  /**
   * Nested MedicationsContentBinding built over the view with id menuSwipeRefresh.
   */
  public final MedicationsContentBinding navigationRow;

  public final Toolbar toolbar;

  private ToolbarActionBinding(ConstraintLayout rootView,
      MaterialButton actionButton, SearchBarBinding searchBar,
      MedicationsContentBinding navigationRow, Toolbar toolbar) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.searchBar = searchBar;
    this.navigationRow = navigationRow;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ToolbarActionBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ToolbarActionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout's own root, which bind later casts
    // to ConstraintLayout.
    View root = inflater.inflate(R.layout.toolbar_action, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ToolbarActionBinding bind(View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.clearQueryButton;
      // Explicit cast instead of an inferred type; a view of another class with this id throws
      // ClassCastException.
      MaterialButton actionButton = (MaterialButton) ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.searchLayout;
      View searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }
      SearchBarBinding binding_searchBar = SearchBarBinding.bind(searchBar);

      id = R.id.menuSwipeRefresh;
      View navigationRow = ViewBindings.findChildViewById(rootView, id);
      if (navigationRow == null) {
        break missingId;
      }
      MedicationsContentBinding binding_navigationRow = MedicationsContentBinding.bind(navigationRow);

      id = R.id.toolbar;
      Toolbar toolbar = (Toolbar) ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ToolbarActionBinding((ConstraintLayout) rootView, actionButton, binding_searchBar,
          binding_navigationRow, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
