/*
 * Binds the view_sensor_picture layout. Its ConstraintLayout root holds a picture ImageView, a
 * LoadingProgressBar, download, reload and share ImageButtons, an error TextView, a tryAgainButton
 * TextView, and two ConstraintLayout Group helpers for an error set and a success set. inflate
 * builds the tree and hands its root to bind. bind finds all nine children by id and wraps them in
 * a binding with final fields, or throws a NullPointerException naming the first missing id. The
 * Group fields let callers change the visibility of every view a group references with one call.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.LoadingProgressBar;

public final class ViewSensorPictureBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton downloadButton;

  @NonNull
  public final LoadingProgressBar loadingView;

  @NonNull
  public final ImageButton reloadButton;

  /**
   * A Group is a layout helper, not a container. Visibility set on it applies to the views it
   * references in the layout, and those views are not reachable through this field.
   */
  @NonNull
  public final Group sensorPictureErrorGroup;

  @NonNull
  public final TextView sensorPictureErrorText;

  @NonNull
  public final ImageView sensorPictureImage;

  /**
   * This is a second Group, separate from sensorPictureErrorGroup. Which views each group covers
   * is defined in the layout, not here.
   */
  @NonNull
  public final Group sensorPictureSuccessGroup;

  @NonNull
  public final ImageButton shareButton;

  /**
   * This field is typed as TextView, so any click behaviour comes from listeners the caller sets
   * on it as a View.
   */
  @NonNull
  public final TextView tryAgainButton;

  private ViewSensorPictureBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton downloadButton, @NonNull LoadingProgressBar loadingView,
      @NonNull ImageButton reloadButton, @NonNull Group sensorPictureErrorGroup,
      @NonNull TextView sensorPictureErrorText, @NonNull ImageView sensorPictureImage,
      @NonNull Group sensorPictureSuccessGroup, @NonNull ImageButton shareButton,
      @NonNull TextView tryAgainButton) {
    this.rootView = rootView;
    this.downloadButton = downloadButton;
    this.loadingView = loadingView;
    this.reloadButton = reloadButton;
    this.sensorPictureErrorGroup = sensorPictureErrorGroup;
    this.sensorPictureErrorText = sensorPictureErrorText;
    this.sensorPictureImage = sensorPictureImage;
    this.sensorPictureSuccessGroup = sensorPictureSuccessGroup;
    this.shareButton = shareButton;
    this.tryAgainButton = tryAgainButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSensorPictureBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is returned detached and without parent layout params. Callers add getRoot() to a
    // container themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSensorPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root instead of parent. A given
    // parent still supplies layout params.
    View root = inflater.inflate(R.layout.view_sensor_picture, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSensorPictureBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The nine lookups run in field order with id set before each one, so a break leaves id on the
    // first absent view. For example, if sensorPictureErrorGroup and shareButton are both missing,
    // the message names sensorPictureErrorGroup.
    missingId: {
      id = R.id.downloadButton;
      ImageButton downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.loadingView;
      LoadingProgressBar loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.reloadButton;
      ImageButton reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.sensorPictureErrorGroup;
      Group sensorPictureErrorGroup = ViewBindings.findChildViewById(rootView, id);
      if (sensorPictureErrorGroup == null) {
        break missingId;
      }

      id = R.id.sensorPictureErrorText;
      TextView sensorPictureErrorText = ViewBindings.findChildViewById(rootView, id);
      if (sensorPictureErrorText == null) {
        break missingId;
      }

      id = R.id.sensorPictureImage;
      ImageView sensorPictureImage = ViewBindings.findChildViewById(rootView, id);
      if (sensorPictureImage == null) {
        break missingId;
      }

      id = R.id.sensorPictureSuccessGroup;
      Group sensorPictureSuccessGroup = ViewBindings.findChildViewById(rootView, id);
      if (sensorPictureSuccessGroup == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.tryAgainButton;
      TextView tryAgainButton = ViewBindings.findChildViewById(rootView, id);
      if (tryAgainButton == null) {
        break missingId;
      }

      // This is reached only when every lookup returned non-null. The cast requires the root to be
      // a ConstraintLayout.
      return new ViewSensorPictureBinding((ConstraintLayout) rootView, downloadButton, loadingView,
          reloadButton, sensorPictureErrorGroup, sensorPictureErrorText, sensorPictureImage,
          sensorPictureSuccessGroup, shareButton, tryAgainButton);
    }
    // The integer id is converted to its package:type/entry resource name so the exception message
    // identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
