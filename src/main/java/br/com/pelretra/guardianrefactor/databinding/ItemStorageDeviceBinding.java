/*
 * Binds the item_storage_device layout, a card holding text views, a format button and a title
 * icon, to typed fields. The inflate overloads build the view tree and delegate to bind, which
 * resolves all thirteen children by ID and throws if any one is absent, so every field of a built
 * instance is non-null. The root ConstraintLayout is held only as rootView and returned by
 * getRoot; no field is filled by casting the root, and constraintLayoutCardView is a separate view
 * found by ID.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class ItemStorageDeviceBinding implements ViewBinding {
  /**
   * Reached only through getRoot; callers add this view to a parent or hand it to a list item
   * holder.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardViewLayout;

  /**
   * A different view from rootView even though both are ConstraintLayouts, since bind finds this
   * one by ID among the root's children.
   */
  @NonNull
  public final ConstraintLayout constraintLayoutCardView;

  @NonNull
  public final MaterialButton formatStorageButton;

  @NonNull
  public final TextView textViewCardTitle;

  /**
   * Like each text field here, this one is required by bind; a layout without it cannot produce a
   * binding at all.
   */
  @NonNull
  public final TextView textViewFreeStorage;

  @NonNull
  public final TextView textViewFreeStorageValue;

  @NonNull
  public final TextView textViewOperation;

  @NonNull
  public final TextView textViewOperationValue;

  @NonNull
  public final TextView textViewStatus;

  @NonNull
  public final TextView textViewStatusValue;

  @NonNull
  public final TextView textViewTotalStorage;

  @NonNull
  public final TextView textViewTotalStorageValue;

  @NonNull
  public final ImageView titleIcon;

  /**
   * Private so that instances only come from bind, which has already checked all thirteen views.
   */
  private ItemStorageDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardViewLayout,
      @NonNull ConstraintLayout constraintLayoutCardView,
      @NonNull MaterialButton formatStorageButton, @NonNull TextView textViewCardTitle,
      @NonNull TextView textViewFreeStorage, @NonNull TextView textViewFreeStorageValue,
      @NonNull TextView textViewOperation, @NonNull TextView textViewOperationValue,
      @NonNull TextView textViewStatus, @NonNull TextView textViewStatusValue,
      @NonNull TextView textViewTotalStorage, @NonNull TextView textViewTotalStorageValue,
      @NonNull ImageView titleIcon) {
    this.rootView = rootView;
    this.cardViewLayout = cardViewLayout;
    this.constraintLayoutCardView = constraintLayoutCardView;
    this.formatStorageButton = formatStorageButton;
    this.textViewCardTitle = textViewCardTitle;
    this.textViewFreeStorage = textViewFreeStorage;
    this.textViewFreeStorageValue = textViewFreeStorageValue;
    this.textViewOperation = textViewOperation;
    this.textViewOperationValue = textViewOperationValue;
    this.textViewStatus = textViewStatus;
    this.textViewStatusValue = textViewStatusValue;
    this.textViewTotalStorage = textViewTotalStorage;
    this.textViewTotalStorageValue = textViewTotalStorageValue;
    this.titleIcon = titleIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemStorageDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemStorageDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout's own top view; with true it
    // would return parent, which bind would then treat as the card's root.
    View root = inflater.inflate(R.layout.item_storage_device, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStorageDeviceBinding bind(@NonNull View rootView) {
    // Looks up each child view; a missing one breaks out to report its ID.
    int id;
    missingId: {
      // Every lookup in this method is required, so each one records its id first; that id is what
      // the error path reports.
      id = R.id.cardViewLayout;
      MaterialCardView cardViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardViewLayout == null) {
        break missingId;
      }

      id = R.id.constraintLayoutCardView;
      // The lookup searches the root's children, not the root itself, which is why this returns
      // the inner layout and not rootView.
      ConstraintLayout constraintLayoutCardView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutCardView == null) {
        break missingId;
      }

      id = R.id.formatStorageButton;
      // The lookup is generic, so the result is cast to the variable's type; a view of another
      // class under this ID fails with ClassCastException.
      MaterialButton formatStorageButton = ViewBindings.findChildViewById(rootView, id);
      if (formatStorageButton == null) {
        break missingId;
      }

      id = R.id.textViewCardTitle;
      TextView textViewCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewCardTitle == null) {
        break missingId;
      }

      id = R.id.textViewFreeStorage;
      TextView textViewFreeStorage = ViewBindings.findChildViewById(rootView, id);
      if (textViewFreeStorage == null) {
        break missingId;
      }

      id = R.id.textViewFreeStorageValue;
      TextView textViewFreeStorageValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewFreeStorageValue == null) {
        break missingId;
      }

      id = R.id.textViewOperation;
      TextView textViewOperation = ViewBindings.findChildViewById(rootView, id);
      if (textViewOperation == null) {
        break missingId;
      }

      id = R.id.textViewOperationValue;
      TextView textViewOperationValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewOperationValue == null) {
        break missingId;
      }

      id = R.id.textViewStatus;
      TextView textViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatus == null) {
        break missingId;
      }

      id = R.id.textViewStatusValue;
      TextView textViewStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatusValue == null) {
        break missingId;
      }

      id = R.id.textViewTotalStorage;
      TextView textViewTotalStorage = ViewBindings.findChildViewById(rootView, id);
      if (textViewTotalStorage == null) {
        break missingId;
      }

      id = R.id.textViewTotalStorageValue;
      TextView textViewTotalStorageValue = ViewBindings.findChildViewById(rootView, id);
      if (textViewTotalStorageValue == null) {
        break missingId;
      }

      id = R.id.titleIcon;
      ImageView titleIcon = ViewBindings.findChildViewById(rootView, id);
      if (titleIcon == null) {
        break missingId;
      }

      // The root cast runs only after all thirteen lookups succeed, so a missing child is reported
      // before a wrong root type would be.
      return new ItemStorageDeviceBinding((ConstraintLayout) rootView, cardViewLayout,
          constraintLayoutCardView, formatStorageButton, textViewCardTitle, textViewFreeStorage,
          textViewFreeStorageValue, textViewOperation, textViewOperationValue, textViewStatus,
          textViewStatusValue, textViewTotalStorage, textViewTotalStorageValue, titleIcon);
    }
    // Reached only through a break; getResourceName gives a package:type/entry name such as one
    // ending in id/titleIcon.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first absent view is named, since the lookups stop at the first break in the order
    // written above.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
