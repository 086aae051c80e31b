/*
 * Binds the activity_early_access layout to typed fields, so callers reach its ten views without
 * repeated lookups. The inflate methods build the view tree and hand it to bind, or a caller can
 * pass an existing tree to bind directly. bind resolves every required view by id in a fixed order
 * and calls the private constructor only after all of them are found. If a view is absent, binding
 * ends with a NullPointerException naming the first missing id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class ActivityEarlyAccessBinding implements ViewBinding {
  /**
   * Kept so getRoot can return the top of the tree; bind casts the root to ConstraintLayout before
   * storing it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Every public view field is final and set once by the constructor, and it is non-null because
   * bind never builds a binding with a missing view.
   */
  @NonNull
  public final ImageView bottomBackground;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ScrollView content;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final MaterialButton earlyAccessButton;

  @NonNull
  public final TextView earlyAccessItemOne;

  @NonNull
  public final TextView earlyAccessItemThree;

  @NonNull
  public final TextView earlyAccessItemTwo;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ImageView topBackground;

  /**
   * Private, so bind is the only way to create an instance, and it passes only views it has
   * already found.
   */
  private ActivityEarlyAccessBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bottomBackground, @NonNull ImageView closeButton,
      @NonNull ScrollView content, @NonNull TextView descriptionText,
      @NonNull MaterialButton earlyAccessButton, @NonNull TextView earlyAccessItemOne,
      @NonNull TextView earlyAccessItemThree, @NonNull TextView earlyAccessItemTwo,
      @NonNull TextView titleView, @NonNull ImageView topBackground) {
    this.rootView = rootView;
    this.bottomBackground = bottomBackground;
    this.closeButton = closeButton;
    this.content = content;
    this.descriptionText = descriptionText;
    this.earlyAccessButton = earlyAccessButton;
    this.earlyAccessItemOne = earlyAccessItemOne;
    this.earlyAccessItemThree = earlyAccessItemThree;
    this.earlyAccessItemTwo = earlyAccessItemTwo;
    this.titleView = titleView;
    this.topBackground = topBackground;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEarlyAccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEarlyAccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always called with attachToParent false and the root is added afterwards, so
    // the parent only supplies layout params and bind receives the layout's own root.
    View root = inflater.inflate(R.layout.activity_early_access, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEarlyAccessBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it still holds the id of the view that was not
    // found.
    int id;
    // A break out of this labeled block skips the constructor and falls through to the error path,
    // so lookups stop at the first null.
    missingId: {
      id = R.id.bottomBackground;
      ImageView bottomBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomBackground == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.content;
      ScrollView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.earlyAccessButton;
      MaterialButton earlyAccessButton = ViewBindings.findChildViewById(rootView, id);
      if (earlyAccessButton == null) {
        break missingId;
      }

      id = R.id.earlyAccessItemOne;
      TextView earlyAccessItemOne = ViewBindings.findChildViewById(rootView, id);
      if (earlyAccessItemOne == null) {
        break missingId;
      }

      id = R.id.earlyAccessItemThree;
      // Item Three is checked before item Two, so if both are missing the message reports
      // earlyAccessItemThree.
      TextView earlyAccessItemThree = ViewBindings.findChildViewById(rootView, id);
      if (earlyAccessItemThree == null) {
        break missingId;
      }

      id = R.id.earlyAccessItemTwo;
      TextView earlyAccessItemTwo = ViewBindings.findChildViewById(rootView, id);
      if (earlyAccessItemTwo == null) {
        break missingId;
      }

      id = R.id.titleView;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = R.id.topBackground;
      ImageView topBackground = ViewBindings.findChildViewById(rootView, id);
      if (topBackground == null) {
        break missingId;
      }

      return new ActivityEarlyAccessBinding((ConstraintLayout) rootView, bottomBackground,
          closeButton, content, descriptionText, earlyAccessButton, earlyAccessItemOne,
          earlyAccessItemThree, earlyAccessItemTwo, titleView, topBackground);
    }
    // getResourceName turns the int id into its full name of the form package:id/name. For
    // example, if only the close button is missing, the message ends with id/closeButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
