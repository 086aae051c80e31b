/*
 * Binds an inflated group item whose root is a CardView containing a ConstraintLayout, a plain
 * View, two TextViews and an ImageButton. The inflate overloads read R.layout.item_group and pass
 * the tree to bind. bind looks up each child by id in field order and throws a
 * NullPointerException naming the first id it cannot find. Otherwise it builds the binding with
 * the root cast to CardView.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemGroupBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Typed as plain View, so bind requires only that the id exists, not a particular widget class.
   */
  @NonNull
  public final View color;

  /**
   * A child found by id, distinct from the CardView root that getRoot() returns.
   */
  @NonNull
  public final ConstraintLayout groupLayout;

  @NonNull
  public final TextView groupName;

  @NonNull
  public final ImageButton optionsButton;

  @NonNull
  public final TextView totalDevices;

  private ItemGroupBinding(@NonNull CardView rootView, @NonNull View color,
      @NonNull ConstraintLayout groupLayout, @NonNull TextView groupName,
      @NonNull ImageButton optionsButton, @NonNull TextView totalDevices) {
    this.rootView = rootView;
    this.color = color;
    this.groupLayout = groupLayout;
    this.groupName = groupName;
    this.optionsButton = optionsButton;
    this.totalDevices = totalDevices;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, then attaches by hand only when asked, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.item_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Example: if color and groupLayout are found but groupName is not, the block is left with id
    // equal to R.id.groupName and the exception names that id. In that case optionsButton and
    // totalDevices are never searched.
    missingId: {
      id = R.id.color;
      View color = ViewBindings.findChildViewById(rootView, id);
      if (color == null) {
        break missingId;
      }

      id = R.id.groupLayout;
      ConstraintLayout groupLayout = ViewBindings.findChildViewById(rootView, id);
      if (groupLayout == null) {
        break missingId;
      }

      id = R.id.groupName;
      TextView groupName = ViewBindings.findChildViewById(rootView, id);
      if (groupName == null) {
        break missingId;
      }

      id = R.id.optionsButton;
      ImageButton optionsButton = ViewBindings.findChildViewById(rootView, id);
      if (optionsButton == null) {
        break missingId;
      }

      id = R.id.totalDevices;
      TextView totalDevices = ViewBindings.findChildViewById(rootView, id);
      if (totalDevices == null) {
        break missingId;
      }

      // The CardView cast throws ClassCastException if the root is some other view type, even
      // after every child lookup has succeeded.
      return new ItemGroupBinding((CardView) rootView, color, groupLayout, groupName, optionsButton,
          totalDevices);
    }
    // getResourceName turns the numeric id into its package:type/entry form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
