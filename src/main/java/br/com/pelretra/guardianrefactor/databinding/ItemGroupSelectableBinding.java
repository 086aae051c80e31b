/*
 * Binds item_group_selectable: an icon, a radio button and a title, plus the root
 * ConstraintLayout, which is exposed again as groupView. inflate builds the tree and hands it to
 * bind, or a caller binds an existing tree directly. bind resolves the children in the order icon,
 * radio, title and stops at the first one that is missing.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

/**
 * Typed references to the views of item_group_selectable, looked up once when the binding is created.
 */
public final class ItemGroupSelectableBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout groupView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final RadioButton radio;

  @NonNull
  public final TextView title;

  private ItemGroupSelectableBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout groupView, @NonNull ImageView icon, @NonNull RadioButton radio, @NonNull TextView title) {
    this.rootView = rootView;
    this.groupView = groupView;
    this.icon = icon;
    this.radio = radio;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemGroupSelectableBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached row with no parent; the caller attaches getRoot() where needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemGroupSelectableBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation does not attach; the row is added to parent only when attachToParent is true,
    // which then needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_group_selectable, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemGroupSelectableBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first, so the code after the block always reports the one that
    // failed.
    missingId: {
      // groupView is taken from the root before any id is assigned, so it cannot send bind down
      // the missing-id path. It and getRoot() return the same view.
      ConstraintLayout groupView = (ConstraintLayout) rootView;

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.radio;
      RadioButton radio = ViewBindings.findChildViewById(rootView, id);
      if (radio == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemGroupSelectableBinding((ConstraintLayout) rootView, groupView, icon, radio, title);
    }
    // If the radio is absent, for example, id still equals R.id.radio here and the title is never
    // looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
