package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.viewbinding.ViewBindings;
import com.example.commoncodelibrary.utils.AdImageView;
import com.google.android.gms.ads.AdView;
import selnerex.com.selnerex.R;

/**
 * Binding for the search_bar layout: the banner row, holding the network ad and the house ad image.
 */
public final class SearchBarBinding {
  private final LinearLayout rootView;

  public final LinearLayout llAds;

  public final AdView adView;

  public final AdImageView imgAd;

  private SearchBarBinding(LinearLayout rootView, LinearLayout llAds, AdView adView, AdImageView imgAd) {
    this.rootView = rootView;
    this.llAds = llAds;
    this.adView = adView;
    this.imgAd = imgAd;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SearchBarBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static SearchBarBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SearchBarBinding bind(View rootView) {
    // Looks up each required view in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // The root view itself, bound without a lookup (an include gives it the id of the include).
      LinearLayout llAds = (LinearLayout) rootView;

      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.imgAd;
      AdImageView imgAd = ViewBindings.findChildViewById(rootView, id);
      if (imgAd == null) {
        break missingId;
      }

      return new SearchBarBinding((LinearLayout) rootView, llAds, adView, imgAd);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
