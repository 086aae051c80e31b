/*
 * Binds the timeline_card layout, whose ConstraintLayout root holds a TimelineEventsView, a
 * position TextView and a plain View. inflate builds the tree and passes its root to bind. bind
 * resolves the three children by id and returns a binding of direct references, or throws a
 * NullPointerException naming the first id not found.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineEventsView;

public final class TimelineCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TimelineEventsView eventsView;

  @NonNull
  public final TextView positionText;

  /**
   * This field is typed only as View, so it offers no widget-specific methods. The id looked up
   * for it is R.id.view.
   */
  @NonNull
  public final View view;

  private TimelineCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull TimelineEventsView eventsView, @NonNull TextView positionText,
      @NonNull View view) {
    this.rootView = rootView;
    this.eventsView = eventsView;
    this.positionText = positionText;
    this.view = view;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TimelineCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimelineCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching so that the returned view is the layout root rather
    // than the parent. A given parent only supplies layout params until the root is added below.
    View root = inflater.inflate(R.layout.timeline_card, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimelineCardBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The lookup order is eventsView, positionText, view. The first null among them decides which
    // id the message names.
    missingId: {
      id = R.id.eventsView;
      TimelineEventsView eventsView = ViewBindings.findChildViewById(rootView, id);
      if (eventsView == null) {
        break missingId;
      }

      id = R.id.positionText;
      TextView positionText = ViewBindings.findChildViewById(rootView, id);
      if (positionText == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed to bind is not a ConstraintLayout.
      return new TimelineCardBinding((ConstraintLayout) rootView, eventsView, positionText, view);
    }
    // getResourceName expands the integer id into package:type/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
