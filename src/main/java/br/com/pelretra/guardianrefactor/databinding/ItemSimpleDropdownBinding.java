/*
 * Binds the item_simple_dropdown layout, whose root is itself a single AppCompatTextView. No child
 * lookup is needed, so bind only casts the root and stores it twice, as rootView and as text.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import br.com.pelretra.guardianrefactor.R;

public final class ItemSimpleDropdownBinding implements ViewBinding {
  @NonNull
  private final AppCompatTextView rootView;

  /**
   * The same object as the root view, so getRoot() and text always return one view.
   */
  @NonNull
  public final AppCompatTextView text;

  private ItemSimpleDropdownBinding(@NonNull AppCompatTextView rootView,
      @NonNull AppCompatTextView text) {
    this.rootView = rootView;
    this.text = text;
  }

  @NonNull
  @Override
  public AppCompatTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSimpleDropdownBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSimpleDropdownBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached makes the result the text view itself, which bind casts. A true
    // attachToParent requires a non-null parent.
    View root = inflater.inflate(R.layout.item_simple_dropdown, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSimpleDropdownBinding bind(@NonNull View rootView) {
    // A null rootView fails here with a NullPointerException whose message is "rootView", before
    // the cast is attempted.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the inflated root is not an AppCompatTextView.
    AppCompatTextView text = (AppCompatTextView) rootView;
    AppCompatTextView viewBinding = text;
    // The same text view fills both constructor arguments.
    return new ItemSimpleDropdownBinding((AppCompatTextView) rootView, viewBinding);
  }
}
