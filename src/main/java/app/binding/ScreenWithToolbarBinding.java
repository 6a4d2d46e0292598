/*
 * Binds the screen_with_toolbar layout: an action button, a toolbar and two included layouts, each
 * wrapped in its own binding. bind finds the plain children by id. For each include it finds the
 * include's root view and hands that view to the matching layout's bind, so nested views are
 * reached as fields of headerInclude or footerInclude. Any id missing at this level ends in a
 * NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import selnerex.com.selnerex.R;

public final class ScreenWithToolbarBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton actionButton;

  /**
   * A SearchBarBinding built from the view found under R.id.headerInclude, not a view itself; its
   * own fields reach into the included layout.
   */
  @NonNull
  public final SearchBarBinding headerInclude;

  /**
   * A RecyclerListBinding built from the view found under R.id.footerInclude.
   */
  @NonNull
  public final RecyclerListBinding footerInclude;

  @NonNull
  public final Toolbar toolbar;

  private ScreenWithToolbarBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton actionButton, @NonNull SearchBarBinding headerInclude,
      @NonNull RecyclerListBinding footerInclude, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.headerInclude = headerInclude;
    this.footerInclude = footerInclude;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenWithToolbarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenWithToolbarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; attaching is done by addView below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.screen_with_toolbar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenWithToolbarBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.actionButton;
      MaterialButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.headerInclude;
      // Typed as plain View because only its descendants matter here; SearchBarBinding.bind does
      // the typed lookups inside it.
      View headerInclude = ViewBindings.findChildViewById(rootView, id);
      if (headerInclude == null) {
        break missingId;
      }
      // Runs at once, before footerInclude and toolbar are checked, so the header's own bind runs
      // even when a later id at this level is missing.
      SearchBarBinding binding_headerInclude = SearchBarBinding.bind(headerInclude);

      id = R.id.footerInclude;
      View footerInclude = ViewBindings.findChildViewById(rootView, id);
      if (footerInclude == null) {
        break missingId;
      }
      // Likewise runs before the toolbar lookup below.
      RecyclerListBinding binding_footerInclude = RecyclerListBinding.bind(footerInclude);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ScreenWithToolbarBinding((ConstraintLayout) rootView, actionButton,
          binding_headerInclude, binding_footerInclude, toolbar);
    }
    // Reached only from a break at this level, so id names an outer id here, never one inside an
    // include.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
