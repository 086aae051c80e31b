/*
 * Holds typed references to the enable-Wi-Fi bottom sheet's two texts, a retry button and a Lottie
 * animation view under a ConstraintLayout root. inflate builds the layout and passes it to bind.
 * bind resolves all four children by id and either returns a fully populated binding or throws
 * naming the first id it could not find.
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

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

/**
 * Binding class for bottom_sheet_enable_wifi.xml layout.
 */
public final class BottomSheetEnableWifiBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView bottomSheetText;

  @NonNull
  public final AppCompatTextView bottomSheetTitle;

  @NonNull
  public final MaterialButton tryAgainButton;

  @NonNull
  public final LottieAnimationView wlanAnimation;

  /**
   * The constructor is private, so only bind creates instances, after each view has been checked
   * non-null.
   */
  private BottomSheetEnableWifiBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView bottomSheetText, @NonNull AppCompatTextView bottomSheetTitle,
      @NonNull MaterialButton tryAgainButton, @NonNull LottieAnimationView wlanAnimation) {
    this.rootView = rootView;
    this.bottomSheetText = bottomSheetText;
    this.bottomSheetTitle = bottomSheetTitle;
    this.tryAgainButton = tryAgainButton;
    this.wlanAnimation = wlanAnimation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetEnableWifiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetEnableWifiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached here because inflate with true returns the parent rather than the
    // new root. Attaching is done by addView below, which needs a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.bottom_sheet_enable_wifi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetEnableWifiBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, which lets the code after the block report
    // exactly which view was missing.
    int id;
    missingId: {
      id = R.id.bottomSheetText;
      AppCompatTextView bottomSheetText = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetText == null) {
        break missingId;
      }

      id = R.id.bottomSheetTitle;
      AppCompatTextView bottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTitle == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      MaterialButton tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      id = R.id.wlanAnimation;
      LottieAnimationView wlanAnimation = ViewBindings.findChildViewById(rootView, id);
      if (wlanAnimation == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null. The cast fails with
      // ClassCastException for a root of any other type.
      return new BottomSheetEnableWifiBinding((ConstraintLayout) rootView, bottomSheetText,
          bottomSheetTitle, tryAgainButton, wlanAnimation);
    }
    // Example: if only wlanAnimation is missing, the three earlier lookups pass, id is
    // R.id.wlanAnimation, and its resource name ends up in the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
