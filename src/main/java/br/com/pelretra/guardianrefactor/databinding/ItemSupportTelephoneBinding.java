/*
 * Binds the item_support_telephone layout, a ConstraintLayout root with four text views, to typed
 * fields. inflate builds the view tree and passes it to bind, which casts the root into
 * itemTelephone and then requires each text view, throwing with the resource name of the first one
 * absent.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemSupportTelephoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The same object as rootView; bind fills both from the root view.
   */
  @NonNull
  public final ConstraintLayout itemTelephone;

  @NonNull
  public final TextView textAssitance;

  @NonNull
  public final TextView textPhoneNumber;

  @NonNull
  public final TextView textRegion;

  @NonNull
  public final TextView textStateAcronym;

  /**
   * Private so that only bind, after its checks, can build an instance.
   */
  private ItemSupportTelephoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemTelephone, @NonNull TextView textAssitance,
      @NonNull TextView textPhoneNumber, @NonNull TextView textRegion,
      @NonNull TextView textStateAcronym) {
    this.rootView = rootView;
    this.itemTelephone = itemTelephone;
    this.textAssitance = textAssitance;
    this.textPhoneNumber = textPhoneNumber;
    this.textRegion = textRegion;
    this.textStateAcronym = textStateAcronym;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSupportTelephoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSupportTelephoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the item's own root; the add to parent happens
    // separately just below.
    View root = inflater.inflate(R.layout.item_support_telephone, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSupportTelephoneBinding bind(@NonNull View rootView) {
    // Looks up each child view; a missing one breaks out to report its ID.
    int id;
    missingId: {
      // The cast comes before any lookup, so a root of another type fails with ClassCastException
      // instead of the missing-view message.
      ConstraintLayout itemTelephone = (ConstraintLayout) rootView;

      // id is set first so that a break here leads the code below to report textAssitance by name.
      id = R.id.textAssitance;
      TextView textAssitance = ViewBindings.findChildViewById(rootView, id);
      if (textAssitance == null) {
        break missingId;
      }

      id = R.id.textPhoneNumber;
      TextView textPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (textPhoneNumber == null) {
        break missingId;
      }

      id = R.id.textRegion;
      TextView textRegion = ViewBindings.findChildViewById(rootView, id);
      if (textRegion == null) {
        break missingId;
      }

      id = R.id.textStateAcronym;
      TextView textStateAcronym = ViewBindings.findChildViewById(rootView, id);
      if (textStateAcronym == null) {
        break missingId;
      }

      // Reached only when all four text views were found.
      return new ItemSupportTelephoneBinding((ConstraintLayout) rootView, itemTelephone,
          textAssitance, textPhoneNumber, textRegion, textStateAcronym);
    }
    // Reached only through a break; the resource name, in package:type/entry form, identifies the
    // first missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
