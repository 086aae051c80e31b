/*
 * Holds direct references to the views of the alarm-output configuration layout: three text
 * fields, each paired with the TextInputLayout around it, a toggle group with two type buttons, a
 * label and an included toolbar. Both inflate methods end in bind. bind checks each id in a fixed
 * order and builds the instance only if all eleven are present; otherwise it throws and names the
 * first one missing. Every field is final and set once by the private constructor.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityAlarmOutputsConfigurationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The edit text fields hold the typed text, while the matching inputText layouts are the
   * wrappers, which carry decorations such as the hint or an error message.
   */
  @NonNull
  public final TextInputEditText editTextId;

  @NonNull
  public final TextInputEditText editTextOutputDuration;

  @NonNull
  public final TextInputEditText editTextOutputName;

  @NonNull
  public final TextInputLayout inputTextId;

  @NonNull
  public final TextInputLayout inputTextOutputDuration;

  @NonNull
  public final TextInputLayout inputTextOutputName;

  /**
   * The toggle group and its two buttons are bound separately, so the group's checked state and
   * each button can be read or changed on their own.
   */
  @NonNull
  public final MaterialButtonToggleGroup outputTypeGroup;

  @NonNull
  public final TextView textAlarmOutputType;

  @NonNull
  public final CustomToolbarBinding toolbarConfigAlarm;

  @NonNull
  public final MaterialButton typeButton;

  @NonNull
  public final MaterialButton typeSwitch;

  /**
   * Private, so instances come only from bind after all of its lookups have succeeded.
   */
  private ActivityAlarmOutputsConfigurationBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextInputEditText editTextId, @NonNull TextInputEditText editTextOutputDuration,
      @NonNull TextInputEditText editTextOutputName, @NonNull TextInputLayout inputTextId,
      @NonNull TextInputLayout inputTextOutputDuration,
      @NonNull TextInputLayout inputTextOutputName,
      @NonNull MaterialButtonToggleGroup outputTypeGroup,
      @NonNull TextView textAlarmOutputType, @NonNull CustomToolbarBinding toolbarConfigAlarm,
      @NonNull MaterialButton typeButton, @NonNull MaterialButton typeSwitch) {
    this.rootView = rootView;
    this.editTextId = editTextId;
    this.editTextOutputDuration = editTextOutputDuration;
    this.editTextOutputName = editTextOutputName;
    this.inputTextId = inputTextId;
    this.inputTextOutputDuration = inputTextOutputDuration;
    this.inputTextOutputName = inputTextOutputName;
    this.outputTypeGroup = outputTypeGroup;
    this.textAlarmOutputType = textAlarmOutputType;
    this.toolbarConfigAlarm = toolbarConfigAlarm;
    this.typeButton = typeButton;
    this.typeSwitch = typeSwitch;
  }

  /**
   * Returns the ConstraintLayout that bind received; callers show or attach this view.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmOutputsConfigurationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmOutputsConfigurationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that the returned view is this layout's root and not the
    // parent; parent only supplies layout params, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.activity_alarm_outputs_configuration, parent, false);
    // A true attachToParent with a null parent fails here, since addView is called on parent
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmOutputsConfigurationBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set for the error below.
    int id;
    missingId: {
      // Lookups run in this fixed order, so when several views are missing, the error names the
      // first one in this sequence.
      id = R.id.editTextId;
      TextInputEditText editTextId = ViewBindings.findChildViewById(rootView, id);
      if (editTextId == null) {
        break missingId;
      }

      id = R.id.editTextOutputDuration;
      TextInputEditText editTextOutputDuration = ViewBindings.findChildViewById(rootView, id);
      if (editTextOutputDuration == null) {
        break missingId;
      }

      id = R.id.editTextOutputName;
      TextInputEditText editTextOutputName = ViewBindings.findChildViewById(rootView, id);
      if (editTextOutputName == null) {
        break missingId;
      }

      id = R.id.inputTextId;
      TextInputLayout inputTextId = ViewBindings.findChildViewById(rootView, id);
      if (inputTextId == null) {
        break missingId;
      }

      id = R.id.inputTextOutputDuration;
      TextInputLayout inputTextOutputDuration = ViewBindings.findChildViewById(rootView, id);
      if (inputTextOutputDuration == null) {
        break missingId;
      }

      id = R.id.inputTextOutputName;
      TextInputLayout inputTextOutputName = ViewBindings.findChildViewById(rootView, id);
      if (inputTextOutputName == null) {
        break missingId;
      }

      id = R.id.outputTypeGroup;
      MaterialButtonToggleGroup outputTypeGroup = ViewBindings.findChildViewById(rootView, id);
      if (outputTypeGroup == null) {
        break missingId;
      }

      id = R.id.textAlarmOutputType;
      TextView textAlarmOutputType = ViewBindings.findChildViewById(rootView, id);
      if (textAlarmOutputType == null) {
        break missingId;
      }

      id = R.id.toolbarConfigAlarm;
      // Kept as a plain View, because only its wrapper binding is stored.
      View toolbarConfigAlarm = ViewBindings.findChildViewById(rootView, id);
      if (toolbarConfigAlarm == null) {
        break missingId;
      }
      // The wrapper is built before the remaining lookups; if a later lookup fails, it is simply
      // discarded.
      CustomToolbarBinding binding_toolbarConfigAlarm = CustomToolbarBinding.bind(toolbarConfigAlarm);

      id = R.id.typeButton;
      MaterialButton typeButton = ViewBindings.findChildViewById(rootView, id);
      if (typeButton == null) {
        break missingId;
      }

      id = R.id.typeSwitch;
      MaterialButton typeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (typeSwitch == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the arguments must stay in the
      // constructor's parameter order.
      return new ActivityAlarmOutputsConfigurationBinding((ConstraintLayout) rootView, editTextId,
          editTextOutputDuration, editTextOutputName, inputTextId, inputTextOutputDuration,
          inputTextOutputName, outputTypeGroup, textAlarmOutputType, binding_toolbarConfigAlarm,
          typeButton, typeSwitch);
    }
    // id still holds the id of the lookup that failed, so the exception message names the exact
    // view that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
