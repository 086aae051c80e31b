/*
 * Binds item_group_dropdown_option: an icon, a text label and the root ConstraintLayout, which is
 * exposed twice, as getRoot() and as itemLayout. inflate creates the view tree and passes it to
 * bind. bind finds each child by id and stops at the first one that is absent, throwing with that
 * id's resource name.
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

/**
 * Typed references to the views of item_group_dropdown_option, looked up once when the binding is created.
 */
public final class ItemGroupDropdownOptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView text;

  private ItemGroupDropdownOptionBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon, @NonNull ConstraintLayout itemLayout, @NonNull TextView text) {
    this.rootView = rootView;
    this.icon = icon;
    this.itemLayout = itemLayout;
    this.text = text;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupDropdownOptionBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent and no attaching, so the caller adds getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupDropdownOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params. attachToParent true needs a non-null
    // parent, because addView is called on it.
    View root = inflater.inflate(R.layout.item_group_dropdown_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupDropdownOptionBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view for the message
    // below.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // itemLayout is the root view itself, not a child lookup, so it can never be missing, and
      // itemLayout and getRoot() are the same object.
      ConstraintLayout itemLayout = (ConstraintLayout) rootView;

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      return new ItemGroupDropdownOptionBinding((ConstraintLayout) rootView, icon, itemLayout, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown message carries the resource name of the first id whose lookup returned null, for
    // example the text view when only the icon was found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
