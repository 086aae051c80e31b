/*
 * Binds the item_sector_radio layout, a ConstraintLayout holding a radio button and a sector title
 * text view. inflate produces the view and hands it to bind. bind confirms both children exist
 * before constructing the binding and otherwise throws a NullPointerException naming the absent
 * one.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemSectorRadioBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton radioButton;

  @NonNull
  public final TextView sectorTitle;

  private ItemSectorRadioBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton radioButton, @NonNull TextView sectorTitle) {
    this.rootView = rootView;
    this.radioButton = radioButton;
    this.sectorTitle = sectorTitle;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectorRadioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectorRadioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot makes inflate return the item root rather than parent.
    // Attachment is then done manually, which fails if attachToParent is true but parent is null.
    View root = inflater.inflate(R.layout.item_sector_radio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectorRadioBinding bind(@NonNull View rootView) {
    // id is set before each lookup. It stays at R.id.radioButton if the radio button is missing,
    // or R.id.sectorTitle if only the title is.
    int id;
    missingId: {
      id = R.id.radioButton;
      RadioButton radioButton = ViewBindings.findChildViewById(rootView, id);
      if (radioButton == null) {
        break missingId;
      }

      id = R.id.sectorTitle;
      TextView sectorTitle = ViewBindings.findChildViewById(rootView, id);
      if (sectorTitle == null) {
        break missingId;
      }

      // Casting here means a root that is not a ConstraintLayout raises ClassCastException, and
      // only after both lookups succeed.
      return new ItemSectorRadioBinding((ConstraintLayout) rootView, radioButton, sectorTitle);
    }
    // The missing view's resource name is appended to a fixed prefix for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
