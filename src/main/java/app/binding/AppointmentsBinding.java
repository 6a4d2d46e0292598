/*
 * Binds the appointments layout. Bind finds the booking button and the content view, then binds
 * the content view separately through RecyclerListBinding, so this binding holds a nested binding
 * rather than the nested views themselves. A missing button or content view throws a
 * NullPointerException that names its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import selnerex.com.selnerex.R;

/**
 * Holds the views of appointments.
 */
public final class AppointmentsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton btnBook;

  /**
   * A binding rather than a view: it wraps the content layout, and its root is the view found
   * under the content id.
   */
  @NonNull
  public final RecyclerListBinding content;

  private AppointmentsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton btnBook,
      @NonNull RecyclerListBinding content) {
    this.rootView = rootView;
    this.btnBook = btnBook;
    this.content = content;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppointmentsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppointmentsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.appointments, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppointmentsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.btnBook;
      MaterialButton btnBook = ViewBindings.findChildViewById(rootView, id);
      if (btnBook == null) {
        break missingId;
      }

      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // Runs inside the labelled block but is not a break, so anything RecyclerListBinding.bind
      // throws leaves this method directly instead of reaching the missing-id message below.
      RecyclerListBinding binding_content = RecyclerListBinding.bind(content);

      return new AppointmentsBinding((LinearLayout) rootView, btnBook, binding_content);
    }
    // id here is btnBook or content, whichever lookup came back null first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
