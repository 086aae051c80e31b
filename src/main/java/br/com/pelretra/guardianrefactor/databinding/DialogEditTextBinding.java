/*
 * Binds the dialog_edit_text layout, a LinearLayout root holding a Material text input layout and
 * its edit field. inflate creates the tree and passes the root to bind. bind finds both children
 * by id and returns a holder with final references, or throws a NullPointerException naming the
 * first one missing.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogEditTextBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the TextInputLayout wrapper. The editable field is the separate dialogEditTextInput.
   */
  @NonNull
  public final TextInputLayout dialogEditTextHint;

  @NonNull
  public final TextInputEditText dialogEditTextInput;

  private DialogEditTextBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputLayout dialogEditTextHint,
      @NonNull TextInputEditText dialogEditTextInput) {
    this.rootView = rootView;
    this.dialogEditTextHint = dialogEditTextHint;
    this.dialogEditTextInput = dialogEditTextInput;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. The addView below does, only when attachToParent is true,
    // and parent must then be non-null.
    View root = inflater.inflate(R.layout.dialog_edit_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The wrapper is checked before the input, so if both are missing the message names
      // dialogEditTextHint.
      id = R.id.dialogEditTextHint;
      TextInputLayout dialogEditTextHint = ViewBindings.findChildViewById(rootView, id);
      if (dialogEditTextHint == null) {
        break missingId;
      }

      id = R.id.dialogEditTextInput;
      TextInputEditText dialogEditTextInput = ViewBindings.findChildViewById(rootView, id);
      if (dialogEditTextInput == null) {
        break missingId;
      }

      return new DialogEditTextBinding((LinearLayout) rootView, dialogEditTextHint,
          dialogEditTextInput);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
