/*
 * Binds item_init_device_accept_terms_step: apply and cancel buttons, a checkbox, an end icon, a
 * policy warning text, a title and a ConstraintLayout Group. inflate produces the tree, and bind
 * resolves all seven children by id in the order they are declared. The binding is built only once
 * every lookup has returned a view. The first absent id ends the lookups and is reported by
 * resource name in a NullPointerException, so ids after it are not checked.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Typed references to the views of item_init_device_accept_terms_step, looked up once when the binding is created.
 */
public final class ItemInitDeviceAcceptTermsStepBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton applyButton;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final MaterialCheckBox checkbox;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final AppCompatTextView policyWarning;

  /**
   * A ConstraintLayout Group draws nothing of its own; setting its visibility applies that
   * visibility to the views it references in the layout.
   */
  @NonNull
  public final Group stepContentGroup;

  @NonNull
  public final AppCompatTextView title;

  private ItemInitDeviceAcceptTermsStepBinding(@NonNull ConstraintLayout rootView, @NonNull MaterialButton applyButton, @NonNull MaterialButton cancelButton, @NonNull MaterialCheckBox checkbox, @NonNull AppCompatImageView endIcon, @NonNull AppCompatTextView policyWarning, @NonNull Group stepContentGroup, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.cancelButton = cancelButton;
    this.checkbox = checkbox;
    this.endIcon = endIcon;
    this.policyWarning = policyWarning;
    this.stepContentGroup = stepContentGroup;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInitDeviceAcceptTermsStepBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent; nothing is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInitDeviceAcceptTermsStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if any, only supplies layout params here. Attaching happens just below and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_init_device_accept_terms_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInitDeviceAcceptTermsStepBinding bind(@NonNull View rootView) {
    int id;
    // Seven required lookups follow. Each stores its id before searching, so the failure message
    // matches the first view not found.
    missingId: {
      id = R.id.applyButton;
      MaterialButton applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.checkbox;
      MaterialCheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.endIcon;
      AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      id = R.id.policyWarning;
      AppCompatTextView policyWarning = ViewBindings.findChildViewById(rootView, id);
      if (policyWarning == null) {
        break missingId;
      }

      id = R.id.stepContentGroup;
      // The Group is found like any other child. If it is missing, bind fails just as it would for
      // a visible widget.
      Group stepContentGroup = ViewBindings.findChildViewById(rootView, id);
      if (stepContentGroup == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast; any other root type throws
      // ClassCastException.
      return new ItemInitDeviceAcceptTermsStepBinding((ConstraintLayout) rootView, applyButton, cancelButton, checkbox, endIcon, policyWarning, stepContentGroup, title);
    }
    // Example: with applyButton and cancelButton present but no checkbox, id holds R.id.checkbox
    // here and the later four ids are never tried.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
