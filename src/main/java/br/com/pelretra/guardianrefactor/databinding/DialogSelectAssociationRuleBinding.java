/*
 * Collects the views of dialog_select_association_rule: a LinearLayout root with a toolbar, title
 * and description texts, a RecyclerView and a textWithoutOrigin text. The inflate overloads pass
 * the inflated root to bind. bind checks the five ids in turn and builds the holder only if all
 * exist; otherwise it throws a NullPointerException naming the first id not found. Callers fill
 * the RecyclerView and set the texts through the public fields.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class DialogSelectAssociationRuleBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dialogDescription;

  @NonNull
  public final TextView dialogTitle;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView textWithoutOrigin;

  @NonNull
  public final Toolbar toolbar;

  private DialogSelectAssociationRuleBinding(@NonNull LinearLayout rootView,
      @NonNull TextView dialogDescription, @NonNull TextView dialogTitle,
      @NonNull RecyclerView recyclerView, @NonNull TextView textWithoutOrigin,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.dialogDescription = dialogDescription;
    this.dialogTitle = dialogTitle;
    this.recyclerView = recyclerView;
    this.textWithoutOrigin = textWithoutOrigin;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSelectAssociationRuleBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSelectAssociationRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false and adds the view by hand; attachToParent true requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_select_association_rule, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSelectAssociationRuleBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run dialogDescription, dialogTitle, recyclerView, textWithoutOrigin, toolbar, with
    // id set before each, so on a break id names the first absent view in that order.
    missingId: {
      id = R.id.dialogDescription;
      TextView dialogDescription = ViewBindings.findChildViewById(rootView, id);
      if (dialogDescription == null) {
        break missingId;
      }

      id = R.id.dialogTitle;
      TextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.textWithoutOrigin;
      TextView textWithoutOrigin = ViewBindings.findChildViewById(rootView, id);
      if (textWithoutOrigin == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout, otherwise ClassCastException is
      // thrown.
      return new DialogSelectAssociationRuleBinding((LinearLayout) rootView, dialogDescription,
          dialogTitle, recyclerView, textWithoutOrigin, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
