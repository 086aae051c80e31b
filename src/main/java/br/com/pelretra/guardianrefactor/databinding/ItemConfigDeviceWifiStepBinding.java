/*
 * Wraps the views of the item_config_device_wifi_step layout in nine typed final fields beside the
 * root. inflate builds the view tree and passes its root to bind, and bind can also take a root
 * inflated elsewhere. bind finds each child by id in a fixed order and either returns a binding
 * with every field set or throws naming the first id it could not find.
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

public final class ItemConfigDeviceWifiStepBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts its argument to ConstraintLayout, so a root of another
   * type fails with a ClassCastException.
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

  /**
   * A ConstraintLayout Group; its visibility applies to each view it references in the layout.
   */
  @NonNull
  public final Group stepContentGroup;

  @NonNull
  public final AppCompatTextView stepContentText;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Private, so bind is the only way to build an instance; it stores the references without checks
   * and relies on bind having rejected nulls.
   */
  private ItemConfigDeviceWifiStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton applyButton, @NonNull AppCompatTextView description,
      @NonNull View divider, @NonNull AppCompatImageView endIcon, @NonNull AppCompatImageView icon,
      @NonNull MaterialButton ignoreButton, @NonNull Group stepContentGroup,
      @NonNull AppCompatTextView stepContentText, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.description = description;
    this.divider = divider;
    this.endIcon = endIcon;
    this.icon = icon;
    this.ignoreButton = ignoreButton;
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
   * Inflates with no parent, so parent-dependent layout attributes on the root are dropped and the
   * caller attaches the root itself.
   */
  @NonNull
  public static ItemConfigDeviceWifiStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The false flag keeps inflate returning the new root and not the parent; the root is added by
   * hand only when attachToParent is true, and then parent must be non-null because addView is
   * called on it.
   */
  @NonNull
  public static ItemConfigDeviceWifiStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_config_device_wifi_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches each id below rootView with ViewBindings.findChildViewById in field order, and casts
   * each result to the declared local type, so a matching id on a view of another class throws
   * ClassCastException.
   */
  @NonNull
  public static ItemConfigDeviceWifiStepBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that failed.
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

      // Reached only after all nine lookups succeed, so every field of the new instance is
      // non-null.
      return new ItemConfigDeviceWifiStepBinding((ConstraintLayout) rootView, applyButton,
          description, divider, endIcon, icon, ignoreButton, stepContentGroup, stepContentText,
          title);
    }
    // Builds the message from the full package:type/entry name; for example, a missing title ends
    // the message in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
