/*
 * Holds typed references to the device-filter bottom sheet's titles, lists, buttons and scroll
 * container under a ConstraintLayout root. Callers get an instance either from inflate, which
 * builds the layout and then hands it to bind, or from bind on a view they already have. bind
 * looks up all nine children by id and builds the binding only when every one is found. If any is
 * missing it throws, so a returned instance never has a null field.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

/**
 * Binding class for bottom_sheet_device_filter.xml layout.
 */
public final class BottomSheetDeviceFilterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView bottomSheetTitle;

  @NonNull
  public final MaterialButton cancelButton;

  @NonNull
  public final RecyclerView chipGroup;

  @NonNull
  public final AppCompatTextView clearListText;

  @NonNull
  public final AppCompatTextView deviceListTitle;

  @NonNull
  public final RecyclerView devicesListRecyclerView;

  @NonNull
  public final AppCompatTextView quickFilterTitle;

  @NonNull
  public final MaterialButton saveButton;

  @NonNull
  public final NestedScrollView scrollview;

  /**
   * The constructor is private, so bind is the only path in, and bind calls it only after every
   * argument has been found non-null.
   */
  private BottomSheetDeviceFilterBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView bottomSheetTitle, @NonNull MaterialButton cancelButton,
      @NonNull RecyclerView chipGroup, @NonNull AppCompatTextView clearListText,
      @NonNull AppCompatTextView deviceListTitle, @NonNull RecyclerView devicesListRecyclerView,
      @NonNull AppCompatTextView quickFilterTitle, @NonNull MaterialButton saveButton,
      @NonNull NestedScrollView scrollview) {
    this.rootView = rootView;
    this.bottomSheetTitle = bottomSheetTitle;
    this.cancelButton = cancelButton;
    this.chipGroup = chipGroup;
    this.clearListText = clearListText;
    this.deviceListTitle = deviceListTitle;
    this.devicesListRecyclerView = devicesListRecyclerView;
    this.quickFilterTitle = quickFilterTitle;
    this.saveButton = saveButton;
    this.scrollview = scrollview;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BottomSheetDeviceFilterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BottomSheetDeviceFilterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so LayoutInflater can build layout params for the root. Attaching
    // waits for the next step because inflate with true returns the parent instead of the new
    // root, and bind would then search the wrong view.
    View root = inflater.inflate(R.layout.bottom_sheet_device_filter, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BottomSheetDeviceFilterBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, after a break out of the block, it still holds the id
    // that was not found.
    int id;
    // Each lookup searches the root's descendants. The first null result breaks out, so later
    // lookups never run and only the first missing view in this order is reported.
    missingId: {
      id = R.id.bottomSheetTitle;
      AppCompatTextView bottomSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (bottomSheetTitle == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      RecyclerView chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.clearListText;
      AppCompatTextView clearListText = ViewBindings.findChildViewById(rootView, id);
      if (clearListText == null) {
        break missingId;
      }

      id = R.id.deviceListTitle;
      AppCompatTextView deviceListTitle = ViewBindings.findChildViewById(rootView, id);
      if (deviceListTitle == null) {
        break missingId;
      }

      id = R.id.devicesListRecyclerView;
      RecyclerView devicesListRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (devicesListRecyclerView == null) {
        break missingId;
      }

      id = R.id.quickFilterTitle;
      AppCompatTextView quickFilterTitle = ViewBindings.findChildViewById(rootView, id);
      if (quickFilterTitle == null) {
        break missingId;
      }

      id = R.id.saveButton;
      MaterialButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.scrollview;
      NestedScrollView scrollview = ViewBindings.findChildViewById(rootView, id);
      if (scrollview == null) {
        break missingId;
      }

      // Reached only when all nine lookups succeeded. The cast throws ClassCastException if the
      // given root is not a ConstraintLayout.
      return new BottomSheetDeviceFilterBinding((ConstraintLayout) rootView, bottomSheetTitle,
          cancelButton, chipGroup, clearListText, deviceListTitle, devicesListRecyclerView,
          quickFilterTitle, saveButton, scrollview);
    }
    // Example: if saveButton is absent but the seven views before it are found, id holds
    // R.id.saveButton, and getResourceName turns it into the package:type/entry name used in the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
