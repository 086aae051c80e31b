/*
 * Binds the views of the select_record_types layout, whose ConstraintLayout root holds four label
 * and switch pairs: alarm, general, ivs and motion. Both inflate overloads build the view tree
 * from that layout and pass its root to bind. bind looks up each child by id and returns a binding
 * that holds direct references to them. If any child is absent, it throws instead and names the
 * first id it could not find. Callers reach the switches and labels through the public final
 * fields and the whole tree through getRoot.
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

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class SelectRecordTypesBinding implements ViewBinding {
  /**
   * The layout root, exposed only through getRoot(). bind casts the passed view to
   * ConstraintLayout, so a root of another type fails with ClassCastException once all lookups
   * succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alarmLabel;

  @NonNull
  public final SwitchMaterial alarmSwitch;

  @NonNull
  public final TextView generalLabel;

  @NonNull
  public final SwitchMaterial generalSwitch;

  @NonNull
  public final TextView ivsLabel;

  @NonNull
  public final SwitchMaterial ivsSwitch;

  @NonNull
  public final TextView motionLabel;

  @NonNull
  public final SwitchMaterial motionSwitch;

  private SelectRecordTypesBinding(@NonNull ConstraintLayout rootView, @NonNull TextView alarmLabel,
      @NonNull SwitchMaterial alarmSwitch, @NonNull TextView generalLabel,
      @NonNull SwitchMaterial generalSwitch, @NonNull TextView ivsLabel,
      @NonNull SwitchMaterial ivsSwitch, @NonNull TextView motionLabel,
      @NonNull SwitchMaterial motionSwitch) {
    this.rootView = rootView;
    this.alarmLabel = alarmLabel;
    this.alarmSwitch = alarmSwitch;
    this.generalLabel = generalLabel;
    this.generalSwitch = generalSwitch;
    this.ivsLabel = ivsLabel;
    this.ivsSwitch = ivsSwitch;
    this.motionLabel = motionLabel;
    this.motionSwitch = motionSwitch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectRecordTypesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater creates no layout params for the root and leaves it detached,
    // so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectRecordTypesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater would otherwise return the parent,
    // not the layout root, and bind needs the root. A non-null parent still supplies layout
    // params, and the add happens by hand below.
    View root = inflater.inflate(R.layout.select_record_types, parent, false);
    if (attachToParent) {
      // This requires parent to be non-null whenever attachToParent is true, despite the @Nullable
      // parameter.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectRecordTypesBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups run in field order, and each sets id just before its search, so the message reports
    // the earliest absent view. For example, if both alarmSwitch and motionLabel are missing, the
    // exception names alarmSwitch and the later lookups never run.
    missingId: {
      id = R.id.alarmLabel;
      TextView alarmLabel = ViewBindings.findChildViewById(rootView, id);
      if (alarmLabel == null) {
        break missingId;
      }

      id = R.id.alarmSwitch;
      SwitchMaterial alarmSwitch = ViewBindings.findChildViewById(rootView, id);
      if (alarmSwitch == null) {
        break missingId;
      }

      id = R.id.generalLabel;
      TextView generalLabel = ViewBindings.findChildViewById(rootView, id);
      if (generalLabel == null) {
        break missingId;
      }

      id = R.id.generalSwitch;
      SwitchMaterial generalSwitch = ViewBindings.findChildViewById(rootView, id);
      if (generalSwitch == null) {
        break missingId;
      }

      id = R.id.ivsLabel;
      TextView ivsLabel = ViewBindings.findChildViewById(rootView, id);
      if (ivsLabel == null) {
        break missingId;
      }

      id = R.id.ivsSwitch;
      SwitchMaterial ivsSwitch = ViewBindings.findChildViewById(rootView, id);
      if (ivsSwitch == null) {
        break missingId;
      }

      id = R.id.motionLabel;
      TextView motionLabel = ViewBindings.findChildViewById(rootView, id);
      if (motionLabel == null) {
        break missingId;
      }

      id = R.id.motionSwitch;
      SwitchMaterial motionSwitch = ViewBindings.findChildViewById(rootView, id);
      if (motionSwitch == null) {
        break missingId;
      }

      // This is reached only after all eight lookups succeeded.
      return new SelectRecordTypesBinding((ConstraintLayout) rootView, alarmLabel, alarmSwitch,
          generalLabel, generalSwitch, ivsLabel, ivsSwitch, motionLabel, motionSwitch);
    }
    // This turns the numeric id into its full resource name, in package:type/entry form, so the
    // exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
