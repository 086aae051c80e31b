/*
 * Binds the activity_found_devices layout, a ConstraintLayout, to typed fields: an included
 * toolbar, a device list, a progress indicator, status and empty-state texts, an image, a divider
 * and an extended floating action button. inflate produces the tree and hands it to bind. bind
 * finds the nine child views by id in a fixed order, wraps the toolbar in CustomToolbarBinding,
 * and constructs the binding only if none is missing. Otherwise it throws a NullPointerException
 * naming the first missing id.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class ActivityFoundDevicesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ExtendedFloatingActionButton addManuallyButton;

  @NonNull
  public final CustomToolbarBinding customToolbar;

  /**
   * Held as a plain View because bind asks for no narrower class, so a view of any class under
   * this id is accepted.
   */
  @NonNull
  public final View divider;

  /**
   * The binding only exposes the list; it sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView localDevicesList;

  @NonNull
  public final ImageView noDeviceFoundImg;

  @NonNull
  public final TextView noDeviceFoundText;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final TextView searchingStatusLabel;

  @NonNull
  public final TextView tryAgainText;

  private ActivityFoundDevicesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ExtendedFloatingActionButton addManuallyButton,
      @NonNull CustomToolbarBinding customToolbar, @NonNull View divider,
      @NonNull RecyclerView localDevicesList, @NonNull ImageView noDeviceFoundImg,
      @NonNull TextView noDeviceFoundText, @NonNull LinearProgressIndicator progressBar,
      @NonNull TextView searchingStatusLabel, @NonNull TextView tryAgainText) {
    this.rootView = rootView;
    this.addManuallyButton = addManuallyButton;
    this.customToolbar = customToolbar;
    this.divider = divider;
    this.localDevicesList = localDevicesList;
    this.noDeviceFoundImg = noDeviceFoundImg;
    this.noDeviceFoundText = noDeviceFoundText;
    this.progressBar = progressBar;
    this.searchingStatusLabel = searchingStatusLabel;
    this.tryAgainText = tryAgainText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFoundDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFoundDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only shapes the root's layout params during inflation; attachment
    // happens through addView below.
    View root = inflater.inflate(R.layout.activity_found_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFoundDevicesBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so the error path after the block can report which lookup
    // failed.
    int id;
    missingId: {
      id = R.id.addManuallyButton;
      ExtendedFloatingActionButton addManuallyButton = ViewBindings.findChildViewById(rootView, id);
      if (addManuallyButton == null) {
        break missingId;
      }

      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // Wrapping happens as soon as the toolbar is found, before the divider and the other lookups
      // run.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.localDevicesList;
      RecyclerView localDevicesList = ViewBindings.findChildViewById(rootView, id);
      if (localDevicesList == null) {
        break missingId;
      }

      id = R.id.noDeviceFoundImg;
      ImageView noDeviceFoundImg = ViewBindings.findChildViewById(rootView, id);
      if (noDeviceFoundImg == null) {
        break missingId;
      }

      id = R.id.noDeviceFoundText;
      TextView noDeviceFoundText = ViewBindings.findChildViewById(rootView, id);
      if (noDeviceFoundText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.searchingStatusLabel;
      TextView searchingStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (searchingStatusLabel == null) {
        break missingId;
      }

      id = R.id.tryAgainText;
      TextView tryAgainText = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainText == null) {
        break missingId;
      }

      // The order of these arguments must match the constructor's parameter order, since several
      // of them share the type TextView.
      return new ActivityFoundDevicesBinding((ConstraintLayout) rootView, addManuallyButton,
          binding_customToolbar, divider, localDevicesList, noDeviceFoundImg, noDeviceFoundText,
          progressBar, searchingStatusLabel, tryAgainText);
    }
    // For example, with addManuallyButton present but customToolbar missing, the block breaks with
    // id equal to R.id.customToolbar and the message names that id; the later views are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
