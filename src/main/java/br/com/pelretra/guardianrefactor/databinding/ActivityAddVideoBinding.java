/*
 * Holds typed references to the views of the activity_add_video layout: text fields with their
 * input layouts, several chips, a group dropdown, and an included toolbar. Both inflate overloads
 * end in bind. bind resolves each id under the root in a fixed sequence, wraps the toolbar in a
 * CustomToolbarBinding, and builds the instance only when nothing is missing. Otherwise it throws
 * a NullPointerException naming the first absent id, so a layout that lost a view fails as soon as
 * it is bound, not at the first use of the field.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Implements ViewBinding, and every field is final and assigned once, so one instance describes
 * exactly one inflated tree.
 */
public final class ActivityAddVideoBinding implements ViewBinding {
  /**
   * Private; callers get it through getRoot, typed as LinearLayout because bind casts the root to
   * that class.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final LinearLayout chipsLayout;

  @NonNull
  public final Chip cloudChip;

  /**
   * A nested binding, not a View, so the toolbar's inner views are reached through this object's
   * own fields.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final Chip domainChip;

  @NonNull
  public final TextInputEditText domainEditText;

  @NonNull
  public final TextInputLayout domainInputLayout;

  @NonNull
  public final LinearLayout formLayout;

  @NonNull
  public final Chip ipAddressChip;

  @NonNull
  public final TextInputEditText ipEditText;

  @NonNull
  public final TextInputLayout ipInputLayout;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final TextInputLayout nameInputLayout;

  @NonNull
  public final TextInputEditText passwordEditText;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextInputEditText portEditText;

  @NonNull
  public final TextInputLayout portInputLayout;

  @NonNull
  public final MaterialAutoCompleteTextView selectGroupDropdown;

  @NonNull
  public final TextInputLayout selectGroupInputLayout;

  @NonNull
  public final TextInputEditText serialEditText;

  @NonNull
  public final TextInputLayout serialInputLayout;

  @NonNull
  public final TextInputEditText userEditText;

  @NonNull
  public final TextInputLayout userInputLayout;

  /**
   * Private and unchecked: bind is the only caller and passes nothing null, since each lookup is
   * tested before this point.
   */
  private ActivityAddVideoBinding(@NonNull LinearLayout rootView, @NonNull ChipGroup chipGroup,
      @NonNull LinearLayout chipsLayout, @NonNull Chip cloudChip,
      @NonNull CustomToolbarBinding customToolbar, @NonNull Chip domainChip,
      @NonNull TextInputEditText domainEditText, @NonNull TextInputLayout domainInputLayout,
      @NonNull LinearLayout formLayout, @NonNull Chip ipAddressChip,
      @NonNull TextInputEditText ipEditText, @NonNull TextInputLayout ipInputLayout,
      @NonNull TextInputEditText nameEditText, @NonNull TextInputLayout nameInputLayout,
      @NonNull TextInputEditText passwordEditText, @NonNull TextInputLayout passwordInputLayout,
      @NonNull TextInputEditText portEditText, @NonNull TextInputLayout portInputLayout,
      @NonNull MaterialAutoCompleteTextView selectGroupDropdown,
      @NonNull TextInputLayout selectGroupInputLayout, @NonNull TextInputEditText serialEditText,
      @NonNull TextInputLayout serialInputLayout, @NonNull TextInputEditText userEditText,
      @NonNull TextInputLayout userInputLayout) {
    this.rootView = rootView;
    this.chipGroup = chipGroup;
    this.chipsLayout = chipsLayout;
    this.cloudChip = cloudChip;
    this.customToolbar = customToolbar;
    this.domainChip = domainChip;
    this.domainEditText = domainEditText;
    this.domainInputLayout = domainInputLayout;
    this.formLayout = formLayout;
    this.ipAddressChip = ipAddressChip;
    this.ipEditText = ipEditText;
    this.ipInputLayout = ipInputLayout;
    this.nameEditText = nameEditText;
    this.nameInputLayout = nameInputLayout;
    this.passwordEditText = passwordEditText;
    this.passwordInputLayout = passwordInputLayout;
    this.portEditText = portEditText;
    this.portInputLayout = portInputLayout;
    this.selectGroupDropdown = selectGroupDropdown;
    this.selectGroupInputLayout = selectGroupInputLayout;
    this.serialEditText = serialEditText;
    this.serialInputLayout = serialInputLayout;
    this.userEditText = userEditText;
    this.userInputLayout = userInputLayout;
  }

  /**
   * The covariant LinearLayout return spares callers a cast from the interface's View type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent and without attaching; LayoutInflater then has no parent to turn the
   * root's layout_* attributes into LayoutParams.
   */
  @NonNull
  public static ActivityAddVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets LayoutInflater build matching LayoutParams. Keeping attachToRoot
    // false makes the call return the layout's own root instead of the parent, which bind's
    // LinearLayout cast depends on.
    View root = inflater.inflate(R.layout.activity_add_video, parent, false);
    // Attaching is done here by hand; when attachToParent is true the parent must not be null, or
    // addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddVideoBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id set, which is then reported.
    int id;
    // The sequence follows the field order, from chipGroup through userInputLayout. If both
    // domainChip and userEditText are absent, id still holds R.id.domainChip at the break, so only
    // domainChip is named.
    missingId: {
      id = R.id.chipGroup;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.chipsLayout;
      LinearLayout chipsLayout = ViewBindings.findChildViewById(rootView, id);
      if (chipsLayout == null) {
        break missingId;
      }

      id = R.id.cloudChip;
      Chip cloudChip = ViewBindings.findChildViewById(rootView, id);
      if (cloudChip == null) {
        break missingId;
      }

      // The include is found as a plain View. Only after that does CustomToolbarBinding.bind turn
      // that subtree into the nested binding, so a missing include is reported by id here, before
      // the nested bind runs.
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.domainChip;
      Chip domainChip = ViewBindings.findChildViewById(rootView, id);
      if (domainChip == null) {
        break missingId;
      }

      id = R.id.domainEditText;
      TextInputEditText domainEditText = ViewBindings.findChildViewById(rootView, id);
      if (domainEditText == null) {
        break missingId;
      }

      id = R.id.domainInputLayout;
      TextInputLayout domainInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (domainInputLayout == null) {
        break missingId;
      }

      id = R.id.formLayout;
      LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
        break missingId;
      }

      id = R.id.ipAddressChip;
      Chip ipAddressChip = ViewBindings.findChildViewById(rootView, id);
      if (ipAddressChip == null) {
        break missingId;
      }

      id = R.id.ipEditText;
      TextInputEditText ipEditText = ViewBindings.findChildViewById(rootView, id);
      if (ipEditText == null) {
        break missingId;
      }

      id = R.id.ipInputLayout;
      TextInputLayout ipInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (ipInputLayout == null) {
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

      id = R.id.passwordEditText;
      TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.portEditText;
      TextInputEditText portEditText = ViewBindings.findChildViewById(rootView, id);
      if (portEditText == null) {
        break missingId;
      }

      id = R.id.portInputLayout;
      TextInputLayout portInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (portInputLayout == null) {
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

      id = R.id.serialEditText;
      TextInputEditText serialEditText = ViewBindings.findChildViewById(rootView, id);
      if (serialEditText == null) {
        break missingId;
      }

      id = R.id.serialInputLayout;
      TextInputLayout serialInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (serialInputLayout == null) {
        break missingId;
      }

      id = R.id.userEditText;
      TextInputEditText userEditText = ViewBindings.findChildViewById(rootView, id);
      if (userEditText == null) {
        break missingId;
      }

      id = R.id.userInputLayout;
      TextInputLayout userInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (userInputLayout == null) {
        break missingId;
      }

      // The return is reached only when no break fired; the cast then requires the root to be a
      // LinearLayout, or a ClassCastException is thrown instead of the missing-id message.
      return new ActivityAddVideoBinding((LinearLayout) rootView, chipGroup, chipsLayout, cloudChip,
          binding_customToolbar, domainChip, domainEditText, domainInputLayout, formLayout,
          ipAddressChip, ipEditText, ipInputLayout, nameEditText, nameInputLayout, passwordEditText,
          passwordInputLayout, portEditText, portInputLayout, selectGroupDropdown,
          selectGroupInputLayout, serialEditText, serialInputLayout, userEditText, userInputLayout);
    }
    // getResourceName gives the package:type/entry form, so a missing serialEditText produces a
    // message ending in id/serialEditText.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, so no caller can hold a binding whose fields are partly
    // unset.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
