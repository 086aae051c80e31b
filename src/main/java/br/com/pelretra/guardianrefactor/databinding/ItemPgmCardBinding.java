/*
 * Gives typed access to the item_pgm_card layout: a text view named morePgmsButton, a RecyclerView
 * named rvPgms, and a header bound through its own ItemAdditionalHeaderBinding. inflate builds the
 * tree and optionally attaches it. bind finds each child by ID in field order and hands the header
 * view to the nested binding before returning.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemPgmCardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView morePgmsButton;

  /**
   * Holds a nested binding rather than a view; the header's own children are reached through it.
   */
  @NonNull
  public final ItemAdditionalHeaderBinding pgmsHeader;

  @NonNull
  public final RecyclerView rvPgms;

  private ItemPgmCardBinding(@NonNull LinearLayout rootView, @NonNull TextView morePgmsButton,
      @NonNull ItemAdditionalHeaderBinding pgmsHeader, @NonNull RecyclerView rvPgms) {
    this.rootView = rootView;
    this.morePgmsButton = morePgmsButton;
    this.pgmsHeader = pgmsHeader;
    this.rvPgms = rvPgms;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPgmCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPgmCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_pgm_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPgmCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.morePgmsButton;
      TextView morePgmsButton = ViewBindings.findChildViewById(rootView, id);
      if (morePgmsButton == null) {
        break missingId;
      }

      id = R.id.pgmsHeader;
      // Looked up first as a plain View so that a missing header takes this method's missingId
      // path.
      View pgmsHeader = ViewBindings.findChildViewById(rootView, id);
      if (pgmsHeader == null) {
        break missingId;
      }
      // Whatever the nested bind throws propagates directly, since nothing here catches it, and
      // skips the missingId handling below.
      ItemAdditionalHeaderBinding binding_pgmsHeader = ItemAdditionalHeaderBinding.bind(pgmsHeader);

      id = R.id.rvPgms;
      RecyclerView rvPgms = ViewBindings.findChildViewById(rootView, id);
      if (rvPgms == null) {
        break missingId;
      }

      return new ItemPgmCardBinding((LinearLayout) rootView, morePgmsButton, binding_pgmsHeader,
          rvPgms);
    }
    // Reached only through a break; id then names whichever of the three top-level children was
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
