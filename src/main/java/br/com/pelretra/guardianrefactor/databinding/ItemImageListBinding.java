/*
 * Binds item_image_list, whose root is a FrameLayout holding a RecyclerView named rvPlayers.
 * inflate creates the tree and passes it to bind. bind needs only that one child and throws,
 * naming its id, when it is absent.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

/**
 * Typed references to the views of item_image_list, looked up once when the binding is created.
 */
public final class ItemImageListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView rvPlayers;

  private ItemImageListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView rvPlayers) {
    this.rootView = rootView;
    this.rvPlayers = rvPlayers;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImageListBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with no parent; the caller places getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true calls addView on parent, so parent must then be non-null.
    View root = inflater.inflate(R.layout.item_image_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImageListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.rvPlayers;
      RecyclerView rvPlayers = ViewBindings.findChildViewById(rootView, id);
      if (rvPlayers == null) {
        break missingId;
      }

      // Unlike the ConstraintLayout-rooted bindings, the root here is cast to FrameLayout, so a
      // different root type in the layout throws ClassCastException.
      return new ItemImageListBinding((FrameLayout) rootView, rvPlayers);
    }
    // Only one id is ever tried, so a failure here always names rvPlayers.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
