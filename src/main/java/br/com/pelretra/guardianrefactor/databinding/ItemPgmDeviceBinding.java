/*
 * Gives typed access to the item_pgm_device layout: name and model texts, an end icon, a divider
 * typed as plain View, a nested RecyclerView named pgmList, and the root ConstraintLayout, which
 * is also exposed as layout. inflate builds the tree and optionally attaches it. bind looks up the
 * five children by ID in field order and fails on the first one missing.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemPgmDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so a widget of any class with this ID satisfies the lookup.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView endIcon;

  /**
   * Same object as getRoot; bind takes it from the root, not from a lookup.
   */
  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final AppCompatTextView model;

  @NonNull
  public final AppCompatTextView name;

  @NonNull
  public final RecyclerView pgmList;

  private ItemPgmDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull View divider,
      @NonNull AppCompatImageView endIcon, @NonNull ConstraintLayout layout,
      @NonNull AppCompatTextView model, @NonNull AppCompatTextView name,
      @NonNull RecyclerView pgmList) {
    this.rootView = rootView;
    this.divider = divider;
    this.endIcon = endIcon;
    this.layout = layout;
    this.model = model;
    this.name = name;
    this.pgmList = pgmList;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPgmDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPgmDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and adds the root only when asked, so bind always receives the item root;
    // a null parent with attachToParent true makes addView fail.
    View root = inflater.inflate(R.layout.item_pgm_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPgmDeviceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.endIcon;
      AppCompatImageView endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      // Sits between lookups but needs no ID, so id keeps R.id.endIcon; a ClassCastException here
      // comes from a root of another type, not from a missing child.
      ConstraintLayout layout = (ConstraintLayout) rootView;

      id = R.id.model;
      AppCompatTextView model = ViewBindings.findChildViewById(rootView, id);
      if (model == null) {
        break missingId;
      }

      id = R.id.name;
      AppCompatTextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.pgmList;
      RecyclerView pgmList = ViewBindings.findChildViewById(rootView, id);
      if (pgmList == null) {
        break missingId;
      }

      return new ItemPgmDeviceBinding((ConstraintLayout) rootView, divider, endIcon, layout, model,
          name, pgmList);
    }
    // Reached only through a break. For example, if model is absent, id is R.id.model, and name
    // and pgmList are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
