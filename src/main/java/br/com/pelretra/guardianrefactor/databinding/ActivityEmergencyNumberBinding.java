/*
 * Binds the activity_emergency_number layout, a LinearLayout holding an included toolbar and a
 * Material text field, to typed fields. inflate builds the tree and passes it to bind. bind finds
 * the toolbar, the edit text and its input layout in that order, wraps the toolbar in its own
 * CustomToolbarBinding, and only then constructs the binding. The first view that cannot be found
 * aborts binding with a NullPointerException naming its id.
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

public final class ActivityEmergencyNumberBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is a nested binding rather than a view, because the toolbar has its own binding class;
   * its root and children are reached through this object.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final TextInputEditText emergencyNumberEditText;

  @NonNull
  public final TextInputLayout emergencyNumberInputLayout;

  private ActivityEmergencyNumberBinding(@NonNull LinearLayout rootView,
      @NonNull CustomToolbarBinding customToolbar,
      @NonNull TextInputEditText emergencyNumberEditText,
      @NonNull TextInputLayout emergencyNumberInputLayout) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.emergencyNumberEditText = emergencyNumberEditText;
    this.emergencyNumberInputLayout = emergencyNumberInputLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEmergencyNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEmergencyNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false whatever the argument is, and the root is added by hand afterwards,
    // so bind always receives the layout root itself.
    View root = inflater.inflate(R.layout.activity_emergency_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEmergencyNumberBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // The toolbar is found as a plain View and wrapped before the next lookup, so the wrapping
      // runs even if a later view turns out to be missing.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.emergencyNumberEditText;
      TextInputEditText emergencyNumberEditText = ViewBindings.findChildViewById(rootView, id);
      if (emergencyNumberEditText == null) {
        break missingId;
      }

      id = R.id.emergencyNumberInputLayout;
      TextInputLayout emergencyNumberInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emergencyNumberInputLayout == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; a root of any other class throws
      // ClassCastException here.
      return new ActivityEmergencyNumberBinding((LinearLayout) rootView, binding_customToolbar,
          emergencyNumberEditText, emergencyNumberInputLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
