/*
 * Binds the picker_button layout, a RelativeLayout root around one MaterialButton, so callers get
 * the button as a typed field. inflate builds the layout and forwards its root to bind. bind looks
 * the button up by id and throws with the resource name if it is absent.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class PickerButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Found by R.id.buttonView under the root, not the root itself; the root is a separate
   * RelativeLayout.
   */
  @NonNull
  public final MaterialButton buttonView;

  private PickerButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull MaterialButton buttonView) {
    this.rootView = rootView;
    this.buttonView = buttonView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PickerButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PickerButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; adding to it happens next and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.picker_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PickerButtonBinding bind(@NonNull View rootView) {
    // Leaving the missingId block keeps in id the first view that was not found.
    int id;
    missingId: {
      // With a single required child, id can only hold R.id.buttonView when the block is left.
      id = R.id.buttonView;
      // A view with this id that is not a MaterialButton throws ClassCastException instead of
      // breaking out.
      MaterialButton buttonView = ViewBindings.findChildViewById(rootView, id);
      if (buttonView == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or the cast throws.
      return new PickerButtonBinding((RelativeLayout) rootView, buttonView);
    }
    // Only reached when the button was not found. The message then ends in id/buttonView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
