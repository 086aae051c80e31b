/*
 * Holds typed references to the save-input bottom sheet's title and text, a text input layout with
 * its edit field, and save and cancel buttons under a ConstraintLayout root. inflate builds the
 * layout, optionally attaches it to a parent, and then delegates to bind. bind finds the six
 * children by id in a fixed order and constructs the binding only if all are present. Otherwise it
 * throws a NullPointerException that names the first missing id, so callers can rely on every
 * public field being non-null.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding class for bottom_sheet_save_input.xml layout.
 */
public final class BottomSheetSaveInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView bottomSheetText;

  @NonNull
  public final AppCompatTextView bottomSheetTitle;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final TextInputEditText textInputEditText;

  @NonNull
  public final TextInputLayout textInputLayout;

  /**
   * The constructor is private, so the all-present check in bind cannot be bypassed.
   */
  private BottomSheetSaveInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView bottomSheetText, @NonNull AppCompatTextView bottomSheetTitle,
      @NonNull MaterialButton cancelButton, @NonNull MaterialButton saveButton,
      @NonNull TextInputEditText textInputEditText, @NonNull TextInputLayout textInputLayout) {
    this.rootView = rootView;
    this.bottomSheetText = bottomSheetText;
    this.bottomSheetTitle = bottomSheetTitle;
    this.cancelButton = cancelButton;
    this.saveButton = saveButton;
    this.textInputEditText = textInputEditText;
    this.textInputLayout = textInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetSaveInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetSaveInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as the layout's own root, which
    // bind needs. The parent still supplies layout params.
    View root = inflater.inflate(R.layout.bottom_sheet_save_input, parent, false);
    // A true attachToParent with a null parent fails at addView, so callers that attach must pass
    // a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetSaveInputBinding bind(@NonNull View rootView) {
    // Assigning id ahead of each lookup means a break leaves the failing id behind for the error
    // message.
    int id;
    // The lookups run in this order and stop at the first null, so with several views missing only
    // the earliest one is reported.
    missingId: {
      id = R.id.bottomSheetText;
      AppCompatTextView bottomSheetText = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetText == null) {
        break missingId;
      }

      id = R.id.bottomSheetTitle;
      AppCompatTextView bottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTitle == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.textInputEditText;
      TextInputEditText textInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (textInputEditText == null) {
        break missingId;
      }

      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded. The root must be a ConstraintLayout or the
      // cast throws.
      return new BottomSheetSaveInputBinding((ConstraintLayout) rootView, bottomSheetText,
          bottomSheetTitle, cancelButton, saveButton, textInputEditText, textInputLayout);
    }
    // Example: if textInputLayout is absent, the five earlier lookups succeed, id holds
    // R.id.textInputLayout, and getResourceName gives the full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
