/*
 * Connects the views of the about-device screen layout to typed fields, so that callers can use
 * them without looking up each view by ID themselves. A caller either inflates
 * R.layout.activity_about_video_device through one of the two inflate methods, or hands an already
 * inflated root to bind. Either way, bind does all the work. It searches the root for every
 * required view in a fixed order, wraps the toolbar view in its own CustomToolbarBinding, and only
 * then builds the immutable holder. If any required view is absent, no holder is built and a
 * NullPointerException names the first missing ID.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

/**
 * Every public field is final and is set once by the private constructor. Since bind constructs an
 * instance only after every lookup has returned non-null, each field of an instance that exists
 * refers to a real view under getRoot().
 */
public final class ActivityAboutVideoDeviceBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot(). bind casts the root to ConstraintLayout, so the
   * layout's top-level element must be that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialCardView aboutDeviceCardView;

  @NonNull
  public final ConstraintLayout constraintLayoutAboutDevice;

  @NonNull
  public final ConstraintLayout constraintLayoutAboutDeviceCardView;

  @NonNull
  public final ConstraintLayout constraintLayoutQrCodeCardView;

  /**
   * Nine LinearLayout fields follow, from deviceConnectionTypeLayout to deviceUserLayout. Like
   * every other field, each is found by its same-named ID under the root, not by its position in
   * the layout.
   */
  @NonNull
  public final LinearLayout deviceConnectionTypeLayout;

  @NonNull
  public final LinearLayout deviceFirmwareVersionLayout;

  @NonNull
  public final LinearLayout deviceModelLayout;

  @NonNull
  public final LinearLayout deviceOperationModeLayout;

  @NonNull
  public final LinearLayout deviceSerialLayout;

  @NonNull
  public final LinearLayout deviceServicePortLayout;

  @NonNull
  public final LinearLayout deviceStatusLayout;

  @NonNull
  public final LinearLayout deviceTypeLayout;

  @NonNull
  public final LinearLayout deviceUserLayout;

  @NonNull
  public final ImageView iconCopyContent;

  @NonNull
  public final ImageView imageViewQrCode;

  @NonNull
  public final NestedScrollView nestedScrollViewAboutDevice;

  @NonNull
  public final MaterialCardView qrCodeCardView;

  @NonNull
  public final ProgressBar qrCodeLoading;

  /**
   * Twenty-one TextView fields follow, from textViewAboutDeviceCardTitle to textViewStatusContent.
   * Most come in pairs of a name and the same name with a Content suffix, and each field in a pair
   * maps to its own ID.
   */
  @NonNull
  public final TextView textViewAboutDeviceCardTitle;

  @NonNull
  public final TextView textViewConnectedUser;

  @NonNull
  public final TextView textViewConnectedUserContent;

  @NonNull
  public final TextView textViewConnectionType;

  @NonNull
  public final TextView textViewConnectionTypeContent;

  @NonNull
  public final TextView textViewDeviceType;

  @NonNull
  public final TextView textViewDeviceTypeContent;

  @NonNull
  public final TextView textViewFirmwareVersion;

  @NonNull
  public final TextView textViewFirmwareVersionContent;

  @NonNull
  public final TextView textViewModel;

  @NonNull
  public final TextView textViewModelContent;

  @NonNull
  public final TextView textViewOperationMode;

  @NonNull
  public final TextView textViewOperationModeContent;

  @NonNull
  public final TextView textViewQrCodeCardTitle;

  @NonNull
  public final TextView textViewQrCodeDescription;

  @NonNull
  public final TextView textViewSerial;

  @NonNull
  public final TextView textViewSerialContent;

  @NonNull
  public final TextView textViewServicePort;

  @NonNull
  public final TextView textViewServicePortContent;

  @NonNull
  public final TextView textViewStatus;

  @NonNull
  public final TextView textViewStatusContent;

  /**
   * Holds a nested binding object rather than a View. It is the result of
   * CustomToolbarBinding.bind on the view whose ID is toolbarAboutDevice, so the toolbar's inner
   * views are reached through this object.
   */
  @NonNull
  public final CustomToolbarBinding toolbarAboutDevice;

  @NonNull
  public final MaterialButton updateButton;

  /**
   * Only bind calls this constructor, and it passes arguments by position. Many of the parameters
   * share a type: one MaterialCardView at the start and one later, three ConstraintLayouts, nine
   * LinearLayouts and twenty-one TextViews. If two of them are swapped in bind's call, the code
   * still compiles but a field gets the wrong view. Any added or removed parameter must keep the
   * same order in both places.
   */
  private ActivityAboutVideoDeviceBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialCardView aboutDeviceCardView,
      @NonNull ConstraintLayout constraintLayoutAboutDevice,
      @NonNull ConstraintLayout constraintLayoutAboutDeviceCardView,
      @NonNull ConstraintLayout constraintLayoutQrCodeCardView,
      @NonNull LinearLayout deviceConnectionTypeLayout,
      @NonNull LinearLayout deviceFirmwareVersionLayout, @NonNull LinearLayout deviceModelLayout,
      @NonNull LinearLayout deviceOperationModeLayout, @NonNull LinearLayout deviceSerialLayout,
      @NonNull LinearLayout deviceServicePortLayout, @NonNull LinearLayout deviceStatusLayout,
      @NonNull LinearLayout deviceTypeLayout, @NonNull LinearLayout deviceUserLayout,
      @NonNull ImageView iconCopyContent, @NonNull ImageView imageViewQrCode,
      @NonNull NestedScrollView nestedScrollViewAboutDevice,
      @NonNull MaterialCardView qrCodeCardView, @NonNull ProgressBar qrCodeLoading,
      @NonNull TextView textViewAboutDeviceCardTitle, @NonNull TextView textViewConnectedUser,
      @NonNull TextView textViewConnectedUserContent, @NonNull TextView textViewConnectionType,
      @NonNull TextView textViewConnectionTypeContent, @NonNull TextView textViewDeviceType,
      @NonNull TextView textViewDeviceTypeContent, @NonNull TextView textViewFirmwareVersion,
      @NonNull TextView textViewFirmwareVersionContent, @NonNull TextView textViewModel,
      @NonNull TextView textViewModelContent, @NonNull TextView textViewOperationMode,
      @NonNull TextView textViewOperationModeContent, @NonNull TextView textViewQrCodeCardTitle,
      @NonNull TextView textViewQrCodeDescription, @NonNull TextView textViewSerial,
      @NonNull TextView textViewSerialContent, @NonNull TextView textViewServicePort,
      @NonNull TextView textViewServicePortContent, @NonNull TextView textViewStatus,
      @NonNull TextView textViewStatusContent, @NonNull CustomToolbarBinding toolbarAboutDevice,
      @NonNull MaterialButton updateButton) {
    // The assignments just store the references. No view is checked, copied or changed here; bind
    // has already done all validation.
    this.rootView = rootView;
    this.aboutDeviceCardView = aboutDeviceCardView;
    this.constraintLayoutAboutDevice = constraintLayoutAboutDevice;
    this.constraintLayoutAboutDeviceCardView = constraintLayoutAboutDeviceCardView;
    this.constraintLayoutQrCodeCardView = constraintLayoutQrCodeCardView;
    this.deviceConnectionTypeLayout = deviceConnectionTypeLayout;
    this.deviceFirmwareVersionLayout = deviceFirmwareVersionLayout;
    this.deviceModelLayout = deviceModelLayout;
    this.deviceOperationModeLayout = deviceOperationModeLayout;
    this.deviceSerialLayout = deviceSerialLayout;
    this.deviceServicePortLayout = deviceServicePortLayout;
    this.deviceStatusLayout = deviceStatusLayout;
    this.deviceTypeLayout = deviceTypeLayout;
    this.deviceUserLayout = deviceUserLayout;
    this.iconCopyContent = iconCopyContent;
    this.imageViewQrCode = imageViewQrCode;
    this.nestedScrollViewAboutDevice = nestedScrollViewAboutDevice;
    this.qrCodeCardView = qrCodeCardView;
    this.qrCodeLoading = qrCodeLoading;
    this.textViewAboutDeviceCardTitle = textViewAboutDeviceCardTitle;
    this.textViewConnectedUser = textViewConnectedUser;
    this.textViewConnectedUserContent = textViewConnectedUserContent;
    this.textViewConnectionType = textViewConnectionType;
    this.textViewConnectionTypeContent = textViewConnectionTypeContent;
    this.textViewDeviceType = textViewDeviceType;
    this.textViewDeviceTypeContent = textViewDeviceTypeContent;
    this.textViewFirmwareVersion = textViewFirmwareVersion;
    this.textViewFirmwareVersionContent = textViewFirmwareVersionContent;
    this.textViewModel = textViewModel;
    this.textViewModelContent = textViewModelContent;
    this.textViewOperationMode = textViewOperationMode;
    this.textViewOperationModeContent = textViewOperationModeContent;
    this.textViewQrCodeCardTitle = textViewQrCodeCardTitle;
    this.textViewQrCodeDescription = textViewQrCodeDescription;
    this.textViewSerial = textViewSerial;
    this.textViewSerialContent = textViewSerialContent;
    this.textViewServicePort = textViewServicePort;
    this.textViewServicePortContent = textViewServicePortContent;
    this.textViewStatus = textViewStatus;
    this.textViewStatusContent = textViewStatusContent;
    this.toolbarAboutDevice = toolbarAboutDevice;
    this.updateButton = updateButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object that was given to bind, already cast to ConstraintLayout, so callers
    // can pass it to setContentView or add it to a parent without casting.
    return rootView;
  }

  @NonNull
  public static ActivityAboutVideoDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and attachToParent false. Because no parent is supplied,
    // LayoutInflater cannot create layout params for the root from the layout's own layout_
    // attributes. The caller that places the root later supplies them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutVideoDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false, even when the caller asks to attach. With true,
    // LayoutInflater would return the parent instead of the inflated view, and bind needs the
    // inflated root itself. The parent is still passed so that the root's layout params are made
    // for that parent's type.
    View root = inflater.inflate(R.layout.activity_about_video_device, parent, false);
    // If attachToParent is true, parent must be non-null. With a null parent, the addView call
    // fails with a NullPointerException before bind runs.
    if (attachToParent) {
      // The root is added only after inflation. A failure inside bind then happens with the view
      // already attached, so the parent keeps a child that has no binding.
      parent.addView(root);
    }
    // The binding is created from the inflated root rather than from the parent. This way, lookups
    // stay within this layout even if the parent holds other views with the same IDs.
    return bind(root);
  }

  /**
   * Throws NullPointerException if any required ID is not found under rootView, and
   * ClassCastException if the root is not a ConstraintLayout. A view that is found but has a
   * different class than its field also causes a ClassCastException, because the generic result is
   * cast when it is assigned to the typed local variable.
   */
  @NonNull
  public static ActivityAboutVideoDeviceBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first one missing is reported after the block.
    int id;
    // The labeled block lets each failed check jump straight past the return to the throw at the
    // end. id still holds the resource ID of the view that was just searched for, so the error
    // names that view without any per-view error code.
    missingId: {
      // id must be set before each lookup, not after it. Otherwise a failure would report the ID
      // of the view checked before it.
      id = R.id.aboutDeviceCardView;
      // ViewBindings.findChildViewById searches the children of rootView and their descendants. It
      // returns null when nothing matches, and the null check on the next line turns that into a
      // break.
      MaterialCardView aboutDeviceCardView = ViewBindings.findChildViewById(rootView, id);
      if (aboutDeviceCardView == null) {
        break missingId;
      }

      id = R.id.constraintLayoutAboutDevice;
      ConstraintLayout constraintLayoutAboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutAboutDevice == null) {
        break missingId;
      }

      id = R.id.constraintLayoutAboutDeviceCardView;
      ConstraintLayout constraintLayoutAboutDeviceCardView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutAboutDeviceCardView == null) {
        break missingId;
      }

      id = R.id.constraintLayoutQrCodeCardView;
      ConstraintLayout constraintLayoutQrCodeCardView = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutQrCodeCardView == null) {
        break missingId;
      }

      id = R.id.deviceConnectionTypeLayout;
      LinearLayout deviceConnectionTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceConnectionTypeLayout == null) {
        break missingId;
      }

      id = R.id.deviceFirmwareVersionLayout;
      LinearLayout deviceFirmwareVersionLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceFirmwareVersionLayout == null) {
        break missingId;
      }

      id = R.id.deviceModelLayout;
      LinearLayout deviceModelLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceModelLayout == null) {
        break missingId;
      }

      id = R.id.deviceOperationModeLayout;
      LinearLayout deviceOperationModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceOperationModeLayout == null) {
        break missingId;
      }

      id = R.id.deviceSerialLayout;
      LinearLayout deviceSerialLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceSerialLayout == null) {
        break missingId;
      }

      id = R.id.deviceServicePortLayout;
      LinearLayout deviceServicePortLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceServicePortLayout == null) {
        break missingId;
      }

      id = R.id.deviceStatusLayout;
      LinearLayout deviceStatusLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceStatusLayout == null) {
        break missingId;
      }

      id = R.id.deviceTypeLayout;
      LinearLayout deviceTypeLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceTypeLayout == null) {
        break missingId;
      }

      id = R.id.deviceUserLayout;
      LinearLayout deviceUserLayout = ViewBindings.findChildViewById(rootView, id);
      if (deviceUserLayout == null) {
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

      // The order of these checks decides which ID the exception reports. For example, if
      // qrCodeLoading and updateButton were both missing, the message would name qrCodeLoading,
      // because it is searched first and the block stops at the first miss.
      id = R.id.nestedScrollViewAboutDevice;
      NestedScrollView nestedScrollViewAboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (nestedScrollViewAboutDevice == null) {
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

      id = R.id.textViewConnectedUser;
      TextView textViewConnectedUser = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnectedUser == null) {
        break missingId;
      }

      id = R.id.textViewConnectedUserContent;
      TextView textViewConnectedUserContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnectedUserContent == null) {
        break missingId;
      }

      id = R.id.textViewConnectionType;
      TextView textViewConnectionType = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnectionType == null) {
        break missingId;
      }

      id = R.id.textViewConnectionTypeContent;
      TextView textViewConnectionTypeContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewConnectionTypeContent == null) {
        break missingId;
      }

      id = R.id.textViewDeviceType;
      TextView textViewDeviceType = ViewBindings.findChildViewById(rootView, id);
      if (textViewDeviceType == null) {
        break missingId;
      }

      id = R.id.textViewDeviceTypeContent;
      TextView textViewDeviceTypeContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewDeviceTypeContent == null) {
        break missingId;
      }

      id = R.id.textViewFirmwareVersion;
      TextView textViewFirmwareVersion = ViewBindings.findChildViewById(rootView, id);
      if (textViewFirmwareVersion == null) {
        break missingId;
      }

      id = R.id.textViewFirmwareVersionContent;
      TextView textViewFirmwareVersionContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewFirmwareVersionContent == null) {
        break missingId;
      }

      id = R.id.textViewModel;
      TextView textViewModel = ViewBindings.findChildViewById(rootView, id);
      if (textViewModel == null) {
        break missingId;
      }

      id = R.id.textViewModelContent;
      TextView textViewModelContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewModelContent == null) {
        break missingId;
      }

      id = R.id.textViewOperationMode;
      TextView textViewOperationMode = ViewBindings.findChildViewById(rootView, id);
      if (textViewOperationMode == null) {
        break missingId;
      }

      id = R.id.textViewOperationModeContent;
      TextView textViewOperationModeContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewOperationModeContent == null) {
        break missingId;
      }

      id = R.id.textViewQrCodeCardTitle;
      TextView textViewQrCodeCardTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewQrCodeCardTitle == null) {
        break missingId;
      }

      id = R.id.textViewQrCodeDescription;
      TextView textViewQrCodeDescription = ViewBindings.findChildViewById(rootView, id);
      if (textViewQrCodeDescription == null) {
        break missingId;
      }

      id = R.id.textViewSerial;
      TextView textViewSerial = ViewBindings.findChildViewById(rootView, id);
      if (textViewSerial == null) {
        break missingId;
      }

      id = R.id.textViewSerialContent;
      TextView textViewSerialContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewSerialContent == null) {
        break missingId;
      }

      id = R.id.textViewServicePort;
      TextView textViewServicePort = ViewBindings.findChildViewById(rootView, id);
      if (textViewServicePort == null) {
        break missingId;
      }

      id = R.id.textViewServicePortContent;
      TextView textViewServicePortContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewServicePortContent == null) {
        break missingId;
      }

      id = R.id.textViewStatus;
      TextView textViewStatus = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatus == null) {
        break missingId;
      }

      id = R.id.textViewStatusContent;
      TextView textViewStatusContent = ViewBindings.findChildViewById(rootView, id);
      if (textViewStatusContent == null) {
        break missingId;
      }

      id = R.id.toolbarAboutDevice;
      // The toolbar is fetched as a plain View because this binding does not need its concrete
      // class. The nested binding only needs a View to search its own children from.
      View toolbarAboutDevice = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAboutDevice == null) {
        break missingId;
      }
      // The nested bind runs before updateButton is checked. If the toolbar lacks one of its own
      // required views, that nested binding's failure is thrown, even if updateButton is also
      // missing.
      CustomToolbarBinding binding_toolbarAboutDevice = CustomToolbarBinding.bind(toolbarAboutDevice);

      id = R.id.updateButton;
      // The last lookup. Reaching the return below means every required view was found.
      MaterialButton updateButton = ViewBindings.findChildViewById(rootView, id);
      if (updateButton == null) {
        break missingId;
      }

      // The cast of rootView happens only here, after all lookups. A root of the wrong type
      // therefore gets through the ID checks and fails only at construction. The arguments follow
      // the constructor's parameter order exactly, with the nested toolbar binding passed in place
      // of the raw toolbar view.
      return new ActivityAboutVideoDeviceBinding((ConstraintLayout) rootView, aboutDeviceCardView,
          constraintLayoutAboutDevice, constraintLayoutAboutDeviceCardView,
          constraintLayoutQrCodeCardView, deviceConnectionTypeLayout, deviceFirmwareVersionLayout,
          deviceModelLayout, deviceOperationModeLayout, deviceSerialLayout,
          deviceServicePortLayout, deviceStatusLayout, deviceTypeLayout, deviceUserLayout,
          iconCopyContent, imageViewQrCode, nestedScrollViewAboutDevice, qrCodeCardView,
          qrCodeLoading, textViewAboutDeviceCardTitle, textViewConnectedUser,
          textViewConnectedUserContent, textViewConnectionType, textViewConnectionTypeContent,
          textViewDeviceType, textViewDeviceTypeContent, textViewFirmwareVersion,
          textViewFirmwareVersionContent, textViewModel, textViewModelContent, textViewOperationMode,
          textViewOperationModeContent, textViewQrCodeCardTitle, textViewQrCodeDescription,
          textViewSerial, textViewSerialContent, textViewServicePort, textViewServicePortContent,
          textViewStatus, textViewStatusContent, binding_toolbarAboutDevice, updateButton);
    }
    // Resolves the failing ID to its full resource name for the message, e.g.
    // "br.com.pelretra.guardianrefactor:id/updateButton". The name comes from the resources of
    // the root being bound.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break, so this method never returns normally with a missing view. A
    // caller that catches this exception gets no partial binding to use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
