/*
 * Collects the menu button and the two text views of the item_association_rule layout,
 * ruleDescription and ruleName, under a ConstraintLayout root. The inflate overloads always finish
 * in bind. bind resolves the three children in order and either returns a binding holding them all
 * or throws naming the first absent one. The binding keeps plain references and never looks views
 * up again.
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

public final class ItemAssociationRuleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Bound from the layout ID menu_button, which is spelled differently from this field, so
   * renaming either side needs the other kept in step.
   */
  @NonNull
  public final ImageView menuButton;

  @NonNull
  public final TextView ruleDescription;

  @NonNull
  public final TextView ruleName;

  private ItemAssociationRuleBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView menuButton, @NonNull TextView ruleDescription,
      @NonNull TextView ruleName) {
    this.rootView = rootView;
    this.menuButton = menuButton;
    this.ruleDescription = ruleDescription;
    this.ruleName = ruleName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAssociationRuleBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the root carries no container-derived layout parameters until
    // the caller attaches it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAssociationRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only informs the layout parameters here. Actual attaching is the
    // separate addView step, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_association_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAssociationRuleBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      // The lookup uses R.id.menu_button, so the layout must keep that exact ID for menuButton to
      // be found.
      id = R.id.menu_button;
      ImageView menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.ruleDescription;
      TextView ruleDescription = ViewBindings.findChildViewById(rootView, id);
      if (ruleDescription == null) {
        break missingId;
      }

      id = R.id.ruleName;
      TextView ruleName = ViewBindings.findChildViewById(rootView, id);
      if (ruleName == null) {
        break missingId;
      }

      // The cast requires a ConstraintLayout root, and the arguments are passed in the same order
      // as the lookups.
      return new ItemAssociationRuleBinding((ConstraintLayout) rootView, menuButton,
          ruleDescription, ruleName);
    }
    // With menuButton and ruleDescription present but ruleName missing, id is R.id.ruleName and
    // the message carries that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
