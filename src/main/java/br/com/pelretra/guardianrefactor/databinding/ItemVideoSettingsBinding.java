/*
 * Binds a video settings list row, a ConstraintLayout with an icon, title, description, end icon
 * and divider, to typed fields. inflate creates the row and attaches it only if asked. bind looks
 * up the five child IDs in a fixed order and returns a binding only when all exist; otherwise it
 * throws with the first missing ID's name.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemVideoSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView description;

  /**
   * Typed as a plain View, so callers get only generic View methods on the divider unless they
   * cast it.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final ConstraintLayout listItem;

  @NonNull
  public final AppCompatTextView title;

  private ItemVideoSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView description, @NonNull View divider,
      @NonNull AppCompatImageView endIcon, @NonNull AppCompatImageView icon,
      @NonNull ConstraintLayout listItem, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.description = description;
    this.divider = divider;
    this.endIcon = endIcon;
    this.icon = icon;
    this.listItem = listItem;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params and addView below does the
    // attaching. A true attachToParent with a null parent fails there.
    View root = inflater.inflate(R.layout.item_video_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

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

      id = R.id.icon;
      AppCompatImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // listItem is the root itself, taken by cast because the child lookup never matches the
      // root; it is the same object as the private root field. A root that is not a
      // ConstraintLayout passes the first four lookups and then throws ClassCastException here,
      // before title is checked.
      ConstraintLayout listItem = (ConstraintLayout) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemVideoSettingsBinding((ConstraintLayout) rootView, description, divider,
          endIcon, icon, listItem, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
