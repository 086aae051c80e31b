/*
 * Binds the views of the activity_sector_details layout to typed fields, so callers reach them
 * without repeated lookups. Both inflate overloads build the view tree from the layout resource
 * and hand its root to bind. bind looks up sixteen children by id, wraps the two included
 * sub-layouts in their own binding objects, and only then calls the private constructor. A missing
 * child ends binding with a NullPointerException naming its id, so a returned instance never holds
 * a null field.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.LoadingProgressBar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Instances come only from bind, because the constructor is private, and no reference changes
 * after construction.
 */
public final class ActivitySectorDetailsBinding implements ViewBinding {
  /**
   * Kept private and read through getRoot; bind casts the root to LinearLayout, so a layout whose
   * root has another type fails there with ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView associationDescription;

  @NonNull
  public final MaterialButton associationRuleButton;

  @NonNull
  public final ConstraintLayout associationRuleDetailsLayout;

  @NonNull
  public final TextView associationTitleLabel;

  @NonNull
  public final TextView bypassSectorDescription;

  @NonNull
  public final TextView bypassSectorLabel;

  @NonNull
  public final SwitchMaterial bypassSwitch;

  @NonNull
  public final ImageView channelThumbnail;

  /**
   * Holds a nested binding for an included sub-layout, not the view itself; the toolbar's children
   * are reached through that object's own fields.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final LoadingProgressBar loadingProgressBar;

  /**
   * Also a nested binding, built by DialogBottomButtonsBinding.bind from the view found under
   * R.id.ruleActionButtons.
   */
  @NonNull
  public final DialogBottomButtonsBinding ruleActionButtons;

  @NonNull
  public final TextInputEditText sectorFriendlyNameEditText;

  @NonNull
  public final TextInputLayout sectorFriendlyNameLayout;

  @NonNull
  public final TextInputEditText sectorNameEditText;

  @NonNull
  public final TextInputLayout sectorNameLayout;

  @NonNull
  public final ImageView updateSnapshotButton;

  /**
   * Does no checking of its own: bind has verified every view before calling it, so each reference
   * is stored exactly as passed.
   */
  private ActivitySectorDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull TextView associationDescription, @NonNull MaterialButton associationRuleButton,
      @NonNull ConstraintLayout associationRuleDetailsLayout,
      @NonNull TextView associationTitleLabel, @NonNull TextView bypassSectorDescription,
      @NonNull TextView bypassSectorLabel, @NonNull SwitchMaterial bypassSwitch,
      @NonNull ImageView channelThumbnail, @NonNull CustomToolbarBinding customToolbar,
      @NonNull LoadingProgressBar loadingProgressBar,
      @NonNull DialogBottomButtonsBinding ruleActionButtons,
      @NonNull TextInputEditText sectorFriendlyNameEditText,
      @NonNull TextInputLayout sectorFriendlyNameLayout,
      @NonNull TextInputEditText sectorNameEditText, @NonNull TextInputLayout sectorNameLayout,
      @NonNull ImageView updateSnapshotButton) {
    this.rootView = rootView;
    this.associationDescription = associationDescription;
    this.associationRuleButton = associationRuleButton;
    this.associationRuleDetailsLayout = associationRuleDetailsLayout;
    this.associationTitleLabel = associationTitleLabel;
    this.bypassSectorDescription = bypassSectorDescription;
    this.bypassSectorLabel = bypassSectorLabel;
    this.bypassSwitch = bypassSwitch;
    this.channelThumbnail = channelThumbnail;
    this.customToolbar = customToolbar;
    this.loadingProgressBar = loadingProgressBar;
    this.ruleActionButtons = ruleActionButtons;
    this.sectorFriendlyNameEditText = sectorFriendlyNameEditText;
    this.sectorFriendlyNameLayout = sectorFriendlyNameLayout;
    this.sectorNameEditText = sectorNameEditText;
    this.sectorNameLayout = sectorNameLayout;
    this.updateSnapshotButton = updateSnapshotButton;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers get the layout root without
   * a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Form for a standalone tree: with no parent, the root gets no parent-derived layout parameters
   * and is attached to nothing.
   */
  @NonNull
  public static ActivitySectorDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent supplies the layout parameters for the root even when attachToParent is
   * false.
   */
  @NonNull
  public static ActivitySectorDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, because LayoutInflater returns the parent rather than the
    // inflated root when it attaches; attaching by hand afterwards keeps the value passed to bind
    // the layout's own root.
    View root = inflater.inflate(R.layout.activity_sector_details, parent, false);
    // With no index, addView appends the root after the parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Takes a root already inflated from this layout and returns a binding only if every required
   * child is found under it.
   */
  @NonNull
  public static ActivitySectorDetailsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // Each step sets id before looking the view up and breaks out on null. The lookups follow the
    // alphabetical order of the id names, so when several views are absent only the first in that
    // order is reported.
    missingId: {
      id = R.id.associationDescription;
      // findChildViewById returns null when no descendant has the id; its result is cast to the
      // declared type, so a view of an incompatible class under this id fails with
      // ClassCastException instead.
      TextView associationDescription = ViewBindings.findChildViewById(rootView, id);
      if (associationDescription == null) {
        break missingId;
      }

      id = R.id.associationRuleButton;
      MaterialButton associationRuleButton = ViewBindings.findChildViewById(rootView, id);
      if (associationRuleButton == null) {
        break missingId;
      }

      id = R.id.associationRuleDetailsLayout;
      ConstraintLayout associationRuleDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (associationRuleDetailsLayout == null) {
        break missingId;
      }

      id = R.id.associationTitleLabel;
      TextView associationTitleLabel = ViewBindings.findChildViewById(rootView, id);
      if (associationTitleLabel == null) {
        break missingId;
      }

      id = R.id.bypassSectorDescription;
      TextView bypassSectorDescription = ViewBindings.findChildViewById(rootView, id);
      if (bypassSectorDescription == null) {
        break missingId;
      }

      id = R.id.bypassSectorLabel;
      TextView bypassSectorLabel = ViewBindings.findChildViewById(rootView, id);
      if (bypassSectorLabel == null) {
        break missingId;
      }

      id = R.id.bypassSwitch;
      SwitchMaterial bypassSwitch = ViewBindings.findChildViewById(rootView, id);
      if (bypassSwitch == null) {
        break missingId;
      }

      id = R.id.channelThumbnail;
      ImageView channelThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (channelThumbnail == null) {
        break missingId;
      }

      id = R.id.customToolbar;
      // The null check covers only the root of the included layout; its children are checked by
      // CustomToolbarBinding.bind in the next step.
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.loadingProgressBar;
      LoadingProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.ruleActionButtons;
      View ruleActionButtons = ViewBindings.findChildViewById(rootView, id);
      if (ruleActionButtons == null) {
        break missingId;
      }
      DialogBottomButtonsBinding binding_ruleActionButtons = DialogBottomButtonsBinding.bind(ruleActionButtons);

      id = R.id.sectorFriendlyNameEditText;
      TextInputEditText sectorFriendlyNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (sectorFriendlyNameEditText == null) {
        break missingId;
      }

      id = R.id.sectorFriendlyNameLayout;
      TextInputLayout sectorFriendlyNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectorFriendlyNameLayout == null) {
        break missingId;
      }

      id = R.id.sectorNameEditText;
      TextInputEditText sectorNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (sectorNameEditText == null) {
        break missingId;
      }

      id = R.id.sectorNameLayout;
      TextInputLayout sectorNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (sectorNameLayout == null) {
        break missingId;
      }

      id = R.id.updateSnapshotButton;
      ImageView updateSnapshotButton = ViewBindings.findChildViewById(rootView, id);
      if (updateSnapshotButton == null) {
        break missingId;
      }

      // Reached only when no break fired; the LinearLayout cast is the only check on the root's
      // own type.
      return new ActivitySectorDetailsBinding((LinearLayout) rootView, associationDescription,
          associationRuleButton, associationRuleDetailsLayout, associationTitleLabel,
          bypassSectorDescription, bypassSectorLabel, bypassSwitch, channelThumbnail,
          binding_customToolbar, loadingProgressBar, binding_ruleActionButtons,
          sectorFriendlyNameEditText, sectorFriendlyNameLayout, sectorNameEditText,
          sectorNameLayout, updateSnapshotButton);
    }
    // getResourceName turns the numeric id into package:type/entry text; a missing
    // sectorNameEditText, for example, gives a name ending in id/sectorNameEditText. The local
    // String can share the label's name because Java keeps labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is unchecked and surfaces from bind or from either inflate overload, so no
    // binding with a null field ever reaches a caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
