/*
 * Binds the mosaic editing layout, whose ConstraintLayout root holds a RecyclerView and a Toolbar,
 * to typed fields. Both inflate overloads delegate to bind, which checks channelsList and then
 * toolbar. It builds the binding only when both are found and otherwise throws with the first
 * missing id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class FragmentEditMosaicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView channelsList;

  @NonNull
  public final Toolbar toolbar;

  private FragmentEditMosaicBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView channelsList, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.channelsList = channelsList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditMosaicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEditMosaicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so the returned view is the layout's own root, which bind needs. The
    // parent only supplies layout params, and addView then attaches the root when asked, so a true
    // flag needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_edit_mosaic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEditMosaicBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, used in the error message below.
    int id;
    // Lookup order decides the message: if neither view exists, id still holds channelsList at the
    // first break, so toolbar is never reported.
    missingId: {
      id = R.id.channelsList;
      RecyclerView channelsList = ViewBindings.findChildViewById(rootView, id);
      if (channelsList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new FragmentEditMosaicBinding((ConstraintLayout) rootView, channelsList, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
