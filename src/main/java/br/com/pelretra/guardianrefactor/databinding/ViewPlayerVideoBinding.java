/*
 * Binds the view_player_video layout, whose ConstraintLayout root holds a VideoSurface, a
 * thumbnail ImageView, a loading ProgressBar and four ImageButtons: download, player, replay and
 * share. inflate creates the tree and passes the root to bind. bind resolves each child by id and
 * returns a binding holding them, or throws a NullPointerException naming the first id not found.
 * The binding only holds references; visibility, click handling and any playback are left to code
 * that uses the fields.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface;

public final class ViewPlayerVideoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton downloadButton;

  @NonNull
  public final ProgressBar loadingProgressBar;

  @NonNull
  public final ImageButton playerButton;

  @NonNull
  public final ImageButton replayButton;

  @NonNull
  public final ImageButton shareButton;

  @NonNull
  public final ImageView thumbnail;

  /**
   * bind retrieves this app-defined view by R.id.videoSurface in the same way as the platform
   * widgets. The layout must therefore declare it with that id and type.
   */
  @NonNull
  public final VideoSurface videoSurface;

  private ViewPlayerVideoBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton downloadButton, @NonNull ProgressBar loadingProgressBar,
      @NonNull ImageButton playerButton, @NonNull ImageButton replayButton,
      @NonNull ImageButton shareButton, @NonNull ImageView thumbnail,
      @NonNull VideoSurface videoSurface) {
    this.rootView = rootView;
    this.downloadButton = downloadButton;
    this.loadingProgressBar = loadingProgressBar;
    this.playerButton = playerButton;
    this.replayButton = replayButton;
    this.shareButton = shareButton;
    this.thumbnail = thumbnail;
    this.videoSurface = videoSurface;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPlayerVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root stays detached and gets no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPlayerVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root, which bind needs.
    // The optional add happens on the next lines.
    View root = inflater.inflate(R.layout.view_player_video, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPlayerVideoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Lookups follow the order download, loading, player, replay, share, thumbnail, videoSurface.
    // Because id is assigned right before each search, the message names only the first absent
    // view in that order, not every absent one.
    missingId: {
      id = R.id.downloadButton;
      ImageButton downloadButton = ViewBindings.findChildViewById(rootView, id);
      if (downloadButton == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      ProgressBar loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.playerButton;
      ImageButton playerButton = ViewBindings.findChildViewById(rootView, id);
      if (playerButton == null) {
        break missingId;
      }

      id = R.id.replayButton;
      ImageButton replayButton = ViewBindings.findChildViewById(rootView, id);
      if (replayButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageButton shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.videoSurface;
      VideoSurface videoSurface = ViewBindings.findChildViewById(rootView, id);
      if (videoSurface == null) {
        break missingId;
      }

      // This is reached only with all seven views found. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new ViewPlayerVideoBinding((ConstraintLayout) rootView, downloadButton,
          loadingProgressBar, playerButton, replayButton, shareButton, thumbnail, videoSurface);
    }
    // getResourceName expands the integer id into package:type/entry text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
