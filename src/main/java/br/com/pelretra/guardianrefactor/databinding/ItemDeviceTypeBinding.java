/*
 * Holds typed references into the item_device_type layout: the ConstraintLayout root, a
 * RecyclerView named devicesList, a button, a title and other views. Either inflate overload
 * inflates the layout and passes the root to bind. bind resolves five children by id in a fixed
 * order and takes header from the root itself. It throws on the first id it does not find, and
 * otherwise returns one holder carrying every reference.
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

public final class ItemDeviceTypeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomLine;

  @NonNull
  public final View clickableArea;

  @NonNull
  public final RecyclerView devicesList;

  @NonNull
  public final ImageButton endIcon;

  /**
   * Holds the same object as rootView, because bind assigns the cast root here instead of
   * searching for a child.
   */
  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final TextView titleText;

  private ItemDeviceTypeBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomLine,
      @NonNull View clickableArea, @NonNull RecyclerView devicesList,
      @NonNull ImageButton endIcon, @NonNull ConstraintLayout header, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.bottomLine = bottomLine;
    this.clickableArea = clickableArea;
    this.devicesList = devicesList;
    this.endIcon = endIcon;
    this.header = header;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the inflated root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. When it is true the view is added by
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_device_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceTypeBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.bottomLine;
      View bottomLine = ViewBindings.findChildViewById(rootView, id);
      if (bottomLine == null) {
        break missingId;
      }

      id = R.id.clickableArea;
      View clickableArea = ViewBindings.findChildViewById(rootView, id);
      if (clickableArea == null) {
        break missingId;
      }

      id = R.id.devicesList;
      RecyclerView devicesList = ViewBindings.findChildViewById(rootView, id);
      if (devicesList == null) {
        break missingId;
      }

      id = R.id.endIcon;
      ImageButton endIcon = ViewBindings.findChildViewById(rootView, id);
      if (endIcon == null) {
        break missingId;
      }

      // header comes straight from the root rather than from a lookup, so it can never be the
      // missing view reported below. If the root is not a ConstraintLayout, this cast fails first.
      ConstraintLayout header = (ConstraintLayout) rootView;

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ItemDeviceTypeBinding((ConstraintLayout) rootView, bottomLine, clickableArea,
          devicesList, endIcon, header, titleText);
    }
    // id is whichever id was assigned last before the break. If bottomLine and clickableArea exist
    // but devicesList does not, the message reports the resource name of devicesList, and endIcon
    // and titleText are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
