/*
 * Ties the views of the item_alarm_config layout to typed fields. inflate builds the view tree
 * from the layout and hands its root to bind. bind looks up each required child by id and either
 * returns a holder whose fields are final or throws naming the first absent child. Callers then
 * reach the separator, button and name text through the public fields, and the root through
 * getRoot.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemAlarmConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Holds the same object as rootView, because the layout's root carries this id and bind reaches
   * it by a cast rather than a child search.
   */
  @NonNull
  public final ConstraintLayout alarmConfigLayout;

  @NonNull
  public final View alarmSeparator;

  @NonNull
  public final AppCompatImageView configButton;

  @NonNull
  public final AppCompatTextView outputConfigName;

  private ItemAlarmConfigBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout alarmConfigLayout, @NonNull View alarmSeparator,
      @NonNull AppCompatImageView configButton, @NonNull AppCompatTextView outputConfigName) {
    this.rootView = rootView;
    this.alarmConfigLayout = alarmConfigLayout;
    this.alarmSeparator = alarmSeparator;
    this.configButton = configButton;
    this.outputConfigName = outputConfigName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater take the parent's layout parameters without
    // attaching. Attaching happens below only on request, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_alarm_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmConfigBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    missingId: {
      // This cast runs before any id check, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than with the missing-view error.
      ConstraintLayout alarmConfigLayout = (ConstraintLayout) rootView;

      id = R.id.alarmSeparator;
      View alarmSeparator = ViewBindings.findChildViewById(rootView, id);
      if (alarmSeparator == null) {
        break missingId;
      }

      id = R.id.configButton;
      AppCompatImageView configButton = ViewBindings.findChildViewById(rootView, id);
      if (configButton == null) {
        break missingId;
      }

      id = R.id.outputConfigName;
      AppCompatTextView outputConfigName = ViewBindings.findChildViewById(rootView, id);
      if (outputConfigName == null) {
        break missingId;
      }

      return new ItemAlarmConfigBinding((ConstraintLayout) rootView, alarmConfigLayout,
          alarmSeparator, configButton, outputConfigName);
    }
    // id still holds the last id assigned before the break, so the message names the first missing
    // child. For example, with configButton absent, alarmSeparator passes, id is R.id.configButton
    // here, and outputConfigName is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
