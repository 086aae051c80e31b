/*
 * Binds the QR code reading layout, whose ConstraintLayout root holds two included layouts, each
 * exposed through its own binding class. Both inflate overloads lead to bind, which finds
 * readQrCode and then toolbar, wraps each in its nested binding, and throws a NullPointerException
 * naming the first id not found.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ActivityReadQrCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Both fields hold nested bindings, not raw views, so the included layouts' children are reached
   * through them.
   */
  @NonNull
  public final ReadQrCodeBinding readQrCode;

  @NonNull
  public final CustomToolbarBinding toolbar;

  private ActivityReadQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ReadQrCodeBinding readQrCode, @NonNull CustomToolbarBinding toolbar) {
    this.rootView = rootView;
    this.readQrCode = readQrCode;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReadQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReadQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params during inflation; attaching is a separate step that
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_read_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReadQrCodeBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.readQrCode;
      View readQrCode = ViewBindings.findChildViewById(rootView, id);
      if (readQrCode == null) {
        break missingId;
      }
      // Wrapped only after the null check, so ReadQrCodeBinding.bind always receives an existing
      // view, and a missing readQrCode stops the lookup before toolbar is checked.
      ReadQrCodeBinding binding_readQrCode = ReadQrCodeBinding.bind(readQrCode);

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_toolbar = CustomToolbarBinding.bind(toolbar);

      // The cast requires a ConstraintLayout root; any other root type throws ClassCastException.
      return new ActivityReadQrCodeBinding((ConstraintLayout) rootView, binding_readQrCode,
          binding_toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
