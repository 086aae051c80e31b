/*
 * Binds the generic PTZ layout, whose ConstraintLayout root holds a text input with its
 * TextInputLayout, two ImageButtons, three MaterialButtons and two nested ConstraintLayouts. The
 * final public fields let callers reach each view without calling findViewById. inflate builds the
 * view tree and passes it to bind. bind checks the nine required ids one after another and either
 * constructs the object with all of them or throws on the first absent one.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentPtzGenericBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton deleteButton;

  @NonNull
  public final TextInputEditText editText;

  @NonNull
  public final ConstraintLayout genericButtonsLayout;

  @NonNull
  public final MaterialButton goToPressetButton;

  @NonNull
  public final TextInputLayout inputLayout;

  @NonNull
  public final ConstraintLayout presetButtonsLayout;

  @NonNull
  public final ImageButton saveButton;

  @NonNull
  public final MaterialButton startButton;

  @NonNull
  public final MaterialButton stopButton;

  private FragmentPtzGenericBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton deleteButton, @NonNull TextInputEditText editText,
      @NonNull ConstraintLayout genericButtonsLayout, @NonNull MaterialButton goToPressetButton,
      @NonNull TextInputLayout inputLayout, @NonNull ConstraintLayout presetButtonsLayout,
      @NonNull ImageButton saveButton, @NonNull MaterialButton startButton,
      @NonNull MaterialButton stopButton) {
    this.rootView = rootView;
    this.deleteButton = deleteButton;
    this.editText = editText;
    this.genericButtonsLayout = genericButtonsLayout;
    this.goToPressetButton = goToPressetButton;
    this.inputLayout = inputLayout;
    this.presetButtonsLayout = presetButtonsLayout;
    this.saveButton = saveButton;
    this.startButton = startButton;
    this.stopButton = stopButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPtzGenericBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's XML layout attributes get no LayoutParams from a
    // container and the view is left unattached for the caller to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPtzGenericBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach even when attachToParent is true. A non-null parent still
    // decides the LayoutParams, and the explicit addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_ptz_generic, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true; a null parent here throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPtzGenericBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup first stores its id in the shared variable, so breaking out leaves the missing
    // id behind. If saveButton is absent, for instance, id is R.id.saveButton, and startButton and
    // stopButton are never searched for.
    missingId: {
      id = R.id.deleteButton;
      ImageButton deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.editText;
      TextInputEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.genericButtonsLayout;
      ConstraintLayout genericButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (genericButtonsLayout == null) {
        break missingId;
      }

      id = R.id.goToPressetButton;
      MaterialButton goToPressetButton = ViewBindings.findChildViewById(rootView, id);
      if (goToPressetButton == null) {
        break missingId;
      }

      id = R.id.inputLayout;
      TextInputLayout inputLayout = ViewBindings.findChildViewById(rootView, id);
      if (inputLayout == null) {
        break missingId;
      }

      id = R.id.presetButtonsLayout;
      ConstraintLayout presetButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (presetButtonsLayout == null) {
        break missingId;
      }

      id = R.id.saveButton;
      ImageButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.startButton;
      MaterialButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.stopButton;
      MaterialButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      // Only reached when all nine views exist under rootView. The cast throws ClassCastException
      // if the root passed to bind is not a ConstraintLayout.
      return new FragmentPtzGenericBinding((ConstraintLayout) rootView, deleteButton, editText,
          genericButtonsLayout, goToPressetButton, inputLayout, presetButtonsLayout, saveButton,
          startButton, stopButton);
    }
    // Maps the id to its readable package:id/entry resource name for the message; the thrown type
    // is NullPointerException, not a resource exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
