/*
 * Binds the events list screen: a SwipeRefreshLayout root containing a flexbox row of two filter
 * buttons, a RecyclerView, an empty-list text and a linear progress indicator. The inflate
 * overloads build the layout and hand its root to bind, which looks up each child and builds the
 * binding only when all six are present, otherwise throwing with the missing id's name.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentDashboardEventsBinding implements ViewBinding {
  /**
   * The same object as swipeRefreshLayout; getRoot returns it typed as SwipeRefreshLayout.
   */
  @NonNull
  private final SwipeRefreshLayout rootView;

  @NonNull
  public final MaterialButton dateChipFilter;

  @NonNull
  public final MaterialButton deviceChipFilter;

  @NonNull
  public final RecyclerView eventsRecyclerView;

  @NonNull
  public final FlexboxLayout filtersLayout;

  @NonNull
  public final TextView noEventsToListText;

  @NonNull
  public final LinearProgressIndicator progressBar;

  /**
   * The root itself, not a child; bind stores the cast root here.
   */
  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentDashboardEventsBinding(@NonNull SwipeRefreshLayout rootView,
      @NonNull MaterialButton dateChipFilter, @NonNull MaterialButton deviceChipFilter,
      @NonNull RecyclerView eventsRecyclerView, @NonNull FlexboxLayout filtersLayout,
      @NonNull TextView noEventsToListText, @NonNull LinearProgressIndicator progressBar,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.dateChipFilter = dateChipFilter;
    this.deviceChipFilter = deviceChipFilter;
    this.eventsRecyclerView = eventsRecyclerView;
    this.filtersLayout = filtersLayout;
    this.noEventsToListText = noEventsToListText;
    this.progressBar = progressBar;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public SwipeRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as this layout's root, which bind needs; a given
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_dashboard_events, parent, false);
    // When attachToParent is true, parent must be non-null, since the root is added to it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardEventsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.dateChipFilter;
      // Returns null when no view under rootView has this id, which triggers the break; a view
      // with this id but of another class throws ClassCastException instead.
      MaterialButton dateChipFilter = ViewBindings.findChildViewById(rootView, id);
      if (dateChipFilter == null) {
        break missingId;
      }

      id = R.id.deviceChipFilter;
      MaterialButton deviceChipFilter = ViewBindings.findChildViewById(rootView, id);
      if (deviceChipFilter == null) {
        break missingId;
      }

      id = R.id.eventsRecyclerView;
      RecyclerView eventsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (eventsRecyclerView == null) {
        break missingId;
      }

      id = R.id.filtersLayout;
      FlexboxLayout filtersLayout = ViewBindings.findChildViewById(rootView, id);
      if (filtersLayout == null) {
        break missingId;
      }

      id = R.id.noEventsToListText;
      TextView noEventsToListText = ViewBindings.findChildViewById(rootView, id);
      if (noEventsToListText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast only after all six child lookups, so a missing child is reported before
      // any cast failure; a root that is not a SwipeRefreshLayout then fails here with
      // ClassCastException.
      SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView;

      return new FragmentDashboardEventsBinding((SwipeRefreshLayout) rootView, dateChipFilter,
          deviceChipFilter, eventsRecyclerView, filtersLayout, noEventsToListText, progressBar,
          swipeRefreshLayout);
    }
    // For example, if the layout lacks progressBar, id still equals R.id.progressBar here and the
    // message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
