/*
 * Binds the item_about_option layout, whose root is a ConstraintLayout, to an arrow icon, a
 * description and a title. inflate creates the tree and passes its root to bind. bind either
 * returns the filled binding or throws naming the missing id.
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

public final class ItemAboutOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrowIcon;

  @NonNull
  public final TextView optionDescription;

  @NonNull
  public final TextView optionTitle;

  /**
   * Private, so the only way to get an instance is through bind, after all three views have been
   * found.
   */
  private ItemAboutOptionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrowIcon,
      @NonNull TextView optionDescription, @NonNull TextView optionTitle) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.optionDescription = optionDescription;
    this.optionTitle = optionTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAboutOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the item is inflated detached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAboutOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must not be null, because addView below is called on it.
    View root = inflater.inflate(R.layout.item_about_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAboutOptionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    missingId: {
      // Checks run in the order arrowIcon, optionDescription, optionTitle. The first absent one
      // stops the block, and later ones go unchecked.
      id = R.id.arrowIcon;
      ImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.optionDescription;
      TextView optionDescription = ViewBindings.findChildViewById(rootView, id);
      if (optionDescription == null) {
        break missingId;
      }

      id = R.id.optionTitle;
      TextView optionTitle = ViewBindings.findChildViewById(rootView, id);
      if (optionTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException after all
      // lookups have passed.
      return new ItemAboutOptionBinding((ConstraintLayout) rootView, arrowIcon, optionDescription,
          optionTitle);
    }
    // For example, if optionTitle is absent, id holds R.id.optionTitle here, and the message ends
    // with id/optionTitle.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
