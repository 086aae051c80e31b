/*
 * Binds the timeline motion-layout item, whose root is a MotionLayout, to typed fields for its
 * side arrow and button row. inflate builds the layout with the parent's layout params but
 * attaches it only on request. bind either returns a complete binding or throws naming the missing
 * child ID.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineButtonsItem;

public final class ItemTimelineMotionlayoutBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final ImageButton sideArrow;

  @NonNull
  public final TimelineButtonsItem timelineButtonsItem;

  @NonNull
  public final MotionLayout timelineMotion;

  private ItemTimelineMotionlayoutBinding(@NonNull MotionLayout rootView,
      @NonNull ImageButton sideArrow, @NonNull TimelineButtonsItem timelineButtonsItem,
      @NonNull MotionLayout timelineMotion) {
    this.rootView = rootView;
    this.sideArrow = sideArrow;
    this.timelineButtonsItem = timelineButtonsItem;
    this.timelineMotion = timelineMotion;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimelineMotionlayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimelineMotionlayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view afterwards keeps the parent's layout params, while leaving
    // attachment to the flag. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_timeline_motionlayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimelineMotionlayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.sideArrow;
      ImageButton sideArrow = ViewBindings.findChildViewById(rootView, id);
      if (sideArrow == null) {
        break missingId;
      }

      id = R.id.timelineButtonsItem;
      TimelineButtonsItem timelineButtonsItem = ViewBindings.findChildViewById(rootView, id);
      if (timelineButtonsItem == null) {
        break missingId;
      }

      // The root itself is the timelineMotion view, so it is taken by cast rather than searched.
      // timelineMotion and the private root field end up as the same object, and a root that is
      // not a MotionLayout throws ClassCastException here.
      MotionLayout timelineMotion = (MotionLayout) rootView;

      return new ItemTimelineMotionlayoutBinding((MotionLayout) rootView, sideArrow,
          timelineButtonsItem, timelineMotion);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
