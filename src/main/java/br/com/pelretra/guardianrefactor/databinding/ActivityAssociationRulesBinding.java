/*
 * Holds the views of the association-rules layout: an extended floating action button, the
 * included toolbar, a RecyclerView for the rules and an empty-state text. Both inflate methods end
 * in bind, which finds each view by id in a fixed order, wraps the toolbar in its own binding, and
 * either builds the instance or throws and names the first missing id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

public final class ActivityAssociationRulesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Only the button itself is exposed; any click handling is set by the caller.
   */
  @NonNull
  public final ExtendedFloatingActionButton associationRulesFab;

  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final RecyclerView rulesAssociationRecyclerView;

  /**
   * The empty-state text and the list are separate fields, so the caller decides which of the two
   * is visible.
   */
  @NonNull
  public final TextView textNoAssociations;

  /**
   * Private, so instances come only from bind after all four lookups have succeeded.
   */
  private ActivityAssociationRulesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton associationRulesFab,
      @NonNull CustomToolbarBinding customToolbar,
      @NonNull RecyclerView rulesAssociationRecyclerView, @NonNull TextView textNoAssociations) {
    this.rootView = rootView;
    this.associationRulesFab = associationRulesFab;
    this.customToolbar = customToolbar;
    this.rulesAssociationRecyclerView = rulesAssociationRecyclerView;
    this.textNoAssociations = textNoAssociations;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAssociationRulesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAssociationRulesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the layout's own root, not the parent, is passed to bind;
    // attaching is done by hand just after, which requires a non-null parent when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.activity_association_rules, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAssociationRulesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set for the error below.
    int id;
    missingId: {
      // The button is checked first, so it is the id reported when it and later views are both
      // missing.
      id = R.id.associationRulesFab;
      ExtendedFloatingActionButton associationRulesFab = ViewBindings.findChildViewById(rootView, id);
      if (associationRulesFab == null) {
        break missingId;
      }

      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // Only this wrapper is stored; the raw toolbar view is not kept.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.rulesAssociationRecyclerView;
      RecyclerView rulesAssociationRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (rulesAssociationRecyclerView == null) {
        break missingId;
      }

      id = R.id.textNoAssociations;
      TextView textNoAssociations = ViewBindings.findChildViewById(rootView, id);
      if (textNoAssociations == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout, and the arguments must follow the
      // constructor's parameter order.
      return new ActivityAssociationRulesBinding((ConstraintLayout) rootView, associationRulesFab,
          binding_customToolbar, rulesAssociationRecyclerView, textNoAssociations);
    }
    // id keeps the value set before the lookup that failed, and the exception then leaves inflate
    // as well, so a layout missing any of these ids fails at inflation.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
