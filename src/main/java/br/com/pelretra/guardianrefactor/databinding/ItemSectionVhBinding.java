/*
 * Binds the item_section_vh layout, whose root is a LinearLayout holding one text view, pageText.
 * inflate delegates to bind, which either returns a binding holding both views or throws naming
 * the missing id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemSectionVhBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView pageText;

  private ItemSectionVhBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView pageText) {
    this.rootView = rootView;
    this.pageText = pageText;
  }

  @NonNull
  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectionVhBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectionVhBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so the returned root is the item itself. A true
    // attachToParent then requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.item_section_vh, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectionVhBinding bind(@NonNull View rootView) {
    // Only one lookup is made, so a failure here always names pageText.
    int id;
    missingId: {
      id = R.id.pageText;
      AppCompatTextView pageText = ViewBindings.findChildViewById(rootView, id);
      if (pageText == null) {
        break missingId;
      }

      // If the inflated root is any type other than LinearLayout, the cast throws
      // ClassCastException.
      return new ItemSectionVhBinding((LinearLayout) rootView, pageText);
    }
    // getResourceName resolves the id still held in id into a readable name for the exception
    // text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
