/*
 * Binds the item_eletricfier_card layout, whose LinearLayout root holds four included layouts.
 * Each included layout is exposed as its own binding object, not as a raw view. bind finds the
 * root of each include by id and passes it to that include's binding class. It does this one
 * include at a time, in a fixed order, and throws on the first include id that is absent. The
 * resulting holder lets callers reach the header, content, pgm and sectors views through the
 * nested bindings.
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

public final class ItemEletricfierCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as another binding class, so the header's inner views are reached through this object.
   * This applies equally to deviceContent, pgmsCard and sectorsButton.
   */
  @NonNull
  public final ItemCardHeaderBinding cardHeader;

  @NonNull
  public final ItemEletricfierContentBinding deviceContent;

  @NonNull
  public final ItemPgmCardBinding pgmsCard;

  @NonNull
  public final ItemSectorsButtonBinding sectorsButton;

  private ItemEletricfierCardBinding(@NonNull LinearLayout rootView,
      @NonNull ItemCardHeaderBinding cardHeader,
      @NonNull ItemEletricfierContentBinding deviceContent, @NonNull ItemPgmCardBinding pgmsCard,
      @NonNull ItemSectorsButtonBinding sectorsButton) {
    this.rootView = rootView;
    this.cardHeader = cardHeader;
    this.deviceContent = deviceContent;
    this.pgmsCard = pgmsCard;
    this.sectorsButton = sectorsButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemEletricfierCardBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the LinearLayout root no container layout params and leaves it
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEletricfierCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view. When attachToParent is true, addView below attaches it
    // and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_eletricfier_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEletricfierCardBinding bind(@NonNull View rootView) {
    // Each included layout is looked up and bound in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.cardHeader;
      View cardHeader = ViewBindings.findChildViewById(rootView, id);
      if (cardHeader == null) {
        break missingId;
      }
      // The nested bind runs right after the lookup, before the next id is searched. If it throws,
      // deviceContent, pgmsCard and sectorsButton are never checked.
      ItemCardHeaderBinding binding_cardHeader = ItemCardHeaderBinding.bind(cardHeader);

      id = R.id.deviceContent;
      View deviceContent = ViewBindings.findChildViewById(rootView, id);
      if (deviceContent == null) {
        break missingId;
      }
      ItemEletricfierContentBinding binding_deviceContent = ItemEletricfierContentBinding.bind(deviceContent);

      id = R.id.pgmsCard;
      View pgmsCard = ViewBindings.findChildViewById(rootView, id);
      if (pgmsCard == null) {
        break missingId;
      }
      ItemPgmCardBinding binding_pgmsCard = ItemPgmCardBinding.bind(pgmsCard);

      id = R.id.sectorsButton;
      View sectorsButton = ViewBindings.findChildViewById(rootView, id);
      if (sectorsButton == null) {
        break missingId;
      }
      ItemSectorsButtonBinding binding_sectorsButton = ItemSectorsButtonBinding.bind(sectorsButton);

      // The root is cast to LinearLayout, so a root of any other type throws ClassCastException
      // here, after all four nested binds have run.
      return new ItemEletricfierCardBinding((LinearLayout) rootView, binding_cardHeader,
          binding_deviceContent, binding_pgmsCard, binding_sectorsButton);
    }
    // Only the four include ids are assigned to id, so this message can only name an include root,
    // such as pgmsCard when the header and content includes were found but it was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
