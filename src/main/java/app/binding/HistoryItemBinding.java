/*
 * Binds the history_item layout: a LinearLayout root holding a MaterialCardView and two TextViews,
 * detailsView and noteView. Both inflate overloads delegate to bind, which finds the card first
 * and the two text views after it. bind either returns all three with the root or throws naming
 * the first id it could not resolve.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.card.MaterialCardView;
import selnerex.com.selnerex.R;

/**
 * Holds the views of history_item.
 */
public final class HistoryItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Looked up by its own id; the two text views are searched from the root, not from inside this
   * card.
   */
  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TextView detailsView;

  @NonNull
  public final TextView noteView;

  private HistoryItemBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialCardView cardView,
      @NonNull TextView detailsView,
      @NonNull TextView noteView) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.detailsView = detailsView;
    this.noteView = noteView;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot stays false so the returned view is the item's root, and adding it to the
    // parent, if requested, happens on the next lines.
    View root = inflater.inflate(R.layout.history_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.cardView;
      MaterialCardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.detailsView;
      TextView detailsView = ViewBindings.findChildViewById(rootView, id);
      if (detailsView == null) {
        break missingId;
      }

      id = R.id.noteView;
      TextView noteView = ViewBindings.findChildViewById(rootView, id);
      if (noteView == null) {
        break missingId;
      }

      return new HistoryItemBinding((LinearLayout) rootView, cardView, detailsView, noteView);
    }
    // Runs only after a break, so id here is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
