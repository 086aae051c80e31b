/*
 * Holds typed references to the views of the activity_add_association_rule layout: a toolbar, a
 * name field, and two cards. bind wraps the toolbar and both cards in their own nested bindings.
 * Because both cards use the same binding class, the card views stay separate only because each
 * card's root is looked up by its own id before being wrapped.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ActivityAddAssociationRuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a View; the toolbar's children are reached through its fields.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final TextInputLayout nameInputLayout;

  /**
   * Shares its type with ruleOriginCard. The two differ only in which root view bind handed to
   * ItemCardRuleActionBinding.bind.
   */
  @NonNull
  public final ItemCardRuleActionBinding ruleActionCard;

  @NonNull
  public final ItemCardRuleActionBinding ruleOriginCard;

  /**
   * Private; reached only from bind once every reference is known to be non-null.
   */
  private ActivityAddAssociationRuleBinding(@NonNull LinearLayout rootView,
      @NonNull CustomToolbarBinding customToolbar, @NonNull TextInputEditText nameEditText,
      @NonNull TextInputLayout nameInputLayout, @NonNull ItemCardRuleActionBinding ruleActionCard,
      @NonNull ItemCardRuleActionBinding ruleOriginCard) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.nameEditText = nameEditText;
    this.nameInputLayout = nameInputLayout;
    this.ruleActionCard = ruleActionCard;
    this.ruleOriginCard = ruleOriginCard;
  }

  /**
   * Returns LinearLayout instead of View, matching the cast applied in bind.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddAssociationRuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddAssociationRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned view is the layout's root and not the parent;
    // attaching happens separately below, and it requires a non-null parent when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.activity_add_association_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddAssociationRuleBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id set, which is then reported.
    int id;
    // Checks run toolbar, name field, name layout, action card, then origin card, so a missing
    // toolbar is reported ahead of any missing card.
    missingId: {
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.nameEditText;
      TextInputEditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.nameInputLayout;
      TextInputLayout nameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameInputLayout == null) {
        break missingId;
      }

      id = R.id.ruleActionCard;
      View ruleActionCard = ViewBindings.findChildViewById(rootView, id);
      if (ruleActionCard == null) {
        break missingId;
      }
      // The nested bind receives only this card's subtree, so views inside the two cards never mix
      // even if they share ids.
      ItemCardRuleActionBinding binding_ruleActionCard = ItemCardRuleActionBinding.bind(ruleActionCard);

      id = R.id.ruleOriginCard;
      View ruleOriginCard = ViewBindings.findChildViewById(rootView, id);
      if (ruleOriginCard == null) {
        break missingId;
      }
      ItemCardRuleActionBinding binding_ruleOriginCard = ItemCardRuleActionBinding.bind(ruleOriginCard);

      // The LinearLayout cast is reached only after all five lookups succeed; a different root
      // type throws ClassCastException here.
      return new ActivityAddAssociationRuleBinding((LinearLayout) rootView, binding_customToolbar,
          nameEditText, nameInputLayout, binding_ruleActionCard, binding_ruleOriginCard);
    }
    // Turns the failing id into its full resource name, for example one ending in
    // id/ruleOriginCard when only the origin card is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
