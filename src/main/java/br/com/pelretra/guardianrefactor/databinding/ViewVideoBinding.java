/*
 * Binds the view_video layout. Its ConstraintLayout root holds a VideoSurface, a snapshot image, a
 * progress bar, a no-records area with icon and text, several icon ImageViews, a whiteView, and an
 * optional recordingBorder. inflate builds the tree and passes its root to bind. bind resolves
 * each required child by id, throws a NullPointerException naming the first one missing, and
 * otherwise returns a binding. Unlike every other field, recordingBorder may be null, and
 * surfaceLayout is not looked up by id but is the root itself.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface;

public final class ViewVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icAdd;

  @NonNull
  public final ImageView icNoRecords;

  @NonNull
  public final ImageView icRefresh;

  @NonNull
  public final ImageView iconCheck;

  @NonNull
  public final View noRecordsLayout;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * This field is nullable because bind stores whatever its lookup returns without a check, so
   * callers must test it before use.
   */
  @Nullable
  public final View recordingBorder;

  @NonNull
  public final ImageView snapshot;

  /**
   * This field holds the same object as rootView, because bind assigns the root to it instead of
   * searching for a child.
   */
  @NonNull
  public final ConstraintLayout surfaceLayout;

  @NonNull
  public final TextView textNoRecords;

  @NonNull
  public final VideoSurface videoSurface;

  @NonNull
  public final View whiteView;

  private ViewVideoBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icAdd,
      @NonNull ImageView icNoRecords, @NonNull ImageView icRefresh, @NonNull ImageView iconCheck,
      @NonNull View noRecordsLayout, @NonNull ProgressBar progressBar,
      @Nullable View recordingBorder, @NonNull ImageView snapshot,
      @NonNull ConstraintLayout surfaceLayout, @NonNull TextView textNoRecords,
      @NonNull VideoSurface videoSurface, @NonNull View whiteView) {
    this.rootView = rootView;
    this.icAdd = icAdd;
    this.icNoRecords = icNoRecords;
    this.icRefresh = icRefresh;
    this.iconCheck = iconCheck;
    this.noRecordsLayout = noRecordsLayout;
    this.progressBar = progressBar;
    this.recordingBorder = recordingBorder;
    this.snapshot = snapshot;
    this.surfaceLayout = surfaceLayout;
    this.textNoRecords = textNoRecords;
    this.videoSurface = videoSurface;
    this.whiteView = whiteView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // The root is left detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root rather than parent,
    // which is what bind expects.
    View root = inflater.inflate(R.layout.view_video, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewVideoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each required view sets id before its lookup, so a break reports the first absent one. The
    // recordingBorder lookup never touches id, so its absence cannot end the block or appear in
    // the message.
    missingId: {
      id = R.id.icAdd;
      ImageView icAdd = ViewBindings.findChildViewById(rootView, id);
      if (icAdd == null) {
        break missingId;
      }

      id = R.id.icNoRecords;
      ImageView icNoRecords = ViewBindings.findChildViewById(rootView, id);
      if (icNoRecords == null) {
        break missingId;
      }

      id = R.id.icRefresh;
      ImageView icRefresh = ViewBindings.findChildViewById(rootView, id);
      if (icRefresh == null) {
        break missingId;
      }

      id = R.id.iconCheck;
      ImageView iconCheck = ViewBindings.findChildViewById(rootView, id);
      if (iconCheck == null) {
        break missingId;
      }

      id = R.id.noRecordsLayout;
      View noRecordsLayout = ViewBindings.findChildViewById(rootView, id);
      if (noRecordsLayout == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Optional view; may be absent in some layout variants.
      View recordingBorder = ViewBindings.findChildViewById(rootView, R.id.recordingBorder);

      id = R.id.snapshot;
      ImageView snapshot = ViewBindings.findChildViewById(rootView, id);
      if (snapshot == null) {
        break missingId;
      }

      // No id lookup or missing-view check applies here. This cast throws ClassCastException
      // before textNoRecords is searched if the root is not a ConstraintLayout.
      ConstraintLayout surfaceLayout = (ConstraintLayout) rootView;

      id = R.id.textNoRecords;
      TextView textNoRecords = ViewBindings.findChildViewById(rootView, id);
      if (textNoRecords == null) {
        break missingId;
      }

      id = R.id.videoSurface;
      VideoSurface videoSurface = ViewBindings.findChildViewById(rootView, id);
      if (videoSurface == null) {
        break missingId;
      }

      id = R.id.whiteView;
      View whiteView = ViewBindings.findChildViewById(rootView, id);
      if (whiteView == null) {
        break missingId;
      }

      // Passing rootView and surfaceLayout gives both fields the same ConstraintLayout instance.
      // recordingBorder is passed through even when null.
      return new ViewVideoBinding((ConstraintLayout) rootView, icAdd, icNoRecords, icRefresh,
          iconCheck, noRecordsLayout, progressBar, recordingBorder, snapshot, surfaceLayout,
          textNoRecords, videoSurface, whiteView);
    }
    // getResourceName turns the integer id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
