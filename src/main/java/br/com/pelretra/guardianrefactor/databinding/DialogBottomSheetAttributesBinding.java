/*
 * Binds the dialog_bottom_sheet_attributes layout, whose ConstraintLayout root holds a
 * RecyclerView and a title TextView. Callers can inflate a fresh tree, optionally adding it to a
 * parent, or pass an existing root to bind. Both paths end in bind, which resolves each child by
 * id and fails fast on the first one that is absent.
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

public final class DialogBottomSheetAttributesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView attributesRecyclerView;

  @NonNull
  public final TextView bottomSheetTitle;

  private DialogBottomSheetAttributesBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView attributesRecyclerView, @NonNull TextView bottomSheetTitle) {
    this.rootView = rootView;
    this.attributesRecyclerView = attributesRecyclerView;
    this.bottomSheetTitle = bottomSheetTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBottomSheetAttributesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBottomSheetAttributesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is given only for layout params. The view is added to parent in the next step, when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_bottom_sheet_attributes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBottomSheetAttributesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is updated before every lookup, so the failure path below knows which view was not
      // found.
      id = R.id.attributesRecyclerView;
      RecyclerView attributesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (attributesRecyclerView == null) {
        break missingId;
      }

      id = R.id.bottomSheetTitle;
      TextView bottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTitle == null) {
        break missingId;
      }

      // Reaching here means both children were found, so every field of the new holder is
      // non-null.
      return new DialogBottomSheetAttributesBinding((ConstraintLayout) rootView,
          attributesRecyclerView, bottomSheetTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
