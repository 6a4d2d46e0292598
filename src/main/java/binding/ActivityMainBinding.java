package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import selnerex.com.selnerex.R;

/**
 * Binding for the activity_main layout: the drawer, the header bar, the banner row and the navigation
 * view. Fragments go into content_container, found by id, not bound here.
 */
public final class ActivityMainBinding {
  private final DrawerLayout rootView;

  public final DrawerLayout drawerLayout;

  public final HeaderBarBinding headerBar;

  public final LinearLayout contentContainer;

  public final AdView adView;

  public final NavigationView navigationView;

  private ActivityMainBinding(DrawerLayout rootView, DrawerLayout drawerLayout, HeaderBarBinding headerBar, LinearLayout contentContainer, AdView adView, NavigationView navigationView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.headerBar = headerBar;
    this.contentContainer = contentContainer;
    this.adView = adView;
    this.navigationView = navigationView;
  }

  public DrawerLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainBinding bind(View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The root view itself, bound without a lookup (an include gives it the id of the include).
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.header_bar;
      View headerBarView = ViewBindings.findChildViewById(rootView, id);
      if (headerBarView == null) {
        break missingId;
      }
      HeaderBarBinding headerBar = HeaderBarBinding.bind(headerBarView);

      // The banner row under the fragment container; its height is set to the banner's height.
      id = R.id.button_layout;
      LinearLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.ad_view;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, headerBar, contentContainer, adView, navigationView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
