/*
 * Binds item_alarm_output: the output name text, a separator, a frame holding activation controls,
 * a switch and a toggle button become typed fields over a ConstraintLayout root. inflate builds
 * the tree, and bind fills the holder after checking each required id in order, throwing with the
 * first missing one.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.AppCompatToggleButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ItemAlarmOutputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View itemSeparator;

  @NonNull
  public final FrameLayout outputActivation;

  @NonNull
  public final SwitchMaterial outputSwitchButton;

  @NonNull
  public final AppCompatToggleButton outputToggleButton;

  /**
   * Same object as rootView: the root carries this id and is obtained by a cast instead of a child
   * search.
   */
  @NonNull
  public final ConstraintLayout switchConstraintLayout;

  @NonNull
  public final AppCompatTextView textOutputName;

  private ItemAlarmOutputBinding(@NonNull ConstraintLayout rootView, @NonNull View itemSeparator,
      @NonNull FrameLayout outputActivation, @NonNull SwitchMaterial outputSwitchButton,
      @NonNull AppCompatToggleButton outputToggleButton,
      @NonNull ConstraintLayout switchConstraintLayout,
      @NonNull AppCompatTextView textOutputName) {
    this.rootView = rootView;
    this.itemSeparator = itemSeparator;
    this.outputActivation = outputActivation;
    this.outputSwitchButton = outputSwitchButton;
    this.outputToggleButton = outputToggleButton;
    this.switchConstraintLayout = switchConstraintLayout;
    this.textOutputName = textOutputName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAlarmOutputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAlarmOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false takes the parent's layout parameters without attaching. Attaching
    // happens below only on request, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_alarm_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAlarmOutputBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // The labelled block gives all failed lookups one exit. id is assigned before each search so
    // that exit knows which lookup failed.
    missingId: {
      id = R.id.itemSeparator;
      View itemSeparator = ViewBindings.findChildViewById(rootView, id);
      if (itemSeparator == null) {
        break missingId;
      }

      id = R.id.outputActivation;
      FrameLayout outputActivation = ViewBindings.findChildViewById(rootView, id);
      if (outputActivation == null) {
        break missingId;
      }

      id = R.id.outputSwitchButton;
      SwitchMaterial outputSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (outputSwitchButton == null) {
        break missingId;
      }

      id = R.id.outputToggleButton;
      AppCompatToggleButton outputToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (outputToggleButton == null) {
        break missingId;
      }

      // This cast comes after four lookups, so a missing child among those is reported even if the
      // root is not a ConstraintLayout. Only after they pass does a wrong root type fail here with
      // ClassCastException.
      ConstraintLayout switchConstraintLayout = (ConstraintLayout) rootView;

      id = R.id.textOutputName;
      AppCompatTextView textOutputName = ViewBindings.findChildViewById(rootView, id);
      if (textOutputName == null) {
        break missingId;
      }

      // The root appears twice, as rootView and as switchConstraintLayout.
      return new ItemAlarmOutputBinding((ConstraintLayout) rootView, itemSeparator, outputActivation,
          outputSwitchButton, outputToggleButton, switchConstraintLayout, textOutputName);
    }
    // For example, with outputToggleButton absent, id is R.id.outputToggleButton when the block
    // exits, and neither the cast nor the textOutputName lookup runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
