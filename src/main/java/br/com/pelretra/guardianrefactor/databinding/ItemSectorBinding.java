/*
 * Binds the item_sector layout, holding its status icons, name labels, state label, link button
 * and constraint Barrier as final fields on top of the ConstraintLayout root. Callers obtain a
 * binding either by inflating the layout through one of the inflate overloads or by passing an
 * already inflated root to bind. Both routes meet in bind, which searches for ten children in a
 * set order and aborts on the first missing one. The root-typed itemSectorLayout needs no search.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.UnderlinedTextView;

public final class ItemSectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView alarmedStatusIcon;

  /**
   * A ConstraintLayout Barrier is a helper that positions other views and draws nothing itself. It
   * is still looked up like the other children, and its absence aborts binding.
   */
  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView friendlyNameTextView;

  /**
   * Aliases the root view. bind assigns it by casting rootView, not by searching children.
   */
  @NonNull
  public final ConstraintLayout itemSectorLayout;

  @NonNull
  public final ImageView lowBatteryStatusIcon;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final ImageView sectorCameraIcon;

  @NonNull
  public final ImageView sectorConnectionFailIcon;

  @NonNull
  public final UnderlinedTextView sectorLinkTextButton;

  @NonNull
  public final TextView sectorStateLabel;

  @NonNull
  public final ImageView staySectorIcon;

  private ItemSectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView alarmedStatusIcon, @NonNull Barrier barrier,
      @NonNull TextView friendlyNameTextView, @NonNull ConstraintLayout itemSectorLayout,
      @NonNull ImageView lowBatteryStatusIcon, @NonNull TextView nameTextView,
      @NonNull ImageView sectorCameraIcon, @NonNull ImageView sectorConnectionFailIcon,
      @NonNull UnderlinedTextView sectorLinkTextButton, @NonNull TextView sectorStateLabel,
      @NonNull ImageView staySectorIcon) {
    this.rootView = rootView;
    this.alarmedStatusIcon = alarmedStatusIcon;
    this.barrier = barrier;
    this.friendlyNameTextView = friendlyNameTextView;
    this.itemSectorLayout = itemSectorLayout;
    this.lowBatteryStatusIcon = lowBatteryStatusIcon;
    this.nameTextView = nameTextView;
    this.sectorCameraIcon = sectorCameraIcon;
    this.sectorConnectionFailIcon = sectorConnectionFailIcon;
    this.sectorLinkTextButton = sectorLinkTextButton;
    this.sectorStateLabel = sectorStateLabel;
    this.staySectorIcon = staySectorIcon;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached keeps the result equal to the item root, which bind casts and searches.
    // The parent only lends its layout params until the optional addView call, and that call needs
    // parent to be non-null.
    View root = inflater.inflate(R.layout.item_sector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectorBinding bind(@NonNull View rootView) {
    // Tracks the id being searched. Every break leaves it on the failed lookup, so the thrown
    // message reports exactly that view.
    int id;
    missingId: {
      // Lookup order is alarmedStatusIcon, barrier, friendlyNameTextView, lowBatteryStatusIcon,
      // nameTextView, sectorCameraIcon, sectorConnectionFailIcon, sectorLinkTextButton,
      // sectorStateLabel, staySectorIcon. If both nameTextView and staySectorIcon were absent,
      // only nameTextView would be reported.
      id = R.id.alarmedStatusIcon;
      TextView alarmedStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (alarmedStatusIcon == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.friendlyNameTextView;
      TextView friendlyNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (friendlyNameTextView == null) {
        break missingId;
      }

      // This cast happens between lookups. For a root of the wrong type it throws
      // ClassCastException after three successful lookups, before lowBatteryStatusIcon is
      // searched.
      ConstraintLayout itemSectorLayout = (ConstraintLayout) rootView;

      id = R.id.lowBatteryStatusIcon;
      ImageView lowBatteryStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (lowBatteryStatusIcon == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.sectorCameraIcon;
      ImageView sectorCameraIcon = ViewBindings.findChildViewById(rootView, id);
      if (sectorCameraIcon == null) {
        break missingId;
      }

      id = R.id.sectorConnectionFailIcon;
      ImageView sectorConnectionFailIcon = ViewBindings.findChildViewById(rootView, id);
      if (sectorConnectionFailIcon == null) {
        break missingId;
      }

      id = R.id.sectorLinkTextButton;
      UnderlinedTextView sectorLinkTextButton = ViewBindings.findChildViewById(rootView, id);
      if (sectorLinkTextButton == null) {
        break missingId;
      }

      id = R.id.sectorStateLabel;
      TextView sectorStateLabel = ViewBindings.findChildViewById(rootView, id);
      if (sectorStateLabel == null) {
        break missingId;
      }

      id = R.id.staySectorIcon;
      ImageView staySectorIcon = ViewBindings.findChildViewById(rootView, id);
      if (staySectorIcon == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as itemSectorLayout, so getRoot() and
      // itemSectorLayout return the same view.
      return new ItemSectorBinding((ConstraintLayout) rootView, alarmedStatusIcon, barrier,
          friendlyNameTextView, itemSectorLayout, lowBatteryStatusIcon, nameTextView,
          sectorCameraIcon, sectorConnectionFailIcon, sectorLinkTextButton, sectorStateLabel,
          staySectorIcon);
    }
    // Converts the stored id into a "<package>:id/<name>" string. An id unknown to the resources
    // makes getResourceName throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
