/*
 * Wraps a layout made of one MaterialButton, the save button layout, and exposes it only as the
 * root. inflate inflates that layout, and bind wraps the view without any lookups by id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class ItemMenuSaveButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  private ItemMenuSaveButtonBinding(@NonNull MaterialButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMenuSaveButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuSaveButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent helps build layout params; the button joins it only when attachToParent is true,
    // which then requires a non-null parent.
    View root = inflater.inflate(R.layout.item_menu_save_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuSaveButtonBinding bind(@NonNull View rootView) {
    // A null root is rejected with the message "rootView" rather than producing a binding whose
    // getRoot returns null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast is the only type check: any root other than a MaterialButton throws
    // ClassCastException.
    return new ItemMenuSaveButtonBinding((MaterialButton) rootView);
  }
}
