/*
 * Binds the popup_grid_layout layout, a LinearLayout holding three ImageButtons, to typed fields.
 * inflate creates the layout and passes its root to bind. bind finds grid16Option, grid4Option and
 * grid9Option by id in that order. It then builds the immutable binding, or throws naming the
 * first button that is missing.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class PopupGridLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each ImageButton field is assigned once from bind's lookups and is never null.
   */
  @NonNull
  public final ImageButton grid16Option;

  @NonNull
  public final ImageButton grid4Option;

  @NonNull
  public final ImageButton grid9Option;

  private PopupGridLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton grid16Option, @NonNull ImageButton grid4Option,
      @NonNull ImageButton grid9Option) {
    this.rootView = rootView;
    this.grid16Option = grid16Option;
    this.grid4Option = grid4Option;
    this.grid9Option = grid9Option;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupGridLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupGridLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is used only for layout params here. Attaching is done below, so inflate still
    // returns the layout root and not the parent.
    View root = inflater.inflate(R.layout.popup_grid_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupGridLayoutBinding bind(@NonNull View rootView) {
    // Leaving the missingId block keeps in id the first view that was not found.
    int id;
    missingId: {
      // The lookup order is grid16Option, grid4Option, grid9Option, and that order decides which
      // id is reported. If grid4Option and grid9Option are both missing, the message names
      // grid4Option, since the block is left there with id still holding R.id.grid4Option.
      id = R.id.grid16Option;
      // A null result means no view under rootView has this id. A view of another class with this
      // id throws ClassCastException here.
      ImageButton grid16Option = ViewBindings.findChildViewById(rootView, id);
      if (grid16Option == null) {
        break missingId;
      }

      id = R.id.grid4Option;
      ImageButton grid4Option = ViewBindings.findChildViewById(rootView, id);
      if (grid4Option == null) {
        break missingId;
      }

      id = R.id.grid9Option;
      ImageButton grid9Option = ViewBindings.findChildViewById(rootView, id);
      if (grid9Option == null) {
        break missingId;
      }

      // The constructor's parameter order differs from nothing else. Each argument goes to the
      // field of the same name, so keep the names aligned when changing it.
      return new PopupGridLayoutBinding((LinearLayout) rootView, grid16Option, grid4Option,
          grid9Option);
    }
    // The id from the failed lookup is resolved to its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
