/*
 * Binds the item_additional_page layout, whose root is itself a ViewPager2. The binding has no
 * child fields, so bind only checks for null and casts the root. inflate creates the view and
 * passes it to bind.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import br.com.pelretra.guardianrefactor.R;

public final class ItemAdditionalPageBinding implements ViewBinding {
  @NonNull
  private final ViewPager2 rootView;

  private ItemAdditionalPageBinding(@NonNull ViewPager2 rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ViewPager2 getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdditionalPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached pager, since no parent is given.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdditionalPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, parent must be non-null for addView below.
    View root = inflater.inflate(R.layout.item_additional_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdditionalPageBinding bind(@NonNull View rootView) {
    // An explicit check, since no child lookups exist here to fail first. The message names the
    // parameter.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The inflated root must be a ViewPager2, or this cast throws ClassCastException.
    return new ItemAdditionalPageBinding((ViewPager2) rootView);
  }
}
