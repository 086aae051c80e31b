/*
 * Wraps the views of the item_connection_container layout so callers get typed references to its
 * progress bar, texts and image. inflate builds the tree and passes its root to bind, and bind can
 * also take a root inflated elsewhere. bind finds four children by id and throws naming the first
 * one absent. The container field is the root itself, so it needs no lookup.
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
import br.com.pelretra.guardianrefactor.utils.view.LoadingProgressBar;

public final class ItemConnectionContainerBinding implements ViewBinding {
  /**
   * Root returned by getRoot; the same object is also exposed through itemConnectionContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LoadingProgressBar connectProgressBar;

  @NonNull
  public final TextView connectText;

  /**
   * Holds the very object stored in rootView, so changes made through either field affect the same
   * view.
   */
  @NonNull
  public final ConstraintLayout itemConnectionContainer;

  @NonNull
  public final TextView reconnectButton;

  @NonNull
  public final ImageView reconnectImg;

  /**
   * Private, so bind is the only way to build an instance; the references are stored without
   * checks.
   */
  private ItemConnectionContainerBinding(@NonNull ConstraintLayout rootView,
      @NonNull LoadingProgressBar connectProgressBar, @NonNull TextView connectText,
      @NonNull ConstraintLayout itemConnectionContainer, @NonNull TextView reconnectButton,
      @NonNull ImageView reconnectImg) {
    this.rootView = rootView;
    this.connectProgressBar = connectProgressBar;
    this.connectText = connectText;
    this.itemConnectionContainer = itemConnectionContainer;
    this.reconnectButton = reconnectButton;
    this.reconnectImg = reconnectImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so parent-dependent layout attributes on the root are dropped and the
   * caller attaches the root itself.
   */
  @NonNull
  public static ItemConnectionContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * inflate returns the new root because of the false flag; it is added by hand only when
   * attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static ItemConnectionContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_connection_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child below rootView with ViewBindings.findChildViewById and casts it to the
   * declared local type; a matching id on a view of another class throws ClassCastException.
   */
  @NonNull
  public static ItemConnectionContainerBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.connectProgressBar;
      LoadingProgressBar connectProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (connectProgressBar == null) {
        break missingId;
      }

      id = R.id.connectText;
      TextView connectText = ViewBindings.findChildViewById(rootView, id);
      if (connectText == null) {
        break missingId;
      }

      // The root is taken by cast with no lookup and no null check, so a root that is not a
      // ConstraintLayout throws ClassCastException here, before the remaining lookups run.
      ConstraintLayout itemConnectionContainer = (ConstraintLayout) rootView;

      // id is set before this lookup so a break leaves it naming this view.
      id = R.id.reconnectButton;
      TextView reconnectButton = ViewBindings.findChildViewById(rootView, id);
      if (reconnectButton == null) {
        break missingId;
      }

      id = R.id.reconnectImg;
      ImageView reconnectImg = ViewBindings.findChildViewById(rootView, id);
      if (reconnectImg == null) {
        break missingId;
      }

      return new ItemConnectionContainerBinding((ConstraintLayout) rootView, connectProgressBar,
          connectText, itemConnectionContainer, reconnectButton, reconnectImg);
    }
    // The message carries the full package:type/entry name; for example, a missing reconnectImg
    // ends it in id/reconnectImg.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
