/*
 * Binds item_alarm_outputs_list_playback, a ConstraintLayout root holding a RecyclerView and a
 * back button. inflate builds the tree, and bind checks both ids before building the holder,
 * throwing if either is absent.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class ItemAlarmOutputsListPlaybackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView alarmOutputListRecyclerView;

  @NonNull
  public final MaterialButton backButton;

  private ItemAlarmOutputsListPlaybackBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView alarmOutputListRecyclerView, @NonNull MaterialButton backButton) {
    this.rootView = rootView;
    this.alarmOutputListRecyclerView = alarmOutputListRecyclerView;
    this.backButton = backButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmOutputsListPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no parent layout parameters and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmOutputsListPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false takes the parent's layout parameters without attaching. Attaching
    // happens below only on request, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_alarm_outputs_list_playback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmOutputsListPlaybackBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      id = R.id.alarmOutputListRecyclerView;
      RecyclerView alarmOutputListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (alarmOutputListRecyclerView == null) {
        break missingId;
      }

      id = R.id.backButton;
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      // The root cast runs last, so a root that is not a ConstraintLayout fails with
      // ClassCastException only after both children are found.
      return new ItemAlarmOutputsListPlaybackBinding((ConstraintLayout) rootView,
          alarmOutputListRecyclerView, backButton);
    }
    // id holds the failing lookup. If alarmOutputListRecyclerView is absent, backButton is never
    // searched and the message names only the first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
