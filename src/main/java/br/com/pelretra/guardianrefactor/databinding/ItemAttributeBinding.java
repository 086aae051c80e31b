/*
 * Gives typed access to the attributeIcon image and attributeText text view of the item_attribute
 * layout, both AppCompat widgets under a ConstraintLayout root. Each inflate path ends in bind,
 * which finds the icon first and then the text. It returns a binding only when both exist and
 * otherwise throws naming the first missing one. The object holds these references for the caller
 * and changes nothing on the views.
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

public final class ItemAttributeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView attributeIcon;

  @NonNull
  public final AppCompatTextView attributeText;

  private ItemAttributeBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView attributeIcon, @NonNull AppCompatTextView attributeText) {
    this.rootView = rootView;
    this.attributeIcon = attributeIcon;
    this.attributeText = attributeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttributeBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the returned root is free for the caller to
    // place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttributeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The optional parent gives the inflater something to base layout parameters on. Because
    // attaching is done by the addView below, a true attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.item_attribute, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttributeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.attributeIcon;
      // findChildViewById looks below rootView, and the declared AppCompatImageView type must
      // match what the layout actually holds, or the assignment fails at runtime.
      AppCompatImageView attributeIcon = ViewBindings.findChildViewById(rootView, id);
      if (attributeIcon == null) {
        break missingId;
      }

      id = R.id.attributeText;
      AppCompatTextView attributeText = ViewBindings.findChildViewById(rootView, id);
      if (attributeText == null) {
        break missingId;
      }

      // Both children were found at this point; the cast demands a ConstraintLayout root.
      return new ItemAttributeBinding((ConstraintLayout) rootView, attributeIcon, attributeText);
    }
    // If attributeIcon exists but attributeText does not, id holds R.id.attributeText and that
    // name is reported; an absent icon is reported before the text is even looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
