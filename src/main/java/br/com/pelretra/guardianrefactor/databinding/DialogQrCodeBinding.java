/*
 * Binds dialog_qr_code: a ConstraintLayout root with a toolbar and an included QR-reading section,
 * which is exposed as a nested ReadQrCodeBinding. Both inflate overloads inflate the layout and
 * forward the root to bind. bind resolves readQrCode before toolbar and throws a
 * NullPointerException naming the first missing id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class DialogQrCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ReadQrCodeBinding readQrCode;

  @NonNull
  public final Toolbar toolbar;

  private DialogQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ReadQrCodeBinding readQrCode, @NonNull Toolbar toolbar) {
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
  public static DialogQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false and attaches by hand; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQrCodeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each lookup, so on a break it holds whichever of readQrCode or toolbar
    // was absent first.
    missingId: {
      View readQrCode;
      id = R.id.readQrCode;
      readQrCode = ViewBindings.findChildViewById(rootView, id);
      if (readQrCode == null) {
        break missingId;
      }
      ReadQrCodeBinding binding_readQrCode = ReadQrCodeBinding.bind(readQrCode);

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new DialogQrCodeBinding((ConstraintLayout) rootView, binding_readQrCode, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
