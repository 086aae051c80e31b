/*
 * Holds typed references to a custom navigation bar layout's divider and item RecyclerView under a
 * ConstraintLayout root. inflate builds the layout and passes it to bind. bind checks that both
 * children exist before constructing the binding and otherwise throws naming the first missing id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

/**
 * Binding class for custom_navigation_bar_view.xml layout.
 */
public final class CustomNavigationBarViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so a view of any class with this id satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView itemsRecyclerView;

  private CustomNavigationBarViewBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull RecyclerView itemsRecyclerView) {
    this.rootView = rootView;
    this.divider = divider;
    this.itemsRecyclerView = itemsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomNavigationBarViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomNavigationBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false so that the new root, not the parent, is returned and bound. A true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.custom_navigation_bar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomNavigationBarViewBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so the error path knows which one failed.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.itemsRecyclerView;
      RecyclerView itemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (itemsRecyclerView == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded. A root that is not a ConstraintLayout makes the
      // cast throw.
      return new CustomNavigationBarViewBinding((ConstraintLayout) rootView, divider,
          itemsRecyclerView);
    }
    // Example: if the divider is present but itemsRecyclerView is not, id holds
    // R.id.itemsRecyclerView and its resource name appears in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
