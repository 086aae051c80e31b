/*
 * Gives typed access to the views of the about-alarm-device screen layout, so callers avoid
 * repeated id lookups and casts. Both inflate overloads inflate the layout and then call bind; a
 * caller that already has an inflated root can call bind directly. bind looks up fifteen child
 * views and the included toolbar by id in a fixed order, wraps the toolbar in its own
 * CustomToolbarBinding, and passes everything to the private constructor. The first id that is not
 * found stops construction with an exception naming that id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.card.MaterialCardView;

/**
 * Typed references to the views of activity_about_alarm_device, looked up once when the binding is created.
 */
public final class ActivityAboutAlarmDeviceBinding implements ViewBinding {
  /**
   * The view that bind received, cast to LinearLayout; getRoot returns this same instance instead
   * of doing a new lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout deviceMacLayout;

  @NonNull
  public final ImageView iconCopyContent;

  @NonNull
  public final ImageView imageViewQrCode;

  @NonNull
  public final MaterialCardView qrCodeCardView;

  @NonNull
  public final ProgressBar qrCodeLoading;

  @NonNull
  public final TextView textViewAboutDeviceCardTitle;

  @NonNull
  public final TextView textViewControllersContent;

  @NonNull
  public final TextView textViewDeviceTypeContent;

  @NonNull
  public final TextView textViewFirmwareVersionContent;

  @NonNull
  public final TextView textViewGprsVersionContent;

  @NonNull
  public final TextView textViewMacContent;

  @NonNull
  public final TextView textViewModelContent;

  @NonNull
  public final TextView textViewPartitionsContent;

  @NonNull
  public final TextView textViewSectorsContent;

  @NonNull
  public final TextView textViewStatusContent;

  /**
   * This field holds the binding of the included toolbar layout, not a view; it is built from the
   * view found under R.id.toolbarAboutDevice.
   */
  @NonNull
  public final CustomToolbarBinding toolbarAboutDevice;

  /**
   * Private, so instances come only from bind, after every argument has been checked non-null; the
   * constructor only stores the references.
   */
  private ActivityAboutAlarmDeviceBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout deviceMacLayout, @NonNull ImageView iconCopyContent, @NonNull ImageView imageViewQrCode, @NonNull MaterialCardView qrCodeCardView, @NonNull ProgressBar qrCodeLoading, @NonNull TextView textViewAboutDeviceCardTitle, @NonNull TextView textViewControllersContent, @NonNull TextView textViewDeviceTypeContent, @NonNull TextView textViewFirmwareVersionContent, @NonNull TextView textViewGprsVersionContent, @NonNull TextView textViewMacContent, @NonNull TextView textViewModelContent, @NonNull TextView textViewPartitionsContent, @NonNull TextView textViewSectorsContent, @NonNull TextView textViewStatusContent, @NonNull CustomToolbarBinding toolbarAboutDevice) {
    this.rootView = rootView;
    this.deviceMacLayout = deviceMacLayout;
    this.iconCopyContent = iconCopyContent;
    this.imageViewQrCode = imageViewQrCode;
    this.qrCodeCardView = qrCodeCardView;
    this.qrCodeLoading = qrCodeLoading;
    this.textViewAboutDeviceCardTitle = textViewAboutDeviceCardTitle;
    this.textViewControllersContent = textViewControllersContent;
    this.textViewDeviceTypeContent = textViewDeviceTypeContent;
    this.textViewFirmwareVersionContent = textViewFirmwareVersionContent;
    this.textViewGprsVersionContent = textViewGprsVersionContent;
    this.textViewMacContent = textViewMacContent;
    this.textViewModelContent = textViewModelContent;
    this.textViewPartitionsContent = textViewPartitionsContent;
    this.textViewSectorsContent = textViewSectorsContent;
    this.textViewStatusContent = textViewStatusContent;
    this.toolbarAboutDevice = toolbarAboutDevice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the inflated root gets no layout params from a parent and is not
   * attached anywhere.
   */
  @NonNull
  public static ActivityAboutAlarmDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing false to the inflater makes it return the layout root itself rather than parent, which
   * is the view bind must search. The parent is used only to supply layout params. When
   * attachToParent is true, parent must be non-null, or addView throws a NullPointerException.
   */
  @NonNull
  public static ActivityAboutAlarmDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_about_alarm_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutAlarmDeviceBinding bind(@NonNull View rootView) {
    // id is updated before every lookup, so the code after the labeled block can tell which lookup
    // failed.
    int id;
    // Any null lookup breaks out of this block, skips the return and reaches the throw below.
    // Lookups run in declaration order, so only the first missing view is reported. Example: if
    // textViewMacContent is absent, id equals R.id.textViewMacContent at the break, and the
    // message names that id, even if later views are also missing.
    missingId: {
      id = R.id.deviceMacLayout;
      LinearLayout deviceMacLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceMacLayout == null) {
        break missingId;
      }

      id = R.id.iconCopyContent;
      ImageView iconCopyContent = ViewBindings.findChildViewById(rootView, id);
      if (iconCopyContent == null) {
        break missingId;
      }

      id = R.id.imageViewQrCode;
      ImageView imageViewQrCode = ViewBindings.findChildViewById(rootView, id);
      if (imageViewQrCode == null) {
        break missingId;
      }

      id = R.id.qrCodeCardView;
      MaterialCardView qrCodeCardView = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeCardView == null) {
        break missingId;
      }

      id = R.id.qrCodeLoading;
      ProgressBar qrCodeLoading = ViewBindings.findChildViewById(rootView, id);
      if (qrCodeLoading == null) {
        break missingId;
      }

      id = R.id.textViewAboutDeviceCardTitle;
      TextView textViewAboutDeviceCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewAboutDeviceCardTitle == null) {
        break missingId;
      }

      id = R.id.textViewControllersContent;
      TextView textViewControllersContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewControllersContent == null) {
        break missingId;
      }

      id = R.id.textViewDeviceTypeContent;
      TextView textViewDeviceTypeContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewDeviceTypeContent == null) {
        break missingId;
      }

      id = R.id.textViewFirmwareVersionContent;
      TextView textViewFirmwareVersionContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewFirmwareVersionContent == null) {
        break missingId;
      }

      id = R.id.textViewGprsVersionContent;
      TextView textViewGprsVersionContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewGprsVersionContent == null) {
        break missingId;
      }

      id = R.id.textViewMacContent;
      TextView textViewMacContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewMacContent == null) {
        break missingId;
      }

      id = R.id.textViewModelContent;
      TextView textViewModelContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewModelContent == null) {
        break missingId;
      }

      id = R.id.textViewPartitionsContent;
      TextView textViewPartitionsContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewPartitionsContent == null) {
        break missingId;
      }

      id = R.id.textViewSectorsContent;
      TextView textViewSectorsContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewSectorsContent == null) {
        break missingId;
      }

      id = R.id.textViewStatusContent;
      TextView textViewStatusContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatusContent == null) {
        break missingId;
      }

      id = R.id.toolbarAboutDevice;
      View toolbarAboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAboutDevice == null) {
        break missingId;
      }
      // The toolbar is found as a plain View because the binding stores the toolbar's own binding,
      // not the view. This call runs only after the view is known to exist.
      CustomToolbarBinding binding_toolbarAboutDevice = CustomToolbarBinding.bind(toolbarAboutDevice);

      // The cast throws a ClassCastException if the root passed to bind is not a LinearLayout,
      // even when every child was found.
      return new ActivityAboutAlarmDeviceBinding((LinearLayout) rootView, deviceMacLayout, iconCopyContent, imageViewQrCode, qrCodeCardView, qrCodeLoading, textViewAboutDeviceCardTitle, textViewControllersContent, textViewDeviceTypeContent, textViewFirmwareVersionContent, textViewGprsVersionContent, textViewMacContent, textViewModelContent, textViewPartitionsContent, textViewSectorsContent, textViewStatusContent, binding_toolbarAboutDevice);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name for the message. It throws Resources.NotFoundException itself if
    // these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    // This is an unchecked exception, so callers of bind and inflate are not forced to catch it. A
    // layout that lacks a required view fails here, when the binding is created, rather than later
    // when the view is first used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
