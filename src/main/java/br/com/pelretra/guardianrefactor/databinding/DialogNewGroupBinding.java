/*
 * Binds the views of the dialog_new_group layout into one holder: a ConstraintLayout root, a
 * FrameLayout container and an included button bar. Callers either inflate the layout through an
 * inflate overload, which always ends in bind, or pass an already inflated root straight to bind.
 * bind looks up each required child and throws if any is absent, so a returned instance has every
 * field set.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class DialogNewGroupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DialogBottomButtonsBinding bottomButtons;

  @NonNull
  public final FrameLayout container;

  private DialogNewGroupBinding(@NonNull ConstraintLayout rootView,
      @NonNull DialogBottomButtonsBinding bottomButtons, @NonNull FrameLayout container) {
    this.rootView = rootView;
    this.bottomButtons = bottomButtons;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNewGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when attaching, so parent only supplies layout
    // params and the view is added by hand below; a true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_new_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNewGroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so after any break out of this block it names the first absent
    // view; bottomButtons is checked before container.
    missingId: {
      View bottomButtons;
      id = R.id.bottomButtons;
      bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }
      DialogBottomButtonsBinding binding_bottomButtons = DialogBottomButtonsBinding.bind(bottomButtons);

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new DialogNewGroupBinding((ConstraintLayout) rootView, binding_bottomButtons,
          container);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
