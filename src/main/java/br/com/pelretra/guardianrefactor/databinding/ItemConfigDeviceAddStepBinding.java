/*
 * Wraps the views of the item_config_device_add_step layout so callers reach each child through a
 * typed final field instead of looking views up again. A caller either inflates the layout, which
 * hands the new root straight to bind, or calls bind on a root it already inflated. bind looks up
 * all thirteen child views in a fixed order and throws on the first one absent, so every instance
 * that exists holds a non-null reference in each field. Apart from these references the object
 * keeps no state.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class ItemConfigDeviceAddStepBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts it to ConstraintLayout, so a
   * layout whose root has another type fails there with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton applyButton;

  @NonNull
  public final AppCompatTextView description;

  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatImageView endIcon;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final MaterialButton ignoreButton;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final TextInputLayout nameInputLayout;

  @NonNull
  public final MaterialAutoCompleteTextView selectGroupDropdown;

  @NonNull
  public final TextInputLayout selectGroupInputLayout;

  /**
   * A ConstraintLayout Group, so setting its visibility applies to each view it references in the
   * layout, not to a single child.
   */
  @NonNull
  public final Group stepContentGroup;

  @NonNull
  public final AppCompatTextView stepContentText;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Private, so bind is the only way to build an instance; it stores the references as given
   * without checks and relies on bind having rejected nulls first.
   */
  private ItemConfigDeviceAddStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton applyButton, @NonNull AppCompatTextView description,
      @NonNull View divider, @NonNull AppCompatImageView endIcon, @NonNull AppCompatImageView icon,
      @NonNull MaterialButton ignoreButton, @NonNull TextInputEditText nameEditText,
      @NonNull TextInputLayout nameInputLayout,
      @NonNull MaterialAutoCompleteTextView selectGroupDropdown,
      @NonNull TextInputLayout selectGroupInputLayout, @NonNull Group stepContentGroup,
      @NonNull AppCompatTextView stepContentText, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.description = description;
    this.divider = divider;
    this.endIcon = endIcon;
    this.icon = icon;
    this.ignoreButton = ignoreButton;
    this.nameEditText = nameEditText;
    this.nameInputLayout = nameInputLayout;
    this.selectGroupDropdown = selectGroupDropdown;
    this.selectGroupInputLayout = selectGroupInputLayout;
    this.stepContentGroup = stepContentGroup;
    this.stepContentText = stepContentText;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout attributes on the root that need a parent's layout params
   * are not applied; the caller adds the root to a container itself.
   */
  @NonNull
  public static ItemConfigDeviceAddStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater build layout params for the root, while the false flag makes
   * inflate return the new root instead of the parent. The root is then added by hand only when
   * attachToParent is true, so a true flag needs a non-null parent because addView is called on
   * it.
   */
  @NonNull
  public static ItemConfigDeviceAddStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_config_device_add_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each view is searched by id among the descendants of rootView through
   * ViewBindings.findChildViewById, in the same order as the fields. The result is cast to the
   * declared local type, so a view with the right id but a different class throws
   * ClassCastException instead of returning null.
   */
  @NonNull
  public static ItemConfigDeviceAddStepBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before every lookup so that, after a break, it still holds the id of the view
      // that was not found.
      id = R.id.applyButton;
      MaterialButton applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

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

      id = R.id.ignoreButton;
      MaterialButton ignoreButton = ViewBindings.findChildViewById(rootView, id);
      if (ignoreButton == null) {
        break missingId;
      }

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

      id = R.id.selectGroupDropdown;
      MaterialAutoCompleteTextView selectGroupDropdown = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupDropdown == null) {
        break missingId;
      }

      id = R.id.selectGroupInputLayout;
      TextInputLayout selectGroupInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectGroupInputLayout == null) {
        break missingId;
      }

      id = R.id.stepContentGroup;
      Group stepContentGroup = ViewBindings.findChildViewById(rootView, id);
      if (stepContentGroup == null) {
        break missingId;
      }

      id = R.id.stepContentText;
      AppCompatTextView stepContentText = ViewBindings.findChildViewById(rootView, id);
      if (stepContentText == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned non-null, which is what makes the non-null
      // field annotations hold.
      return new ItemConfigDeviceAddStepBinding((ConstraintLayout) rootView, applyButton,
          description, divider, endIcon, icon, ignoreButton, nameEditText, nameInputLayout,
          selectGroupDropdown, selectGroupInputLayout, stepContentGroup, stepContentText, title);
    }
    // getResourceName returns the full name in package:type/entry form; for example, if
    // description is absent, id stays R.id.description and the message ends in id/description
    // after the package prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
