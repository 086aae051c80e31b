/*
 * Binds the item_edit_mosaic_vh layout, giving typed access to a ConstraintLayout root and four
 * required children. The children are a Material ShapeableImageView, a text view, a visibility
 * icon and a plain view named whiteView. Inflating always ends in bind, which searches the four
 * ids in a fixed order and stops at the first missing one. The holder is built only once all four
 * have been found.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.imageview.ShapeableImageView;

public final class ItemEditMosaicVhBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the Material library's ShapeableImageView, so callers can reach its shape appearance
   * API without casting.
   */
  @NonNull
  public final ShapeableImageView channelImage;

  @NonNull
  public final TextView channelNameChip;

  @NonNull
  public final AppCompatImageView iconChannelVisibility;

  @NonNull
  public final View whiteView;

  private ItemEditMosaicVhBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView channelImage, @NonNull TextView channelNameChip,
      @NonNull AppCompatImageView iconChannelVisibility, @NonNull View whiteView) {
    this.rootView = rootView;
    this.channelImage = channelImage;
    this.channelNameChip = channelNameChip;
    this.iconChannelVisibility = iconChannelVisibility;
    this.whiteView = whiteView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEditMosaicVhBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent leaves the root without container layout params and unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEditMosaicVhBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. If attachToParent is true, addView below does the
    // attaching, and a null parent then throws.
    View root = inflater.inflate(R.layout.item_edit_mosaic_vh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEditMosaicVhBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.channelImage;
      ShapeableImageView channelImage = ViewBindings.findChildViewById(rootView, id);
      if (channelImage == null) {
        break missingId;
      }

      id = R.id.channelNameChip;
      TextView channelNameChip = ViewBindings.findChildViewById(rootView, id);
      if (channelNameChip == null) {
        break missingId;
      }

      id = R.id.iconChannelVisibility;
      AppCompatImageView iconChannelVisibility = ViewBindings.findChildViewById(rootView, id);
      if (iconChannelVisibility == null) {
        break missingId;
      }

      id = R.id.whiteView;
      View whiteView = ViewBindings.findChildViewById(rootView, id);
      if (whiteView == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so a root that is not a ConstraintLayout throws
      // ClassCastException even after every child has been found.
      return new ItemEditMosaicVhBinding((ConstraintLayout) rootView, channelImage, channelNameChip,
          iconChannelVisibility, whiteView);
    }
    // id holds the id of the first failed lookup. If channelImage and channelNameChip exist but
    // iconChannelVisibility does not, the message names iconChannelVisibility and whiteView is
    // never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
