/*
 * Gives typed access to the local event item: a card holding a player view, event texts and two
 * icons. inflate creates the tree from the local event layout and passes its root to bind, which
 * finds the eight child views by id in a fixed order. All eight must be present. The first absent
 * one stops the lookups and is named in the exception; otherwise the binding is built with the
 * root cast to ConstraintLayout. The fields are final, so the binding returns the same views for
 * its whole lifetime.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView;

import com.google.android.material.card.MaterialCardView;

public final class ItemLocalEventBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView cardViewLayout;

  /**
   * Typed as PlayerVideoView, so the view with this id in the layout must be that class or a
   * subclass; any other class makes bind throw ClassCastException at the assignment.
   */
  @NonNull
  public final PlayerVideoView channelView;

  @NonNull
  public final ConstraintLayout constraintLayoutCardView;

  @NonNull
  public final TextView eventDeviceName;

  @NonNull
  public final TextView eventHour;

  @NonNull
  public final AppCompatTextView eventTitle;

  @NonNull
  public final AppCompatImageView eventTypeIcon;

  @NonNull
  public final AppCompatImageView sensorPictureIcon;

  /**
   * Private: instances come only from bind, after every child was found.
   */
  private ItemLocalEventBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView cardViewLayout, @NonNull PlayerVideoView channelView,
      @NonNull ConstraintLayout constraintLayoutCardView, @NonNull TextView eventDeviceName,
      @NonNull TextView eventHour, @NonNull AppCompatTextView eventTitle,
      @NonNull AppCompatImageView eventTypeIcon, @NonNull AppCompatImageView sensorPictureIcon) {
    this.rootView = rootView;
    this.cardViewLayout = cardViewLayout;
    this.channelView = channelView;
    this.constraintLayoutCardView = constraintLayoutCardView;
    this.eventDeviceName = eventDeviceName;
    this.eventHour = eventHour;
    this.eventTitle = eventTitle;
    this.eventTypeIcon = eventTypeIcon;
    this.sensorPictureIcon = sensorPictureIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLocalEventBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLocalEventBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; with a non-null parent it still uses that parent to
    // create layout params for the root.
    View root = inflater.inflate(R.layout.item_local_event, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLocalEventBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // The labeled block lets every failed lookup share the single throw after it; id is assigned
    // before each search so it names the view that broke out.
    missingId: {
      id = R.id.cardViewLayout;
      MaterialCardView cardViewLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardViewLayout == null) {
        break missingId;
      }

      id = R.id.channelView;
      // The player view is looked up like any other child; if the layout lacks channelView, bind
      // fails before looking at the remaining six ids.
      PlayerVideoView channelView = ViewBindings.findChildViewById(rootView, id);
      if (channelView == null) {
        break missingId;
      }

      id = R.id.constraintLayoutCardView;
      ConstraintLayout constraintLayoutCardView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutCardView == null) {
        break missingId;
      }

      id = R.id.eventDeviceName;
      TextView eventDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (eventDeviceName == null) {
        break missingId;
      }

      id = R.id.eventHour;
      TextView eventHour = ViewBindings.findChildViewById(rootView, id);
      if (eventHour == null) {
        break missingId;
      }

      id = R.id.eventTitle;
      AppCompatTextView eventTitle = ViewBindings.findChildViewById(rootView, id);
      if (eventTitle == null) {
        break missingId;
      }

      id = R.id.eventTypeIcon;
      AppCompatImageView eventTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (eventTypeIcon == null) {
        break missingId;
      }

      id = R.id.sensorPictureIcon;
      AppCompatImageView sensorPictureIcon = ViewBindings.findChildViewById(rootView, id);
      if (sensorPictureIcon == null) {
        break missingId;
      }

      // Only reached once all eight lookups returned non-null views.
      return new ItemLocalEventBinding((ConstraintLayout) rootView, cardViewLayout, channelView,
          constraintLayoutCardView, eventDeviceName, eventHour, eventTitle, eventTypeIcon,
          sensorPictureIcon);
    }
    // For example, if eventHour is missing while the first four lookups pass, id equals
    // R.id.eventHour here and the message carries that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
