/*
 * Gives typed access to the device inclusion screen's two text views and its RecyclerView, found
 * under a LinearLayout root. inflate builds the layout and passes the root to bind, which looks up
 * the three ids in order and builds the binding only if all are present. Otherwise it throws a
 * NullPointerException naming the first one missing.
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

public final class FragmentIncludeDevicesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView includeDevices;

  @NonNull
  public final TextView includeDevicesTip;

  @NonNull
  public final RecyclerView rvDeviceTypes;

  /**
   * Private, so bind is the only path here, and it passes only non-null views.
   */
  private FragmentIncludeDevicesBinding(@NonNull LinearLayout rootView,
      @NonNull TextView includeDevices, @NonNull TextView includeDevicesTip,
      @NonNull RecyclerView rvDeviceTypes) {
    this.rootView = rootView;
    this.includeDevices = includeDevices;
    this.includeDevicesTip = includeDevicesTip;
    this.rvDeviceTypes = rvDeviceTypes;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIncludeDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIncludeDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so that bind gets the inflated root and not the parent.
    View root = inflater.inflate(R.layout.fragment_include_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout, or the cast at the return throws ClassCastException.
   */
  @NonNull
  public static FragmentIncludeDevicesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that is not found.
    int id;
    missingId: {
      id = R.id.includeDevices;
      TextView includeDevices = ViewBindings.findChildViewById(rootView, id);
      if (includeDevices == null) {
        break missingId;
      }

      id = R.id.includeDevicesTip;
      TextView includeDevicesTip = ViewBindings.findChildViewById(rootView, id);
      if (includeDevicesTip == null) {
        break missingId;
      }

      id = R.id.rvDeviceTypes;
      // The RecyclerView is only located here; any adapter or layout manager has to be set by the
      // caller.
      RecyclerView rvDeviceTypes = ViewBindings.findChildViewById(rootView, id);
      if (rvDeviceTypes == null) {
        break missingId;
      }

      return new FragmentIncludeDevicesBinding((LinearLayout) rootView, includeDevices,
          includeDevicesTip, rvDeviceTypes);
    }
    // Reached only after a break, with id naming the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
