/*
 * Holds typed references into the item_no_channels layout. inflate creates the view tree, attaches
 * it to a parent only when asked, and passes the root to bind. bind finds the attention icon and
 * the warning text by ID and pairs them with the root ConstraintLayout. noChannelsLayout and
 * getRoot return the same root view.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemNoChannelsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icAttention;

  @NonNull
  public final ConstraintLayout noChannelsLayout;

  @NonNull
  public final TextView warningText;

  private ItemNoChannelsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icAttention,
      @NonNull ConstraintLayout noChannelsLayout, @NonNull TextView warningText) {
    this.rootView = rootView;
    this.icAttention = icAttention;
    this.noChannelsLayout = noChannelsLayout;
    this.warningText = warningText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNoChannelsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNoChannelsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent still supplies layout params here, even though attaching is left to the
    // addView call below.
    View root = inflater.inflate(R.layout.item_no_channels, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNoChannelsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first missing view. id is set before each lookup,
    // so after a break it names the absent view. If icAttention is found but warningText is not,
    // id equals R.id.warningText when the message is built.
    missingId: {
      id = R.id.icAttention;
      ImageView icAttention = ViewBindings.findChildViewById(rootView, id);
      if (icAttention == null) {
        break missingId;
      }

      ConstraintLayout noChannelsLayout = (ConstraintLayout) rootView;

      id = R.id.warningText;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      return new ItemNoChannelsBinding((ConstraintLayout) rootView, icAttention, noChannelsLayout,
          warningText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
