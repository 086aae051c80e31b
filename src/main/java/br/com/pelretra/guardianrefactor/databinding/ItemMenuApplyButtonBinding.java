/*
 * Binds a layout whose root is a single MaterialButton, so the binding exposes only that button,
 * through getRoot. inflate builds it from the apply-button layout, and bind wraps the root without
 * any child lookups.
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

public final class ItemMenuApplyButtonBinding implements ViewBinding {
  @NonNull
  private final MaterialButton rootView;

  private ItemMenuApplyButtonBinding(@NonNull MaterialButton rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaterialButton getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMenuApplyButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuApplyButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params, unless attachToParent asks for the addView below.
    View root = inflater.inflate(R.layout.item_menu_apply_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuApplyButtonBinding bind(@NonNull View rootView) {
    // A null root is rejected with the message "rootView" instead of building a binding whose root
    // is null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // No ids are searched; a root that is not a MaterialButton makes this cast throw
    // ClassCastException.
    return new ItemMenuApplyButtonBinding((MaterialButton) rootView);
  }
}
