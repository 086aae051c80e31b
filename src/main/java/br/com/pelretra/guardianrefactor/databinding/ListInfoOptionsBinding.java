/*
 * Binds the views of the list_info_options layout to typed fields so callers reach them without
 * repeated lookups. A caller either inflates the layout with one of the inflate overloads, which
 * hand the new root to bind, or passes an already inflated root to bind directly. bind looks up
 * each required child by id in a fixed order and stops at the first one that is missing. The
 * included toolbar is wrapped in its own CustomToolbarBinding rather than kept as a bare view.
 * Every field is assigned once in the private constructor, which only bind calls, so the object is
 * immutable after creation.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ListInfoOptionsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView aboutDeviceArrow;

  @NonNull
  public final View aboutDeviceDivisor;

  @NonNull
  public final ImageView deviceInfoHdArrow;

  @NonNull
  public final View deviceInfoHdDivisor;

  @NonNull
  public final ImageView deviceInfoHdIcon;

  @NonNull
  public final ImageView deviceInfoIcon;

  @NonNull
  public final ConstraintLayout layoutAboutDevice;

  @NonNull
  public final ConstraintLayout layoutNetworkInfo;

  @NonNull
  public final ConstraintLayout layoutStorage;

  @NonNull
  public final ImageView networkInfoArrow;

  @NonNull
  public final View networkInfoDivisor;

  @NonNull
  public final ImageView networkInfoIcon;

  @NonNull
  public final TextView textAboutDevice;

  @NonNull
  public final TextView textNetworkInfo;

  @NonNull
  public final TextView textViewAboutDeviceDesc;

  @NonNull
  public final TextView textViewNetworkInfoDesc;

  @NonNull
  public final TextView textViewStorage;

  @NonNull
  public final TextView textViewStorageDesc;

  /**
   * This field holds the nested binding for the included toolbar, not a view. The toolbar's own
   * children are reached through that binding's fields, built by CustomToolbarBinding.bind from
   * the view found under R.id.toolbarInfo.
   */
  @NonNull
  public final CustomToolbarBinding toolbarInfo;

  /**
   * Reached only from bind, after every lookup has returned a non-null view, so none of these
   * fields can hold null.
   */
  private ListInfoOptionsBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView aboutDeviceArrow, @NonNull View aboutDeviceDivisor,
      @NonNull ImageView deviceInfoHdArrow, @NonNull View deviceInfoHdDivisor,
      @NonNull ImageView deviceInfoHdIcon, @NonNull ImageView deviceInfoIcon,
      @NonNull ConstraintLayout layoutAboutDevice, @NonNull ConstraintLayout layoutNetworkInfo,
      @NonNull ConstraintLayout layoutStorage, @NonNull ImageView networkInfoArrow,
      @NonNull View networkInfoDivisor, @NonNull ImageView networkInfoIcon,
      @NonNull TextView textAboutDevice, @NonNull TextView textNetworkInfo,
      @NonNull TextView textViewAboutDeviceDesc, @NonNull TextView textViewNetworkInfoDesc,
      @NonNull TextView textViewStorage, @NonNull TextView textViewStorageDesc,
      @NonNull CustomToolbarBinding toolbarInfo) {
    this.rootView = rootView;
    this.aboutDeviceArrow = aboutDeviceArrow;
    this.aboutDeviceDivisor = aboutDeviceDivisor;
    this.deviceInfoHdArrow = deviceInfoHdArrow;
    this.deviceInfoHdDivisor = deviceInfoHdDivisor;
    this.deviceInfoHdIcon = deviceInfoHdIcon;
    this.deviceInfoIcon = deviceInfoIcon;
    this.layoutAboutDevice = layoutAboutDevice;
    this.layoutNetworkInfo = layoutNetworkInfo;
    this.layoutStorage = layoutStorage;
    this.networkInfoArrow = networkInfoArrow;
    this.networkInfoDivisor = networkInfoDivisor;
    this.networkInfoIcon = networkInfoIcon;
    this.textAboutDevice = textAboutDevice;
    this.textNetworkInfo = textNetworkInfo;
    this.textViewAboutDeviceDesc = textViewAboutDeviceDesc;
    this.textViewNetworkInfoDesc = textViewNetworkInfoDesc;
    this.textViewStorage = textViewStorage;
    this.textViewStorageDesc = textViewStorageDesc;
    this.toolbarInfo = toolbarInfo;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListInfoOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attachToParent false means the root gets no layout params from any parent
    // and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListInfoOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when a parent is given. The parent is still
    // used to build the root's layout params. Attaching here would make inflate return the parent
    // instead of the layout root, and bind needs the layout root.
    View root = inflater.inflate(R.layout.list_info_options, parent, false);
    // If attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListInfoOptionsBinding bind(@NonNull View rootView) {
    // Leaving the missingId block keeps in id the first view that was not found.
    int id;
    missingId: {
      // Each lookup first stores its id in id and only then searches. After a break, id therefore
      // names the view that failed. For example, if aboutDeviceArrow is found but
      // aboutDeviceDivisor is not, id holds R.id.aboutDeviceDivisor and the later views are never
      // searched.
      id = R.id.aboutDeviceArrow;
      // findChildViewById returns null when no view under rootView carries this id. Its result is
      // cast to the declared variable type, so a view of another class with this id throws
      // ClassCastException instead of taking the break.
      ImageView aboutDeviceArrow = ViewBindings.findChildViewById(rootView, id);
      if (aboutDeviceArrow == null) {
        break missingId;
      }

      id = R.id.aboutDeviceDivisor;
      // The divisors are typed as plain View, so any view class with this id is accepted.
      View aboutDeviceDivisor = ViewBindings.findChildViewById(rootView, id);
      if (aboutDeviceDivisor == null) {
        break missingId;
      }

      id = R.id.deviceInfoHdArrow;
      ImageView deviceInfoHdArrow = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoHdArrow == null) {
        break missingId;
      }

      id = R.id.deviceInfoHdDivisor;
      View deviceInfoHdDivisor = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoHdDivisor == null) {
        break missingId;
      }

      id = R.id.deviceInfoHdIcon;
      ImageView deviceInfoHdIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoHdIcon == null) {
        break missingId;
      }

      id = R.id.deviceInfoIcon;
      ImageView deviceInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (deviceInfoIcon == null) {
        break missingId;
      }

      id = R.id.layoutAboutDevice;
      // The three ConstraintLayout rows are bound as separate fields alongside the icons and texts
      // found through rootView.
      ConstraintLayout layoutAboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (layoutAboutDevice == null) {
        break missingId;
      }

      id = R.id.layoutNetworkInfo;
      ConstraintLayout layoutNetworkInfo = ViewBindings.findChildViewById(rootView, id);
      if (layoutNetworkInfo == null) {
        break missingId;
      }

      id = R.id.layoutStorage;
      ConstraintLayout layoutStorage = ViewBindings.findChildViewById(rootView, id);
      if (layoutStorage == null) {
        break missingId;
      }

      id = R.id.networkInfoArrow;
      ImageView networkInfoArrow = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoArrow == null) {
        break missingId;
      }

      id = R.id.networkInfoDivisor;
      View networkInfoDivisor = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoDivisor == null) {
        break missingId;
      }

      id = R.id.networkInfoIcon;
      ImageView networkInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (networkInfoIcon == null) {
        break missingId;
      }

      id = R.id.textAboutDevice;
      TextView textAboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (textAboutDevice == null) {
        break missingId;
      }

      id = R.id.textNetworkInfo;
      TextView textNetworkInfo = ViewBindings.findChildViewById(rootView, id);
      if (textNetworkInfo == null) {
        break missingId;
      }

      id = R.id.textViewAboutDeviceDesc;
      TextView textViewAboutDeviceDesc = ViewBindings.findChildViewById(rootView, id);
      if (textViewAboutDeviceDesc == null) {
        break missingId;
      }

      id = R.id.textViewNetworkInfoDesc;
      TextView textViewNetworkInfoDesc = ViewBindings.findChildViewById(rootView, id);
      if (textViewNetworkInfoDesc == null) {
        break missingId;
      }

      id = R.id.textViewStorage;
      TextView textViewStorage = ViewBindings.findChildViewById(rootView, id);
      if (textViewStorage == null) {
        break missingId;
      }

      id = R.id.textViewStorageDesc;
      TextView textViewStorageDesc = ViewBindings.findChildViewById(rootView, id);
      if (textViewStorageDesc == null) {
        break missingId;
      }

      id = R.id.toolbarInfo;
      // Only the root of the included toolbar is checked here; any views required inside it are
      // checked by CustomToolbarBinding.bind on the next step.
      View toolbarInfo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarInfo == null) {
        break missingId;
      }
      // Runs only after the toolbar view was found, so the nested bind always receives a non-null
      // view.
      CustomToolbarBinding binding_toolbarInfo = CustomToolbarBinding.bind(toolbarInfo);

      // The cast happens only after all lookups succeed. A root that is not a RelativeLayout
      // therefore fails with ClassCastException, not with the missing-view message.
      return new ListInfoOptionsBinding((RelativeLayout) rootView, aboutDeviceArrow,
          aboutDeviceDivisor, deviceInfoHdArrow, deviceInfoHdDivisor, deviceInfoHdIcon,
          deviceInfoIcon, layoutAboutDevice, layoutNetworkInfo, layoutStorage, networkInfoArrow,
          networkInfoDivisor, networkInfoIcon, textAboutDevice, textNetworkInfo,
          textViewAboutDeviceDesc, textViewNetworkInfoDesc, textViewStorage, textViewStorageDesc,
          binding_toolbarInfo);
    }
    // Reached only through a break. getResourceName turns the stored id into its
    // package:type/entry name, so the message ends in something like id/textViewStorage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
