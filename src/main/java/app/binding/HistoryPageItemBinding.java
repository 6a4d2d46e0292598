/*
 * Binds the history_page_item layout, whose LinearLayout root holds a TextView title and a
 * RecyclerView recycler. inflate creates the tree from R.layout.history_page_item. bind finds
 * title and then recycler, returning a binding only when both are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import selnerex.com.selnerex.R;

/**
 * Holds the views of history_page_item.
 */
public final class HistoryPageItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView title;

  /**
   * Only the RecyclerView itself is held; no adapter or layout manager is set here.
   */
  @NonNull
  public final RecyclerView recycler;

  private HistoryPageItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView title,
      @NonNull RecyclerView recycler) {
    this.rootView = rootView;
    this.title = title;
    this.recycler = recycler;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryPageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryPageItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating never attaches the view; addView below does that only when asked.
    View root = inflater.inflate(R.layout.history_page_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryPageItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // A missing title stops the search before recycler is tried, so the message reports title even
    // if both are absent.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.recycler;
      RecyclerView recycler = ViewBindings.findChildViewById(rootView, id);
      if (recycler == null) {
        break missingId;
      }

      // Requires a LinearLayout root.
      return new HistoryPageItemBinding((LinearLayout) rootView, title, recycler);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
