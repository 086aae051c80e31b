/*
 * Binds the item_select_channels_card layout, whose ConstraintLayout root also serves as the card
 * header. It holds a divider line, a RecyclerView of channels, a show button and a title. Both
 * inflate overloads call bind. bind casts the root, then searches four children in order and
 * throws on the first missing one, so a returned binding never has a null field.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemSelectChannelsCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the root view itself. bind takes it from a cast of rootView rather than from a
   * lookup.
   */
  @NonNull
  public final ConstraintLayout addChannelCardHeader;

  /**
   * Typed as plain View, so any widget with the bottomLine id satisfies the lookup.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final RecyclerView channelsList;

  @NonNull
  public final ImageButton showButton;

  @NonNull
  public final TextView titleText;

  private ItemSelectChannelsCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout addChannelCardHeader, @NonNull View bottomLine,
      @NonNull RecyclerView channelsList, @NonNull ImageButton showButton,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.addChannelCardHeader = addChannelCardHeader;
    this.bottomLine = bottomLine;
    this.channelsList = channelsList;
    this.showButton = showButton;
    this.titleText = titleText;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectChannelsCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectChannelsCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind receives the item root instead of parent.
    // attachToParent set to true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_select_channels_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectChannelsCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Runs before any id is assigned. A non-ConstraintLayout root fails here with
      // ClassCastException, never reaching the missing-id path.
      ConstraintLayout addChannelCardHeader = (ConstraintLayout) rootView;

      // Lookups proceed bottomLine, channelsList, showButton, titleText. The first that returns
      // null is reported, and later ones are not checked.
      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.channelsList;
      RecyclerView channelsList = ViewBindings.findChildViewById(rootView, id);
      if (channelsList == null) {
        break missingId;
      }

      id = R.id.showButton;
      ImageButton showButton = ViewBindings.findChildViewById(rootView, id);
      if (showButton == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // addChannelCardHeader and rootView are the same view, passed in both positions.
      return new ItemSelectChannelsCardBinding((ConstraintLayout) rootView, addChannelCardHeader,
          bottomLine, channelsList, showButton, titleText);
    }
    // Builds the exception text from the resource name of the id left by the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
