/*
 * Holds typed references to the views of the activity_add_alarm layout, so callers reach them
 * through fields instead of repeated id lookups. Both inflate overloads end in bind. bind resolves
 * every required id under the root and wraps the included toolbar in its own CustomToolbarBinding.
 * Only then does it call the private constructor, so a returned instance never has a null field.
 * If the layout's ids drift from these lookups, the failure comes at bind time as a
 * NullPointerException naming the first missing id, not later when a field is used.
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
 * Implements ViewBinding so code that only knows that interface can still reach the root through
 * getRoot. All fields are final and set once, so an instance is a fixed snapshot of one inflated
 * tree and does not track views added or removed afterwards.
 */
public final class ActivityAddAlarmBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; its LinearLayout type comes from the cast made
   * in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText accountEditText;

  @NonNull
  public final TextInputLayout accountInputLayout;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final Chip cloudChip;

  /**
   * A nested binding, not a View: the toolbar's own child views are reached through this object's
   * fields.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final LinearLayout formLayout;

  @NonNull
  public final TextInputEditText ipEditText;

  @NonNull
  public final TextInputLayout ipInputLayout;

  @NonNull
  public final TextInputEditText macEditText;

  @NonNull
  public final TextInputLayout macInputLayout;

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
  public final Chip receiverIpChip;

  @NonNull
  public final MaterialAutoCompleteTextView selectGroupDropdown;

  @NonNull
  public final TextInputLayout selectGroupInputLayout;

  /**
   * Private, so bind is the only way in; it does no null checks of its own because bind has
   * already rejected every null lookup.
   */
  private ActivityAddAlarmBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText accountEditText, @NonNull TextInputLayout accountInputLayout,
      @NonNull ChipGroup chipGroup, @NonNull Chip cloudChip,
      @NonNull CustomToolbarBinding customToolbar, @NonNull LinearLayout formLayout,
      @NonNull TextInputEditText ipEditText, @NonNull TextInputLayout ipInputLayout,
      @NonNull TextInputEditText macEditText, @NonNull TextInputLayout macInputLayout,
      @NonNull TextInputEditText nameEditText, @NonNull TextInputLayout nameInputLayout,
      @NonNull TextInputEditText passwordEditText, @NonNull TextInputLayout passwordInputLayout,
      @NonNull TextInputEditText portEditText, @NonNull TextInputLayout portInputLayout,
      @NonNull Chip receiverIpChip, @NonNull MaterialAutoCompleteTextView selectGroupDropdown,
      @NonNull TextInputLayout selectGroupInputLayout) {
    this.rootView = rootView;
    this.accountEditText = accountEditText;
    this.accountInputLayout = accountInputLayout;
    this.chipGroup = chipGroup;
    this.cloudChip = cloudChip;
    this.customToolbar = customToolbar;
    this.formLayout = formLayout;
    this.ipEditText = ipEditText;
    this.ipInputLayout = ipInputLayout;
    this.macEditText = macEditText;
    this.macInputLayout = macInputLayout;
    this.nameEditText = nameEditText;
    this.nameInputLayout = nameInputLayout;
    this.passwordEditText = passwordEditText;
    this.passwordInputLayout = passwordInputLayout;
    this.portEditText = portEditText;
    this.portInputLayout = portInputLayout;
    this.receiverIpChip = receiverIpChip;
    this.selectGroupDropdown = selectGroupDropdown;
    this.selectGroupInputLayout = selectGroupInputLayout;
  }

  /**
   * Narrows the interface's View return type to LinearLayout, so callers can use LinearLayout
   * methods without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, LayoutInflater has nothing to build LayoutParams against, so the root
   * element's layout_* attributes are not applied.
   */
  @NonNull
  public static ActivityAddAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutInflater can build matching LayoutParams. attachToRoot
    // stays false because inflate would otherwise return the parent rather than the layout's own
    // root, and the LinearLayout cast in bind needs that own root.
    View root = inflater.inflate(R.layout.activity_add_alarm, parent, false);
    // A true attachToParent requires a non-null parent, since parent.addView would otherwise throw
    // a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddAlarmBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one leaves the block
    // with its id set, which is then reported.
    int id;
    // The lookup order matches the field order. When several ids are missing, only the earliest is
    // named; for example, a missing accountEditText is reported even if cloudChip is also absent.
    missingId: {
      id = R.id.accountEditText;
      TextInputEditText accountEditText = ViewBindings.findChildViewById(rootView, id);
      if (accountEditText == null) {
        break missingId;
      }

      id = R.id.accountInputLayout;
      TextInputLayout accountInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountInputLayout == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.cloudChip;
      Chip cloudChip = ViewBindings.findChildViewById(rootView, id);
      if (cloudChip == null) {
        break missingId;
      }

      // The included toolbar is found as a plain View, and CustomToolbarBinding.bind is given just
      // that subtree to build the nested binding from.
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.formLayout;
      LinearLayout formLayout = ViewBindings.findChildViewById(rootView, id);
      if (formLayout == null) {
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

      id = R.id.macEditText;
      TextInputEditText macEditText = ViewBindings.findChildViewById(rootView, id);
      if (macEditText == null) {
        break missingId;
      }

      id = R.id.macInputLayout;
      TextInputLayout macInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (macInputLayout == null) {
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

      id = R.id.receiverIpChip;
      Chip receiverIpChip = ViewBindings.findChildViewById(rootView, id);
      if (receiverIpChip == null) {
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

      // The cast runs only after every lookup succeeds, so a root that is not a LinearLayout fails
      // here with a ClassCastException rather than a missing-id message.
      return new ActivityAddAlarmBinding((LinearLayout) rootView, accountEditText,
          accountInputLayout, chipGroup, cloudChip, binding_customToolbar, formLayout, ipEditText,
          ipInputLayout, macEditText, macInputLayout, nameEditText, nameInputLayout,
          passwordEditText, passwordInputLayout, portEditText, portInputLayout, receiverIpChip,
          selectGroupDropdown, selectGroupInputLayout);
    }
    // getResourceName returns the package:type/entry form; if cloudChip was the first missing
    // view, id holds R.id.cloudChip and the name ends in id/cloudChip.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means no caller ever receives a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
