/*
 * Holds the two views of the alarm-output list layout, a RecyclerView and the included toolbar,
 * under a LinearLayout root. Both inflate methods lead to bind, which finds each view by id, wraps
 * the toolbar in its own binding, and either builds the instance or throws and names the first
 * missing id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ActivityAlarmOutputsListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The list itself; any adapter and layout manager come from the caller, since none is set here.
   */
  @NonNull
  public final RecyclerView alarmOutputListRecyclerView;

  @NonNull
  public final CustomToolbarBinding customToolbar;

  private ActivityAlarmOutputsListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView alarmOutputListRecyclerView,
      @NonNull CustomToolbarBinding customToolbar) {
    this.rootView = rootView;
    this.alarmOutputListRecyclerView = alarmOutputListRecyclerView;
    this.customToolbar = customToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmOutputsListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmOutputsListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout's own root reaches bind; attaching is done by hand,
    // and a true attachToParent therefore requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_alarm_outputs_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmOutputsListBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set for the error below.
    int id;
    missingId: {
      // The RecyclerView is checked before the toolbar, so if both are missing the error names the
      // list.
      id = R.id.alarmOutputListRecyclerView;
      RecyclerView alarmOutputListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (alarmOutputListRecyclerView == null) {
        break missingId;
      }

      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // Only this wrapper is kept, and the toolbar's inner views are reached through it.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      // Throws ClassCastException if rootView is not a LinearLayout, even after both lookups have
      // succeeded.
      return new ActivityAlarmOutputsListBinding((LinearLayout) rootView,
          alarmOutputListRecyclerView, binding_customToolbar);
    }
    // id still holds whichever of the two ids failed its lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
