/*
 * Binds the activity_history layout to typed fields. Inflate builds R.layout.activity_history and
 * passes its root to bind. Bind looks up each required child by id in field order and stops at the
 * first id that finds nothing; only when every lookup has passed does it call the private
 * constructor. A missing view becomes a NullPointerException that names the resource, and a root
 * of the wrong type becomes a ClassCastException, so a caller gets either a complete binding or
 * none. Instances keep no state beyond these final view references.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import selnerex.com.selnerex.R;

/**
 * Holds the views of activity_history that HistoryScreen reads. Each field is non-null because
 * only bind builds an instance, after every lookup has succeeded.
 */
public final class ActivityHistoryBinding {
  /**
   * Kept private and typed as LinearLayout to match the cast in bind; callers reach it only
   * through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;
  /**
   * Each field's declared type must match the class of the view with that id in the layout. If the
   * layout swaps a view for another class, bind fails with ClassCastException at the lookup
   * instead of reporting a missing view.
   */
  @NonNull
  public final Toolbar toolbar;
  @NonNull
  public final SearchView searchView;
  @NonNull
  public final LinearLayout searchBar;
  @NonNull
  public final ToggleButton searchToggle;
  @NonNull
  public final ImageView voiceButton;
  @NonNull
  public final ImageView clearButton;
  @NonNull
  public final ImageView dateRangeButton;
  @NonNull
  public final TextView filterButton;
  @NonNull
  public final TextView displayModeButton;
  @NonNull
  public final TextView filterLabel;
  @NonNull
  public final LinearLayout noMatchLayout;
  @NonNull
  public final LinearLayout emptyStateLayout;
  @NonNull
  public final LinearLayout historyContent;
  @NonNull
  public final LinearLayout dateRow;
  @NonNull
  public final LinearLayout groupHeader;
  @NonNull
  public final LinearLayout dateRangeBar;
  @NonNull
  public final LinearLayout fromDateLayout;
  @NonNull
  public final LinearLayout toDateLayout;
  @NonNull
  public final TextView fromDateText;
  @NonNull
  public final TextView toDateText;
  @NonNull
  public final TextView fromDayOfWeek;
  @NonNull
  public final TextView toDayOfWeek;
  @NonNull
  public final RecyclerView dateRecycler;
  @NonNull
  public final ViewPager2 groupPager;
  @NonNull
  public final ProgressBar progressBar;
  /**
   * Private, so every field is non-null once bind returns.
   */
  private ActivityHistoryBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar toolbar,
      @NonNull SearchView searchView,
      @NonNull LinearLayout searchBar,
      @NonNull ToggleButton searchToggle,
      @NonNull ImageView voiceButton,
      @NonNull ImageView clearButton,
      @NonNull ImageView dateRangeButton,
      @NonNull TextView filterButton,
      @NonNull TextView displayModeButton,
      @NonNull TextView filterLabel,
      @NonNull LinearLayout noMatchLayout,
      @NonNull LinearLayout emptyStateLayout,
      @NonNull LinearLayout historyContent,
      @NonNull LinearLayout dateRow,
      @NonNull LinearLayout groupHeader,
      @NonNull LinearLayout dateRangeBar,
      @NonNull LinearLayout fromDateLayout,
      @NonNull LinearLayout toDateLayout,
      @NonNull TextView fromDateText,
      @NonNull TextView toDateText,
      @NonNull TextView fromDayOfWeek,
      @NonNull TextView toDayOfWeek,
      @NonNull RecyclerView dateRecycler,
      @NonNull ViewPager2 groupPager,
      @NonNull ProgressBar progressBar) {
    // Stores references only and checks nothing itself; all null checks happen in bind before this
    // constructor can run.
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.searchView = searchView;
    this.searchBar = searchBar;
    this.searchToggle = searchToggle;
    this.voiceButton = voiceButton;
    this.clearButton = clearButton;
    this.dateRangeButton = dateRangeButton;
    this.filterButton = filterButton;
    this.displayModeButton = displayModeButton;
    this.filterLabel = filterLabel;
    this.noMatchLayout = noMatchLayout;
    this.emptyStateLayout = emptyStateLayout;
    this.historyContent = historyContent;
    this.dateRow = dateRow;
    this.groupHeader = groupHeader;
    this.dateRangeBar = dateRangeBar;
    this.fromDateLayout = fromDateLayout;
    this.toDateLayout = toDateLayout;
    this.fromDateText = fromDateText;
    this.toDateText = toDateText;
    this.fromDayOfWeek = fromDayOfWeek;
    this.toDayOfWeek = toDayOfWeek;
    this.dateRecycler = dateRecycler;
    this.groupPager = groupPager;
    this.progressBar = progressBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    // Returns the same view that was handed to bind, whether or not it has been attached to a
    // parent.
    return rootView;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout params from the XML are not applied against any
    // container, and the caller must attach the view and give it params itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attaching is done below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    // With false, the caller owns attaching the view; with true, parent must be non-null, because
    // a null parent throws here before any lookup runs.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after attaching, so with attachToParent true a missing view throws while the
    // root is already inside the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // The labelled block lets each failed lookup jump past the constructor call to the shared
    // error path below. Only a break can leave the block without returning, so reaching the code
    // after it always means a lookup failed.
    missingId: {
      // id is reassigned before each lookup, so when a break happens it still holds the id that
      // was just tried, and the error path needs no variable per view.
      id = R.id.toolbar;
      // findChildViewById returns null when no view under the root has this id. A view with the id
      // but another class fails the assignment with ClassCastException, not through the missing-id
      // path.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Every lookup repeats the same three steps. Exposing a new view means adding a field, a
      // constructor parameter and assignment, a lookup block here and an argument in the final
      // constructor call, all in matching order.
      id = R.id.searchView;
      SearchView searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      id = R.id.searchBar;
      LinearLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.searchToggle;
      ToggleButton searchToggle = ViewBindings.findChildViewById(rootView, id);
      if (searchToggle == null) {
        break missingId;
      }

      id = R.id.voiceButton;
      ImageView voiceButton = ViewBindings.findChildViewById(rootView, id);
      if (voiceButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      ImageView clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      id = R.id.dateRangeButton;
      ImageView dateRangeButton = ViewBindings.findChildViewById(rootView, id);
      if (dateRangeButton == null) {
        break missingId;
      }

      id = R.id.filterButton;
      TextView filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.displayModeButton;
      TextView displayModeButton = ViewBindings.findChildViewById(rootView, id);
      if (displayModeButton == null) {
        break missingId;
      }

      id = R.id.filterLabel;
      TextView filterLabel = ViewBindings.findChildViewById(rootView, id);
      if (filterLabel == null) {
        break missingId;
      }

      id = R.id.noMatchLayout;
      LinearLayout noMatchLayout = ViewBindings.findChildViewById(rootView, id);
      if (noMatchLayout == null) {
        break missingId;
      }

      id = R.id.emptyStateLayout;
      LinearLayout emptyStateLayout = ViewBindings.findChildViewById(rootView, id);
      if (emptyStateLayout == null) {
        break missingId;
      }

      id = R.id.historyContent;
      LinearLayout historyContent = ViewBindings.findChildViewById(rootView, id);
      if (historyContent == null) {
        break missingId;
      }

      id = R.id.dateRow;
      LinearLayout dateRow = ViewBindings.findChildViewById(rootView, id);
      if (dateRow == null) {
        break missingId;
      }

      id = R.id.groupHeader;
      LinearLayout groupHeader = ViewBindings.findChildViewById(rootView, id);
      if (groupHeader == null) {
        break missingId;
      }

      id = R.id.dateRangeBar;
      LinearLayout dateRangeBar = ViewBindings.findChildViewById(rootView, id);
      if (dateRangeBar == null) {
        break missingId;
      }

      id = R.id.fromDateLayout;
      LinearLayout fromDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (fromDateLayout == null) {
        break missingId;
      }

      id = R.id.toDateLayout;
      LinearLayout toDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (toDateLayout == null) {
        break missingId;
      }

      id = R.id.fromDateText;
      TextView fromDateText = ViewBindings.findChildViewById(rootView, id);
      if (fromDateText == null) {
        break missingId;
      }

      id = R.id.toDateText;
      TextView toDateText = ViewBindings.findChildViewById(rootView, id);
      if (toDateText == null) {
        break missingId;
      }

      id = R.id.fromDayOfWeek;
      TextView fromDayOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (fromDayOfWeek == null) {
        break missingId;
      }

      id = R.id.toDayOfWeek;
      TextView toDayOfWeek = ViewBindings.findChildViewById(rootView, id);
      if (toDayOfWeek == null) {
        break missingId;
      }

      id = R.id.dateRecycler;
      RecyclerView dateRecycler = ViewBindings.findChildViewById(rootView, id);
      if (dateRecycler == null) {
        break missingId;
      }

      id = R.id.groupPager;
      ViewPager2 groupPager = ViewBindings.findChildViewById(rootView, id);
      if (groupPager == null) {
        break missingId;
      }

      // This is the last lookup; getting past it means all twenty-five children were found and
      // only the root cast can still fail.
      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ActivityHistoryBinding((LinearLayout) rootView, toolbar, searchView, searchBar,
          searchToggle, voiceButton, clearButton, dateRangeButton, filterButton,
          displayModeButton, filterLabel, noMatchLayout, emptyStateLayout, historyContent,
          dateRow, groupHeader, dateRangeBar, fromDateLayout, toDateLayout, fromDateText,
          toDateText, fromDayOfWeek, toDayOfWeek, dateRecycler, groupPager, progressBar);
    }
    // Reached only by a break, so id is the missing view's id. getResourceName expands it to
    // package:id/name form, for example ending in id/dateRecycler when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // No binding is returned on this path, and the failure is thrown as a NullPointerException, so
    // any caller that wants to handle a layout mismatch must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
