/*
 * Binds the feedback layout's LinearLayout root to its eleven views: the rating bar, the feedback
 * and e-mail fields, their counter, hint and error texts, the recommend check box and its row, the
 * privacy text, a progress bar and the submit button. inflate creates the layout, optionally adds
 * it to parent, then calls bind. bind looks up each child by id in declaration order and throws a
 * NullPointerException naming the first that is absent, so a binding is only returned with every
 * field set.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import selnerex.com.selnerex.R;

/**
 * Holds the views of feedback.
 */
public final class FeedbackBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RatingBar ratingBar;

  @NonNull
  public final EditText etFeedback;

  @NonNull
  public final TextView tvCharCounter;

  @NonNull
  public final TextView tvWordHint;

  @NonNull
  public final CheckBox cbRecommend;

  @NonNull
  public final LinearLayout layoutRecommend;

  @NonNull
  public final EditText etEmailID;

  @NonNull
  public final TextView tvEmailError;

  @NonNull
  public final TextView tvPrivacyPolicy;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final MaterialButton btnSubmit;

  /**
   * Private, so bind is the single place instances come from, and it passes views here only after
   * all eleven lookups succeed.
   */
  private FeedbackBinding(@NonNull LinearLayout rootView,
      @NonNull RatingBar ratingBar,
      @NonNull EditText etFeedback,
      @NonNull TextView tvCharCounter,
      @NonNull TextView tvWordHint,
      @NonNull CheckBox cbRecommend,
      @NonNull LinearLayout layoutRecommend,
      @NonNull EditText etEmailID,
      @NonNull TextView tvEmailError,
      @NonNull TextView tvPrivacyPolicy,
      @NonNull ProgressBar progressBar,
      @NonNull MaterialButton btnSubmit) {
    this.rootView = rootView;
    this.ratingBar = ratingBar;
    this.etFeedback = etFeedback;
    this.tvCharCounter = tvCharCounter;
    this.tvWordHint = tvWordHint;
    this.cbRecommend = cbRecommend;
    this.layoutRecommend = layoutRecommend;
    this.etEmailID = etEmailID;
    this.tvEmailError = tvEmailError;
    this.tvPrivacyPolicy = tvPrivacyPolicy;
    this.progressBar = progressBar;
    this.btnSubmit = btnSubmit;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout params are not resolved against a container, and nothing
    // is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToRoot is false so this returns the feedback root, which bind casts; attachToParent
    // true requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // id is assigned before each lookup so that a break leaves it on the missing view. When, say,
    // etEmailID and btnSubmit are both absent, the first six checks pass and the message names
    // etEmailID.
    missingId: {
      id = R.id.ratingBar;
      RatingBar ratingBar = ViewBindings.findChildViewById(rootView, id);
      if (ratingBar == null) {
        break missingId;
      }

      id = R.id.etFeedback;
      EditText etFeedback = ViewBindings.findChildViewById(rootView, id);
      if (etFeedback == null) {
        break missingId;
      }

      id = R.id.tvCharCounter;
      TextView tvCharCounter = ViewBindings.findChildViewById(rootView, id);
      if (tvCharCounter == null) {
        break missingId;
      }

      id = R.id.tvWordHint;
      TextView tvWordHint = ViewBindings.findChildViewById(rootView, id);
      if (tvWordHint == null) {
        break missingId;
      }

      id = R.id.cbRecommend;
      CheckBox cbRecommend = ViewBindings.findChildViewById(rootView, id);
      if (cbRecommend == null) {
        break missingId;
      }

      id = R.id.layoutRecommend;
      LinearLayout layoutRecommend = ViewBindings.findChildViewById(rootView, id);
      if (layoutRecommend == null) {
        break missingId;
      }

      id = R.id.etEmailID;
      EditText etEmailID = ViewBindings.findChildViewById(rootView, id);
      if (etEmailID == null) {
        break missingId;
      }

      id = R.id.tvEmailError;
      TextView tvEmailError = ViewBindings.findChildViewById(rootView, id);
      if (tvEmailError == null) {
        break missingId;
      }

      id = R.id.tvPrivacyPolicy;
      TextView tvPrivacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPrivacyPolicy == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.btnSubmit;
      MaterialButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      // The root must be a LinearLayout here, or the cast throws ClassCastException instead of the
      // missing-view error.
      return new FeedbackBinding((LinearLayout) rootView, ratingBar, etFeedback, tvCharCounter, tvWordHint, cbRecommend, layoutRecommend, etEmailID, tvEmailError, tvPrivacyPolicy, progressBar, btnSubmit);
    }
    // getResourceName gives the id's full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
