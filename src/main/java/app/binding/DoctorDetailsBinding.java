/*
 * Binds doctor_details to typed fields for five text views, a booking button, a TabLayout and a
 * ViewPager2. Inflate builds the layout and passes its root to bind, which looks up each child by
 * id in field order. Only when all eight are found does bind call the private constructor with the
 * root cast to LinearLayout. The first absent id becomes a NullPointerException that names that
 * resource.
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
import androidx.viewpager2.widget.ViewPager2;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import selnerex.com.selnerex.R;

/**
 * Holds the views of doctor_details.
 */
public final class DoctorDetailsBinding {
  /**
   * Private; getRoot returns it, and it is the same view that was passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDoctorName;

  @NonNull
  public final TextView tvDoctorSpeciality;

  @NonNull
  public final TextView tvDoctorNumber;

  @NonNull
  public final TextView tvDoctorEmail;

  @NonNull
  public final TextView tvDoctorAddress;

  @NonNull
  public final MaterialButton btnBook;

  /**
   * The tab strip and the pager are held side by side. Nothing here links them, so any tab-to-page
   * wiring is left to whoever uses this binding.
   */
  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager2 pager;

  private DoctorDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvDoctorName,
      @NonNull TextView tvDoctorSpeciality,
      @NonNull TextView tvDoctorNumber,
      @NonNull TextView tvDoctorEmail,
      @NonNull TextView tvDoctorAddress,
      @NonNull MaterialButton btnBook,
      @NonNull TabLayout tabLayout,
      @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.tvDoctorName = tvDoctorName;
    this.tvDoctorSpeciality = tvDoctorSpeciality;
    this.tvDoctorNumber = tvDoctorNumber;
    this.tvDoctorEmail = tvDoctorEmail;
    this.tvDoctorAddress = tvDoctorAddress;
    this.btnBook = btnBook;
    this.tabLayout = tabLayout;
    this.pager = pager;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DoctorDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DoctorDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Not attached during inflation: parent only supplies layout params, and the addView below is
    // the one place the view joins it.
    View root = inflater.inflate(R.layout.doctor_details, parent, false);
    if (attachToParent) {
      // Reached only with attachToParent true, where parent must be non-null, because a null
      // parent throws before any lookup.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoctorDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      // The five text views are looked up before the button, tabs and pager, so a layout missing
      // both tvDoctorName and pager reports tvDoctorName.
      id = R.id.tvDoctorName;
      TextView tvDoctorName = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorName == null) {
        break missingId;
      }

      id = R.id.tvDoctorSpeciality;
      TextView tvDoctorSpeciality = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorSpeciality == null) {
        break missingId;
      }

      id = R.id.tvDoctorNumber;
      TextView tvDoctorNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorNumber == null) {
        break missingId;
      }

      id = R.id.tvDoctorEmail;
      TextView tvDoctorEmail = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorEmail == null) {
        break missingId;
      }

      id = R.id.tvDoctorAddress;
      TextView tvDoctorAddress = ViewBindings.findChildViewById(rootView, id);
      if (tvDoctorAddress == null) {
        break missingId;
      }

      id = R.id.btnBook;
      MaterialButton btnBook = ViewBindings.findChildViewById(rootView, id);
      if (btnBook == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      // The root cast comes last, so a root of another type fails with ClassCastException only
      // after all eight lookups pass.
      return new DoctorDetailsBinding((LinearLayout) rootView, tvDoctorName, tvDoctorSpeciality, tvDoctorNumber, tvDoctorEmail, tvDoctorAddress, btnBook, tabLayout, pager);
    }
    // Reached only by a break; id names the first missing view, expanded by getResourceName into
    // package:id/name form for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
