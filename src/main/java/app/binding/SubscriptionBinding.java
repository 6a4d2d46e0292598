/*
 * Binds the subscription layout's LinearLayout root to its ViewPager2, RecyclerView and previous
 * and next buttons. inflate builds the layout without attaching it, adds it to parent only on
 * request, and passes the root to bind. bind resolves the four children by id in a fixed order and
 * throws a NullPointerException naming the first that is missing, so a returned binding always
 * holds all four.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.button.MaterialButton;
import selnerex.com.selnerex.R;

/**
 * Holds the views of subscription.
 */
public final class SubscriptionBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final MaterialButton previousButton;

  @NonNull
  public final MaterialButton nextButton;

  private SubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull ViewPager2 viewPager,
      @NonNull RecyclerView recyclerView,
      @NonNull MaterialButton previousButton,
      @NonNull MaterialButton nextButton) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.recyclerView = recyclerView;
    this.previousButton = previousButton;
    this.nextButton = nextButton;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubscriptionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // With attachToRoot false the call returns the layout's own root, not parent; attachToParent
    // true therefore requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubscriptionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Breaking out of this block skips the return and leaves id at the failed lookup; for
    // instance, a layout lacking nextButton passes the first three checks and reports nextButton.
    missingId: {
      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.previousButton;
      MaterialButton previousButton = ViewBindings.findChildViewById(rootView, id);
      if (previousButton == null) {
        break missingId;
      }

      id = R.id.nextButton;
      MaterialButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      // All four lookups succeeded; the root must also be a LinearLayout for this cast to succeed.
      return new SubscriptionBinding((LinearLayout) rootView, viewPager, recyclerView, previousButton, nextButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
