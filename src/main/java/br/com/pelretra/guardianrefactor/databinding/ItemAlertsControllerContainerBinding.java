/*
 * Wraps the item_alerts_controller_container layout, whose ConstraintLayout root holds a
 * FragmentContainerView named channelAlertsFragment and a MaterialButton named timelineButton.
 * Inflation goes through bind, which finds the container first and the button second. The binding
 * is created only when both are present. It stores the container view itself, so placing any
 * fragment in it remains the caller's job.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class ItemAlertsControllerContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FragmentContainerView channelAlertsFragment;

  @NonNull
  public final MaterialButton timelineButton;

  private ItemAlertsControllerContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull FragmentContainerView channelAlertsFragment,
      @NonNull MaterialButton timelineButton) {
    this.rootView = rootView;
    this.channelAlertsFragment = channelAlertsFragment;
    this.timelineButton = timelineButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlertsControllerContainerBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, leaving the caller to add the returned root to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlertsControllerContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout parameters for that parent without
    // adding the view. Attaching happens only through addView below, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_alerts_controller_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlertsControllerContainerBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.channelAlertsFragment;
      // The fragment container is located like any other child. Its ID also matters to whatever
      // fragment code uses it, so renaming it in the layout affects more than this lookup.
      FragmentContainerView channelAlertsFragment = ViewBindings.findChildViewById(rootView, id);
      if (channelAlertsFragment == null) {
        break missingId;
      }

      id = R.id.timelineButton;
      MaterialButton timelineButton = ViewBindings.findChildViewById(rootView, id);
      if (timelineButton == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout whose top element is another type throws
      // ClassCastException here.
      return new ItemAlertsControllerContainerBinding((ConstraintLayout) rootView,
          channelAlertsFragment, timelineButton);
    }
    // Reached only through a break. If the container exists but timelineButton does not, id is
    // R.id.timelineButton and that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
