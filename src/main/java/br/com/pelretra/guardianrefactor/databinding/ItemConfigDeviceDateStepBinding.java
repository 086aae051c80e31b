/*
 * Wraps the views of the item_config_device_date_step layout in eighteen typed final fields so
 * callers can reach every child without new lookups. inflate builds the view tree and passes its
 * root to bind, and bind may also be called directly on a root inflated elsewhere. bind resolves
 * each id in turn and either returns a fully populated binding or throws naming the first id it
 * could not find, so no instance ever holds a null field. Three nested ConstraintLayout containers
 * are held next to their own children, and every one of those children is searched from the outer
 * root.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ItemConfigDeviceDateStepBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the view it receives to
   * ConstraintLayout, so a root of another type fails with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton applyButton;

  @NonNull
  public final AppCompatTextView dateTimeDescription;

  /**
   * An inner container found by id like any other child; its text views are still searched from
   * the outer root, not from this layout.
   */
  @NonNull
  public final ConstraintLayout dateTimeLayout;

  @NonNull
  public final AppCompatTextView dateTimeTittle;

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
   * An inner container; ntpTittle and switchNtpStatus are looked up from the outer root, so they
   * must keep ids that stay unique across the whole layout.
   */
  @NonNull
  public final ConstraintLayout ntpLayout;

  /**
   * Typed as a plain TextView where the sibling texts use AppCompatTextView, so only TextView
   * methods are available through this field.
   */
  @NonNull
  public final TextView ntpTittle;

  /**
   * A ConstraintLayout Group; changing its visibility applies to every view it references in the
   * layout.
   */
  @NonNull
  public final Group stepContentGroup;

  @NonNull
  public final AppCompatTextView stepContentText;

  /**
   * A SwitchMaterial, so its checked state is read and set through the usual compound button
   * methods.
   */
  @NonNull
  public final SwitchMaterial switchNtpStatus;

  @NonNull
  public final AppCompatTextView timeZoneDescription;

  /**
   * The third inner container, matched by id as the others are; its title and description are
   * searched from the outer root.
   */
  @NonNull
  public final ConstraintLayout timeZoneLayout;

  @NonNull
  public final AppCompatTextView timeZoneTittle;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Private, so bind is the only way to build an instance; it stores each reference unchanged and
   * relies on bind having rejected nulls.
   */
  private ItemConfigDeviceDateStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton applyButton, @NonNull AppCompatTextView dateTimeDescription,
      @NonNull ConstraintLayout dateTimeLayout, @NonNull AppCompatTextView dateTimeTittle,
      @NonNull AppCompatTextView description, @NonNull View divider,
      @NonNull AppCompatImageView endIcon, @NonNull AppCompatImageView icon,
      @NonNull MaterialButton ignoreButton, @NonNull ConstraintLayout ntpLayout,
      @NonNull TextView ntpTittle, @NonNull Group stepContentGroup,
      @NonNull AppCompatTextView stepContentText, @NonNull SwitchMaterial switchNtpStatus,
      @NonNull AppCompatTextView timeZoneDescription, @NonNull ConstraintLayout timeZoneLayout,
      @NonNull AppCompatTextView timeZoneTittle, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.applyButton = applyButton;
    this.dateTimeDescription = dateTimeDescription;
    this.dateTimeLayout = dateTimeLayout;
    this.dateTimeTittle = dateTimeTittle;
    this.description = description;
    this.divider = divider;
    this.endIcon = endIcon;
    this.icon = icon;
    this.ignoreButton = ignoreButton;
    this.ntpLayout = ntpLayout;
    this.ntpTittle = ntpTittle;
    this.stepContentGroup = stepContentGroup;
    this.stepContentText = stepContentText;
    this.switchNtpStatus = switchNtpStatus;
    this.timeZoneDescription = timeZoneDescription;
    this.timeZoneLayout = timeZoneLayout;
    this.timeZoneTittle = timeZoneTittle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so layout attributes on the root that need a parent's layout params
   * are dropped; the caller attaches the root itself.
   */
  @NonNull
  public static ItemConfigDeviceDateStepBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The false flag makes inflate return the new root and not the parent, while passing parent
   * still builds layout params for it. The root is added by hand only when attachToParent is true,
   * which needs a non-null parent because addView is called on it.
   */
  @NonNull
  public static ItemConfigDeviceDateStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_config_device_date_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves all eighteen ids in field order through ViewBindings.findChildViewById, which
   * searches below rootView. Each result is cast to the declared local type, so a matching id on a
   * view of another class throws ClassCastException instead of yielding null.
   */
  @NonNull
  public static ItemConfigDeviceDateStepBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup so that, after a break, it still names the view that was not
      // found.
      id = R.id.applyButton;
      MaterialButton applyButton = ViewBindings.findChildViewById(rootView, id);
      if (applyButton == null) {
        break missingId;
      }

      id = R.id.dateTimeDescription;
      AppCompatTextView dateTimeDescription = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeDescription == null) {
        break missingId;
      }

      id = R.id.dateTimeLayout;
      ConstraintLayout dateTimeLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeLayout == null) {
        break missingId;
      }

      // The lookup uses the id exactly as spelled, so a layout whose id is spelled differently
      // ends up in the throw below.
      id = R.id.dateTimeTittle;
      AppCompatTextView dateTimeTittle = ViewBindings.findChildViewById(rootView, id);
      if (dateTimeTittle == null) {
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

      id = R.id.ntpLayout;
      ConstraintLayout ntpLayout = ViewBindings.findChildViewById(rootView, id);
      if (ntpLayout == null) {
        break missingId;
      }

      id = R.id.ntpTittle;
      TextView ntpTittle = ViewBindings.findChildViewById(rootView, id);
      if (ntpTittle == null) {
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

      id = R.id.switchNtpStatus;
      SwitchMaterial switchNtpStatus = ViewBindings.findChildViewById(rootView, id);
      if (switchNtpStatus == null) {
        break missingId;
      }

      id = R.id.timeZoneDescription;
      AppCompatTextView timeZoneDescription = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneDescription == null) {
        break missingId;
      }

      id = R.id.timeZoneLayout;
      ConstraintLayout timeZoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneLayout == null) {
        break missingId;
      }

      id = R.id.timeZoneTittle;
      AppCompatTextView timeZoneTittle = ViewBindings.findChildViewById(rootView, id);
      if (timeZoneTittle == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null, which is what makes the non-null field
      // annotations hold.
      return new ItemConfigDeviceDateStepBinding((ConstraintLayout) rootView, applyButton,
          dateTimeDescription, dateTimeLayout, dateTimeTittle, description, divider, endIcon, icon,
          ignoreButton, ntpLayout, ntpTittle, stepContentGroup, stepContentText, switchNtpStatus,
          timeZoneDescription, timeZoneLayout, timeZoneTittle, title);
    }
    // getResourceName returns the package:type/entry form; for example, if ntpLayout is absent, id
    // stays R.id.ntpLayout and the message ends in id/ntpLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
