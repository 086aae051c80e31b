/*
 * Wraps the item_thumbnail layout, whose root is itself a PlayerVideoView, so the binding holds
 * that one view under two names and needs no child lookups.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView;

public final class ItemThumbnailBinding implements ViewBinding {
  @NonNull
  private final br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView rootView;

  /**
   * The same object as rootView, kept as a named field for callers.
   */
  @NonNull
  public final br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView playerVideoView;

  private ItemThumbnailBinding(
      @NonNull br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView rootView,
      @NonNull br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView playerVideoView) {
    this.rootView = rootView;
    this.playerVideoView = playerVideoView;
  }

  @Override
  @NonNull
  public br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is the PlayerVideoView and not parent.
    View root = inflater.inflate(R.layout.item_thumbnail, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemThumbnailBinding bind(@NonNull View rootView) {
    // A null root fails here with the message rootView, before the cast below could be attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the layout's root is not a PlayerVideoView; this is the only
    // check bind makes on the view's type.
    br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView playerVideoView = (br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView) rootView;

    return new ItemThumbnailBinding((br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView) rootView, playerVideoView);
  }
}
