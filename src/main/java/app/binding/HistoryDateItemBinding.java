/*
 * Binds the history_date_item layout: a LinearLayout root with an inner LinearLayout container and
 * two TextViews, weekday and day. inflate builds the view, and bind resolves the three children in
 * that order. The returned binding therefore always holds non-null references to all of them.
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
import selnerex.com.selnerex.R;

/**
 * Holds the views of history_date_item.
 */
public final class HistoryDateItemBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * container is a separate LinearLayout found by R.id.container; findChildViewById searches the
   * root's children, so the root itself never matches this id.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView weekday;

  @NonNull
  public final TextView day;

  private HistoryDateItemBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container,
      @NonNull TextView weekday,
      @NonNull TextView day) {
    this.rootView = rootView;
    this.container = container;
    this.weekday = weekday;
    this.day = day;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryDateItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no LayoutParams from a ViewGroup until some caller
    // adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryDateItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.history_date_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryDateItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.weekday;
      TextView weekday = ViewBindings.findChildViewById(rootView, id);
      if (weekday == null) {
        break missingId;
      }

      id = R.id.day;
      TextView day = ViewBindings.findChildViewById(rootView, id);
      if (day == null) {
        break missingId;
      }

      // The root passed in becomes the binding's root, so getRoot returns the same view bind
      // received.
      return new HistoryDateItemBinding((LinearLayout) rootView, container, weekday, day);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
