/*
 * Gives typed access to a menu row: icon, title, description, arrow and divider inside a
 * ConstraintLayout root. inflate creates the row from the menu layout and passes its root to bind.
 * bind looks up five children by id and takes itemLayout from the root itself. Any missing child
 * stops bind with an exception naming the first one absent in lookup order.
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

public final class ItemMenuBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final TextView itemDescription;

  @NonNull
  public final View itemDivisor;

  @NonNull
  public final ImageView itemIcon;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView itemTitle;

  private ItemMenuBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowIcon,
      @NonNull TextView itemDescription, @NonNull View itemDivisor, @NonNull ImageView itemIcon,
      @NonNull ConstraintLayout itemLayout, @NonNull TextView itemTitle) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.itemDescription = itemDescription;
    this.itemDivisor = itemDivisor;
    this.itemIcon = itemIcon;
    this.itemLayout = itemLayout;
    this.itemTitle = itemTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false yields layout params suited to that parent without attaching;
    // attaching happens only through addView when requested.
    View root = inflater.inflate(R.layout.item_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMenuBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup stores its id first, so breaking out leaves id set to the view that was not
    // found.
    missingId: {
      id = R.id.arrowIcon;
      // findChildViewById searches below the root rather than the root itself, and returns null
      // when no match exists.
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.itemDescription;
      TextView itemDescription = ViewBindings.findChildViewById(rootView, id);
      if (itemDescription == null) {
        break missingId;
      }

      id = R.id.itemDivisor;
      View itemDivisor = ViewBindings.findChildViewById(rootView, id);
      if (itemDivisor == null) {
        break missingId;
      }

      id = R.id.itemIcon;
      ImageView itemIcon = ViewBindings.findChildViewById(rootView, id);
      if (itemIcon == null) {
        break missingId;
      }

      // A cast instead of a lookup, because the root is itemLayout; a root that is not a
      // ConstraintLayout throws ClassCastException here, before itemTitle is checked.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.itemTitle;
      TextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // Reached only when arrowIcon, itemDescription, itemDivisor, itemIcon and itemTitle were all
      // found.
      return new ItemMenuBinding((ConstraintLayout) rootView, arrowIcon, itemDescription,
          itemDivisor, itemIcon, itemLayout, itemTitle);
    }
    // For example, with itemDivisor missing, arrowIcon and itemDescription pass, id is
    // R.id.itemDivisor at the break, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
