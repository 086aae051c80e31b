/*
 * Binds the video-advance item, a ConstraintLayout holding an icon and a text label, to typed
 * fields. inflate creates the view and attaches it only if asked. bind returns a binding only when
 * both children are found; otherwise it throws naming the missing ID.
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

public final class ItemVideoAdvanceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconVideoAdvance;

  @NonNull
  public final ConstraintLayout itemVideoAdvance;

  @NonNull
  public final TextView textVideoAdvance;

  private ItemVideoAdvanceBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView iconVideoAdvance, @NonNull ConstraintLayout itemVideoAdvance,
      @NonNull TextView textVideoAdvance) {
    this.rootView = rootView;
    this.iconVideoAdvance = iconVideoAdvance;
    this.itemVideoAdvance = itemVideoAdvance;
    this.textVideoAdvance = textVideoAdvance;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoAdvanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoAdvanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater does not attach the view, but the root still receives layout params
    // from parent. It is added only when attachToParent is true, which then needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.item_video_advance, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoAdvanceBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.iconVideoAdvance;
      ImageView iconVideoAdvance = ViewBindings.findChildViewById(rootView, id);
      if (iconVideoAdvance == null) {
        break missingId;
      }

      // The root is itself itemVideoAdvance, so it is cast rather than looked up. Because the cast
      // sits between the two lookups, a missing icon is reported before a wrong root type. A wrong
      // root type, in turn, throws ClassCastException before textVideoAdvance is even checked.
      ConstraintLayout itemVideoAdvance = (ConstraintLayout) rootView;

      id = R.id.textVideoAdvance;
      TextView textVideoAdvance = ViewBindings.findChildViewById(rootView, id);
      if (textVideoAdvance == null) {
        break missingId;
      }

      return new ItemVideoAdvanceBinding((ConstraintLayout) rootView, iconVideoAdvance,
          itemVideoAdvance, textVideoAdvance);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
