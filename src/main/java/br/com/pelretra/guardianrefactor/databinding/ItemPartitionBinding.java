/*
 * Gives typed access to the item_partition layout: three Lottie animation views, a name text and a
 * friendly-name text, a menu button, a Space, and three children typed only as View. inflate
 * builds the tree and may attach it to a parent. bind then resolves all ten children by ID in a
 * fixed order, fails on the first one that is absent, and wraps the rest with the root
 * ConstraintLayout. The object holds only these references, so each inflated tree needs its own
 * binding.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.airbnb.lottie.LottieAnimationView;

public final class ItemPartitionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LottieAnimationView activateView;

  /**
   * Typed as plain View, so a widget of any class with this ID satisfies the lookup; code that
   * needs a subclass method must cast it.
   */
  @NonNull
  public final View buttonsContainer;

  @NonNull
  public final LottieAnimationView deactivateView;

  /**
   * Uses the same plain View typing as buttonsContainer; startConstraint below is typed the same
   * way.
   */
  @NonNull
  public final View endConstraint;

  @NonNull
  public final TextView friendlyNameTextView;

  @NonNull
  public final ImageButton icMenu;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final LottieAnimationView partialView;

  @NonNull
  public final Space space;

  @NonNull
  public final View startConstraint;

  private ItemPartitionBinding(@NonNull ConstraintLayout rootView,
      @NonNull LottieAnimationView activateView, @NonNull View buttonsContainer,
      @NonNull LottieAnimationView deactivateView, @NonNull View endConstraint,
      @NonNull TextView friendlyNameTextView, @NonNull ImageButton icMenu,
      @NonNull TextView nameTextView, @NonNull LottieAnimationView partialView,
      @NonNull Space space, @NonNull View startConstraint) {
    this.rootView = rootView;
    this.activateView = activateView;
    this.buttonsContainer = buttonsContainer;
    this.deactivateView = deactivateView;
    this.endConstraint = endConstraint;
    this.friendlyNameTextView = friendlyNameTextView;
    this.icMenu = icMenu;
    this.nameTextView = nameTextView;
    this.partialView = partialView;
    this.space = space;
    this.startConstraint = startConstraint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPartitionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPartitionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and calls addView only when asked; if attachToParent is true and
    // parent is null, addView fails.
    View root = inflater.inflate(R.layout.item_partition, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPartitionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before its lookup, so a break leaves id naming the missing child. Order
    // matters only for which child is reported: if both icMenu and space were absent, id would
    // stop at R.id.icMenu, and space would never be looked up.
    missingId: {
      id = R.id.activateView;
      LottieAnimationView activateView = ViewBindings.findChildViewById(rootView, id);
      if (activateView == null) {
        break missingId;
      }

      id = R.id.buttonsContainer;
      View buttonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (buttonsContainer == null) {
        break missingId;
      }

      id = R.id.deactivateView;
      LottieAnimationView deactivateView = ViewBindings.findChildViewById(rootView, id);
      if (deactivateView == null) {
        break missingId;
      }

      id = R.id.endConstraint;
      View endConstraint = ViewBindings.findChildViewById(rootView, id);
      if (endConstraint == null) {
        break missingId;
      }

      id = R.id.friendlyNameTextView;
      TextView friendlyNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (friendlyNameTextView == null) {
        break missingId;
      }

      id = R.id.icMenu;
      ImageButton icMenu = ViewBindings.findChildViewById(rootView, id);
      if (icMenu == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.partialView;
      LottieAnimationView partialView = ViewBindings.findChildViewById(rootView, id);
      if (partialView == null) {
        break missingId;
      }

      id = R.id.space;
      Space space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = R.id.startConstraint;
      View startConstraint = ViewBindings.findChildViewById(rootView, id);
      if (startConstraint == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ItemPartitionBinding((ConstraintLayout) rootView, activateView, buttonsContainer,
          deactivateView, endConstraint, friendlyNameTextView, icMenu, nameTextView, partialView,
          space, startConstraint);
    }
    // getResourceName turns the stored ID into its package:type/entry name, so the message names
    // the child rather than giving a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
