/*
 * Wraps an inflated found-device item: a ConstraintLayout root holding text labels, an image, a
 * divider and a tag, each exposed as a final field. The inflate overloads read
 * R.layout.item_found_device and pass the tree to bind. bind looks up each child in a fixed order
 * and throws a NullPointerException naming the first id it cannot find. foundDeviceLayout is not
 * looked up; it is the root itself, so it and getRoot() refer to the same view.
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

public final class ItemFoundDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView deviceIdLabel;

  /**
   * Typed as plain View, so bind requires only that the id exists, not any particular widget
   * class.
   */
  @NonNull
  public final View divider;

  /**
   * Same object as the private rootView, because bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout foundDeviceLayout;

  @NonNull
  public final AppCompatImageView icDeviceImg;

  @NonNull
  public final AppCompatTextView localIpLabel;

  @NonNull
  public final AppCompatTextView modelLabel;

  @NonNull
  public final AppCompatTextView notInitializedTag;

  private ItemFoundDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView deviceIdLabel, @NonNull View divider,
      @NonNull ConstraintLayout foundDeviceLayout, @NonNull AppCompatImageView icDeviceImg,
      @NonNull AppCompatTextView localIpLabel, @NonNull AppCompatTextView modelLabel,
      @NonNull AppCompatTextView notInitializedTag) {
    this.rootView = rootView;
    this.deviceIdLabel = deviceIdLabel;
    this.divider = divider;
    this.foundDeviceLayout = foundDeviceLayout;
    this.icDeviceImg = icDeviceImg;
    this.localIpLabel = localIpLabel;
    this.modelLabel = modelLabel;
    this.notInitializedTag = notInitializedTag;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFoundDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFoundDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the item root. Attaching, when
    // requested, is done by addView below and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_found_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFoundDeviceBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id set to that view's id. For example, if deviceIdLabel
    // and divider are found but icDeviceImg is not, the message names the icDeviceImg id, and the
    // later labels are never searched.
    missingId: {
      id = R.id.deviceIdLabel;
      AppCompatTextView deviceIdLabel = ViewBindings.findChildViewById(rootView, id);
      if (deviceIdLabel == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is cast instead of searched for, so id stays at R.id.divider here. A root that is
      // not a ConstraintLayout throws ClassCastException rather than the named
      // NullPointerException.
      ConstraintLayout foundDeviceLayout = (ConstraintLayout) rootView;

      id = R.id.icDeviceImg;
      AppCompatImageView icDeviceImg = ViewBindings.findChildViewById(rootView, id);
      if (icDeviceImg == null) {
        break missingId;
      }

      id = R.id.localIpLabel;
      AppCompatTextView localIpLabel = ViewBindings.findChildViewById(rootView, id);
      if (localIpLabel == null) {
        break missingId;
      }

      id = R.id.modelLabel;
      AppCompatTextView modelLabel = ViewBindings.findChildViewById(rootView, id);
      if (modelLabel == null) {
        break missingId;
      }

      id = R.id.notInitializedTag;
      AppCompatTextView notInitializedTag = ViewBindings.findChildViewById(rootView, id);
      if (notInitializedTag == null) {
        break missingId;
      }

      return new ItemFoundDeviceBinding((ConstraintLayout) rootView, deviceIdLabel, divider,
          foundDeviceLayout, icDeviceImg, localIpLabel, modelLabel, notInitializedTag);
    }
    // getResourceName turns the numeric id into its package:type/entry form, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
