/*
 * Holds typed references to the date-range bottom sheet's title, save and cancel buttons, and
 * three input layouts with their fields (start, end and an auto-complete range) under a
 * ConstraintLayout root. inflate builds the layout, attaches it to a parent only on request, and
 * passes the new root to bind. bind looks up all nine children by id in declaration order and
 * stops at the first one that is missing, throwing a NullPointerException that names it. Because
 * the constructor is private and is reached only after every lookup succeeds, each public field of
 * a returned binding is non-null.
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
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding class for bottom_sheet_select_date_range.xml layout.
 */
public final class BottomSheetSelectDateRangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView bottomSheetTitle;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final TextInputEditText endInputEditText;

  @NonNull
  public final TextInputLayout endInputLayout;

  /**
   * Typed as MaterialAutoCompleteTextView, so the view with this id must be that class or a
   * subclass. Otherwise the unchecked assignment from findChildViewById fails with
   * ClassCastException.
   */
  @NonNull
  public final MaterialAutoCompleteTextView rangeEditText;

  @NonNull
  public final TextInputLayout rangeInputLayout;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final TextInputEditText startInputEditText;

  @NonNull
  public final TextInputLayout startInputLayout;

  /**
   * Each parameter here is a view bind has already confirmed exists.
   */
  private BottomSheetSelectDateRangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView bottomSheetTitle, @NonNull MaterialButton cancelButton,
      @NonNull TextInputEditText endInputEditText, @NonNull TextInputLayout endInputLayout,
      @NonNull MaterialAutoCompleteTextView rangeEditText,
      @NonNull TextInputLayout rangeInputLayout, @NonNull MaterialButton saveButton,
      @NonNull TextInputEditText startInputEditText, @NonNull TextInputLayout startInputLayout) {
    this.rootView = rootView;
    this.bottomSheetTitle = bottomSheetTitle;
    this.cancelButton = cancelButton;
    this.endInputEditText = endInputEditText;
    this.endInputLayout = endInputLayout;
    this.rangeEditText = rangeEditText;
    this.rangeInputLayout = rangeInputLayout;
    this.saveButton = saveButton;
    this.startInputEditText = startInputEditText;
    this.startInputLayout = startInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root instance for the binding's whole lifetime.
    return rootView;
  }

  @NonNull
  public static BottomSheetSelectDateRangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetSelectDateRangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here because inflate with true returns the parent, not the new root,
    // and bind would then be given the wrong view. The parent is passed only so its layout params
    // apply.
    View root = inflater.inflate(R.layout.bottom_sheet_select_date_range, parent, false);
    // parent must be non-null whenever attachToParent is true, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetSelectDateRangeBinding bind(@NonNull View rootView) {
    // id is updated before each lookup. After a break, it identifies the view that was not found.
    int id;
    // Only the first absent view in this order is reported. For example, if both rangeEditText and
    // saveButton are missing, the error names rangeEditText and the saveButton lookup never runs.
    missingId: {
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

      id = R.id.endInputEditText;
      TextInputEditText endInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (endInputEditText == null) {
        break missingId;
      }

      id = R.id.endInputLayout;
      TextInputLayout endInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (endInputLayout == null) {
        break missingId;
      }

      id = R.id.rangeEditText;
      MaterialAutoCompleteTextView rangeEditText = ViewBindings.findChildViewById(rootView, id);
      if (rangeEditText == null) {
        break missingId;
      }

      id = R.id.rangeInputLayout;
      TextInputLayout rangeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (rangeInputLayout == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.startInputEditText;
      TextInputEditText startInputEditText = ViewBindings.findChildViewById(rootView, id);
      if (startInputEditText == null) {
        break missingId;
      }

      id = R.id.startInputLayout;
      TextInputLayout startInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (startInputLayout == null) {
        break missingId;
      }

      // Reached only after all nine lookups returned non-null. The cast throws ClassCastException
      // if the root is not a ConstraintLayout.
      return new BottomSheetSelectDateRangeBinding((ConstraintLayout) rootView, bottomSheetTitle,
          cancelButton, endInputEditText, endInputLayout, rangeEditText, rangeInputLayout,
          saveButton, startInputEditText, startInputLayout);
    }
    // Example: if only startInputLayout is missing, the eight lookups before it succeed, id is
    // R.id.startInputLayout, and getResourceName expands it to the package:type/entry name shown
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
