/*
 * Binds the read_qr_code layout, a ConstraintLayout holding a BarcodeView, a flashlight icon and
 * two text views, to typed fields. inflate creates the layout and passes its root to bind. bind
 * finds each child by id in a fixed order. It either returns the immutable binding or throws
 * naming the first child that is missing.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.journeyapps.barcodescanner.BarcodeView;

public final class ReadQrCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView addManuallyButton;

  /**
   * The BarcodeView from the com.journeyapps barcode scanner library. It is bound like any other
   * child; this binding starts no camera or decoding itself.
   */
  @NonNull
  public final BarcodeView barcodeView;

  @NonNull
  public final AppCompatImageView icFlashLight;

  @NonNull
  public final AppCompatTextView qrCodeLabel;

  private ReadQrCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView addManuallyButton, @NonNull BarcodeView barcodeView,
      @NonNull AppCompatImageView icFlashLight, @NonNull AppCompatTextView qrCodeLabel) {
    this.rootView = rootView;
    this.addManuallyButton = addManuallyButton;
    this.barcodeView = barcodeView;
    this.icFlashLight = icFlashLight;
    this.qrCodeLabel = qrCodeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReadQrCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReadQrCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. Attaching happens separately so that
    // bind receives the layout root, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.read_qr_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReadQrCodeBinding bind(@NonNull View rootView) {
    // Leaving the missingId block keeps in id the first view that was not found.
    int id;
    missingId: {
      id = R.id.addManuallyButton;
      AppCompatTextView addManuallyButton = ViewBindings.findChildViewById(rootView, id);
      if (addManuallyButton == null) {
        break missingId;
      }

      // The order of the lookups is addManuallyButton, barcodeView, icFlashLight, qrCodeLabel. If
      // the text button exists but the scanner view does not, id holds R.id.barcodeView when the
      // block is left.
      id = R.id.barcodeView;
      // A view with this id of a class that is not a BarcodeView throws ClassCastException here
      // instead of taking the break.
      BarcodeView barcodeView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeView == null) {
        break missingId;
      }

      id = R.id.icFlashLight;
      AppCompatImageView icFlashLight = ViewBindings.findChildViewById(rootView, id);
      if (icFlashLight == null) {
        break missingId;
      }

      id = R.id.qrCodeLabel;
      AppCompatTextView qrCodeLabel = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeLabel == null) {
        break missingId;
      }

      // Built only when all four children were found. The cast requires the root to be a
      // ConstraintLayout.
      return new ReadQrCodeBinding((ConstraintLayout) rootView, addManuallyButton, barcodeView,
          icFlashLight, qrCodeLabel);
    }
    // Turns the id of the failed lookup into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
