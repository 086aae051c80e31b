/*
 * Binds the dialog_bottom_sheet_disclaimer layout, a CoordinatorLayout root with eleven children
 * looked up by id: a scroll view, two constraint layouts, a title, a description and six numbered
 * text parts. inflate builds the tree and passes its root to bind. bind resolves the children in a
 * fixed order and wraps them with the root in an immutable holder. The first child that cannot be
 * found stops the lookups and raises a NullPointerException naming its id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class DialogBottomSheetDisclaimerBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout constraintText;

  @NonNull
  public final TextView disclaimerDescription;

  @NonNull
  public final ConstraintLayout layout;

  @NonNull
  public final NestedScrollView scrollview;

  /**
   * textPart1 to textPart6 are separate fields, each looked up by its own id. No array or loop
   * covers them.
   */
  @NonNull
  public final TextView textPart1;

  @NonNull
  public final TextView textPart2;

  @NonNull
  public final TextView textPart3;

  @NonNull
  public final TextView textPart4;

  @NonNull
  public final TextView textPart5;

  @NonNull
  public final TextView textPart6;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private DialogBottomSheetDisclaimerBinding(@NonNull CoordinatorLayout rootView,
      @NonNull ConstraintLayout constraintText, @NonNull TextView disclaimerDescription,
      @NonNull ConstraintLayout layout, @NonNull NestedScrollView scrollview,
      @NonNull TextView textPart1, @NonNull TextView textPart2, @NonNull TextView textPart3,
      @NonNull TextView textPart4, @NonNull TextView textPart5, @NonNull TextView textPart6,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.constraintText = constraintText;
    this.disclaimerDescription = disclaimerDescription;
    this.layout = layout;
    this.scrollview = scrollview;
    this.textPart1 = textPart1;
    this.textPart2 = textPart2;
    this.textPart3 = textPart3;
    this.textPart4 = textPart4;
    this.textPart5 = textPart5;
    this.textPart6 = textPart6;
    this.title = title;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSheetDisclaimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout params, but attachToRoot stays false. The view is added
    // below when attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_disclaimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheetDisclaimerBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so its last value survives the break and can be read on
    // the failure path.
    int id;
    missingId: {
      id = R.id.constraintText;
      ConstraintLayout constraintText = ViewBindings.findChildViewById(rootView, id);
      if (constraintText == null) {
        break missingId;
      }

      id = R.id.disclaimerDescription;
      TextView disclaimerDescription = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerDescription == null) {
        break missingId;
      }

      id = R.id.layout;
      ConstraintLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.scrollview;
      NestedScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      // The six text parts are checked in numeric order, so if several are absent the
      // lowest-numbered one is reported. For example, textPart3 is named when both textPart3 and
      // textPart5 are missing.
      id = R.id.textPart1;
      TextView textPart1 = ViewBindings.findChildViewById(rootView, id);
      if (textPart1 == null) {
        break missingId;
      }

      id = R.id.textPart2;
      TextView textPart2 = ViewBindings.findChildViewById(rootView, id);
      if (textPart2 == null) {
        break missingId;
      }

      id = R.id.textPart3;
      TextView textPart3 = ViewBindings.findChildViewById(rootView, id);
      if (textPart3 == null) {
        break missingId;
      }

      id = R.id.textPart4;
      TextView textPart4 = ViewBindings.findChildViewById(rootView, id);
      if (textPart4 == null) {
        break missingId;
      }

      id = R.id.textPart5;
      TextView textPart5 = ViewBindings.findChildViewById(rootView, id);
      if (textPart5 == null) {
        break missingId;
      }

      id = R.id.textPart6;
      TextView textPart6 = ViewBindings.findChildViewById(rootView, id);
      if (textPart6 == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast only now, so a root that is not a CoordinatorLayout raises
      // ClassCastException after all children were found.
      return new DialogBottomSheetDisclaimerBinding((CoordinatorLayout) rootView, constraintText,
          disclaimerDescription, layout, scrollview, textPart1, textPart2, textPart3, textPart4,
          textPart5, textPart6, title);
    }
    // Resource ids are turned into names only on failure, so a successful bind never touches
    // Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
