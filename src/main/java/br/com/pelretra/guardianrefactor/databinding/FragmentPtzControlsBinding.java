/*
 * Gives typed access to the views of the PTZ controls layout, whose root is a ConstraintLayout: a
 * JoystickView, four arrow ImageButtons, speed buttons and labels, a Guideline, two container
 * layouts and three slider sections. Each slider is held as its own ItemPtzSeekBarBinding rather
 * than as a bare View. inflate creates the tree and delegates to bind, which looks up each id in
 * declaration order. For the slider ids, bind wraps the found view with ItemPtzSeekBarBinding.bind
 * before continuing. Either every reference is set or an exception names the first missing id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.modules.ptz.JoystickView;

public final class FragmentPtzControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView currentSpeedTextView;

  @NonNull
  public final Guideline guideline;

  @NonNull
  public final JoystickView joystick;

  @NonNull
  public final ConstraintLayout joystickLayout;

  @NonNull
  public final ImageButton ptzArrowDown;

  @NonNull
  public final ImageButton ptzArrowLeft;

  @NonNull
  public final ImageButton ptzArrowRight;

  @NonNull
  public final ImageButton ptzArrowTop;

  /**
   * A nested binding object rather than a view, so the slider's inner views are reached through
   * it. sliderIris and sliderZoom below follow the same pattern.
   */
  @NonNull
  public final ItemPtzSeekBarBinding sliderFocus;

  @NonNull
  public final ItemPtzSeekBarBinding sliderIris;

  @NonNull
  public final ItemPtzSeekBarBinding sliderZoom;

  @NonNull
  public final ConstraintLayout slidersLayout;

  @NonNull
  public final ImageButton speedMinusButton;

  @NonNull
  public final ImageButton speedPlusButton;

  @NonNull
  public final TextView speedTextView;

  private FragmentPtzControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView currentSpeedTextView, @NonNull Guideline guideline,
      @NonNull JoystickView joystick, @NonNull ConstraintLayout joystickLayout,
      @NonNull ImageButton ptzArrowDown, @NonNull ImageButton ptzArrowLeft,
      @NonNull ImageButton ptzArrowRight, @NonNull ImageButton ptzArrowTop,
      @NonNull ItemPtzSeekBarBinding sliderFocus, @NonNull ItemPtzSeekBarBinding sliderIris,
      @NonNull ItemPtzSeekBarBinding sliderZoom, @NonNull ConstraintLayout slidersLayout,
      @NonNull ImageButton speedMinusButton, @NonNull ImageButton speedPlusButton,
      @NonNull TextView speedTextView) {
    this.rootView = rootView;
    this.currentSpeedTextView = currentSpeedTextView;
    this.guideline = guideline;
    this.joystick = joystick;
    this.joystickLayout = joystickLayout;
    this.ptzArrowDown = ptzArrowDown;
    this.ptzArrowLeft = ptzArrowLeft;
    this.ptzArrowRight = ptzArrowRight;
    this.ptzArrowTop = ptzArrowTop;
    this.sliderFocus = sliderFocus;
    this.sliderIris = sliderIris;
    this.sliderZoom = sliderZoom;
    this.slidersLayout = slidersLayout;
    this.speedMinusButton = speedMinusButton;
    this.speedPlusButton = speedPlusButton;
    this.speedTextView = speedTextView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPtzControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with no attach means no LayoutParams come from a container; the caller is
    // responsible for placing getRoot() into a view hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPtzControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. The parent, when given, only supplies LayoutParams, and
    // attaching is done separately so that bind always receives the layout's own root.
    View root = inflater.inflate(R.layout.fragment_ptz_controls, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent fails here with NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPtzControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup so that, after a break, it identifies exactly the view that
    // was absent. For example, if the joystick id is missing, id stays R.id.joystick and none of
    // the later ids, including the sliders, are checked.
    missingId: {
      id = R.id.currentSpeedTextView;
      TextView currentSpeedTextView = ViewBindings.findChildViewById(rootView, id);
      if (currentSpeedTextView == null) {
        break missingId;
      }

      id = R.id.guideline;
      Guideline guideline = ViewBindings.findChildViewById(rootView, id);
      if (guideline == null) {
        break missingId;
      }

      id = R.id.joystick;
      JoystickView joystick = ViewBindings.findChildViewById(rootView, id);
      if (joystick == null) {
        break missingId;
      }

      id = R.id.joystickLayout;
      ConstraintLayout joystickLayout = ViewBindings.findChildViewById(rootView, id);
      if (joystickLayout == null) {
        break missingId;
      }

      id = R.id.ptzArrowDown;
      ImageButton ptzArrowDown = ViewBindings.findChildViewById(rootView, id);
      if (ptzArrowDown == null) {
        break missingId;
      }

      id = R.id.ptzArrowLeft;
      ImageButton ptzArrowLeft = ViewBindings.findChildViewById(rootView, id);
      if (ptzArrowLeft == null) {
        break missingId;
      }

      id = R.id.ptzArrowRight;
      ImageButton ptzArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (ptzArrowRight == null) {
        break missingId;
      }

      id = R.id.ptzArrowTop;
      ImageButton ptzArrowTop = ViewBindings.findChildViewById(rootView, id);
      if (ptzArrowTop == null) {
        break missingId;
      }

      id = R.id.sliderFocus;
      // Found as a plain View, because the binding for this id is built from it in the next step
      // rather than stored directly.
      View sliderFocus = ViewBindings.findChildViewById(rootView, id);
      if (sliderFocus == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so whatever ItemPtzSeekBarBinding.bind does on a bad
      // view happens before sliderIris and the ids after it are examined.
      ItemPtzSeekBarBinding binding_sliderFocus = ItemPtzSeekBarBinding.bind(sliderFocus);

      id = R.id.sliderIris;
      View sliderIris = ViewBindings.findChildViewById(rootView, id);
      if (sliderIris == null) {
        break missingId;
      }
      // Each slider gets its own ItemPtzSeekBarBinding instance, so the three share a binding type
      // but each refers only to the views under its own root.
      ItemPtzSeekBarBinding binding_sliderIris = ItemPtzSeekBarBinding.bind(sliderIris);

      id = R.id.sliderZoom;
      View sliderZoom = ViewBindings.findChildViewById(rootView, id);
      if (sliderZoom == null) {
        break missingId;
      }
      ItemPtzSeekBarBinding binding_sliderZoom = ItemPtzSeekBarBinding.bind(sliderZoom);

      id = R.id.slidersLayout;
      ConstraintLayout slidersLayout = ViewBindings.findChildViewById(rootView, id);
      if (slidersLayout == null) {
        break missingId;
      }

      id = R.id.speedMinusButton;
      ImageButton speedMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (speedMinusButton == null) {
        break missingId;
      }

      id = R.id.speedPlusButton;
      ImageButton speedPlusButton = ViewBindings.findChildViewById(rootView, id);
      if (speedPlusButton == null) {
        break missingId;
      }

      id = R.id.speedTextView;
      TextView speedTextView = ViewBindings.findChildViewById(rootView, id);
      if (speedTextView == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed. The cast requires the root to be a
      // ConstraintLayout; otherwise ClassCastException is thrown.
      return new FragmentPtzControlsBinding((ConstraintLayout) rootView, currentSpeedTextView,
          guideline, joystick, joystickLayout, ptzArrowDown, ptzArrowLeft, ptzArrowRight,
          ptzArrowTop, binding_sliderFocus, binding_sliderIris, binding_sliderZoom, slidersLayout,
          speedMinusButton, speedPlusButton, speedTextView);
    }
    // Turns the int id into its package:id/entry resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
