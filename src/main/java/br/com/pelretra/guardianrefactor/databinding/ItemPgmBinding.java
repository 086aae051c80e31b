/*
 * Gives typed access to the item_pgm layout: a name text and a friendly-name text, battery and
 * signal icons, and a status switch, plus the root ConstraintLayout. inflate builds the tree and
 * optionally attaches it. bind then looks up the five children by ID and fails on the first one
 * missing. pgmContainer and getRoot return the same root object.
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

import com.google.android.material.switchmaterial.SwitchMaterial;

public final class ItemPgmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView friendlyNameTextView;

  @NonNull
  public final AppCompatImageView icBattery;

  @NonNull
  public final AppCompatImageView icSignal;

  @NonNull
  public final AppCompatTextView nameTextView;

  /**
   * bind assigns the root itself here, not a child, so changes made through this field affect the
   * whole item.
   */
  @NonNull
  public final ConstraintLayout pgmContainer;

  @NonNull
  public final SwitchMaterial swPgmStatus;

  private ItemPgmBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView friendlyNameTextView, @NonNull AppCompatImageView icBattery,
      @NonNull AppCompatImageView icSignal, @NonNull AppCompatTextView nameTextView,
      @NonNull ConstraintLayout pgmContainer, @NonNull SwitchMaterial swPgmStatus) {
    this.rootView = rootView;
    this.friendlyNameTextView = friendlyNameTextView;
    this.icBattery = icBattery;
    this.icSignal = icSignal;
    this.nameTextView = nameTextView;
    this.pgmContainer = pgmContainer;
    this.swPgmStatus = swPgmStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPgmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPgmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, then adds the root only when asked; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_pgm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPgmBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups follow field order, and id is reassigned before each one, so a break leaves it
    // naming the absent child. Example: if nameTextView is missing, the three earlier lookups
    // succeed, id is R.id.nameTextView, and swPgmStatus is never looked up.
    missingId: {
      id = R.id.friendlyNameTextView;
      AppCompatTextView friendlyNameTextView = ViewBindings.findChildViewById(rootView, id);
      if (friendlyNameTextView == null) {
        break missingId;
      }

      id = R.id.icBattery;
      AppCompatImageView icBattery = ViewBindings.findChildViewById(rootView, id);
      if (icBattery == null) {
        break missingId;
      }

      id = R.id.icSignal;
      AppCompatImageView icSignal = ViewBindings.findChildViewById(rootView, id);
      if (icSignal == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      AppCompatTextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      // Needs no lookup and leaves id unchanged; if the root is not a ConstraintLayout, the cast
      // throws ClassCastException instead of reaching the missing-ID path.
      ConstraintLayout pgmContainer = (ConstraintLayout) rootView;

      id = R.id.swPgmStatus;
      SwitchMaterial swPgmStatus = ViewBindings.findChildViewById(rootView, id);
      if (swPgmStatus == null) {
        break missingId;
      }

      return new ItemPgmBinding((ConstraintLayout) rootView, friendlyNameTextView, icBattery,
          icSignal, nameTextView, pgmContainer, swPgmStatus);
    }
    // Reached only through a break; the resource name of the stored ID forms the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
