/*
 * Gives typed access to a toolbar of image buttons: fullscreenButton and three grid buttons that
 * must exist, plus three buttons that may be absent. inflate builds the tree from the options
 * layout and passes its root to bind. bind requires the four buttons and fails, naming the first
 * missing one. Optional buttons that are absent are left as null fields, so callers must
 * null-check landscapeTimelineButton, liveButtonLand and playPauseButton before use.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemMultipleVideosOptionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout actionsToolbar;

  @NonNull
  public final ImageButton fullscreenButton;

  @NonNull
  public final ImageButton grid16Button;

  @NonNull
  public final ImageButton grid4Button;

  @NonNull
  public final ImageButton grid9Button;

  @Nullable
  public final ImageButton landscapeTimelineButton;

  @Nullable
  public final ImageButton liveButtonLand;

  @Nullable
  public final ImageButton playPauseButton;

  /**
   * Only bind calls this; the last three arguments can be null, while the rest are checked before
   * the call.
   */
  private ItemMultipleVideosOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionsToolbar, @NonNull ImageButton fullscreenButton,
      @NonNull ImageButton grid16Button, @NonNull ImageButton grid4Button,
      @NonNull ImageButton grid9Button, @Nullable ImageButton landscapeTimelineButton,
      @Nullable ImageButton liveButtonLand, @Nullable ImageButton playPauseButton) {
    this.rootView = rootView;
    this.actionsToolbar = actionsToolbar;
    this.fullscreenButton = fullscreenButton;
    this.grid16Button = grid16Button;
    this.grid4Button = grid4Button;
    this.grid9Button = grid9Button;
    this.landscapeTimelineButton = landscapeTimelineButton;
    this.liveButtonLand = liveButtonLand;
    this.playPauseButton = playPauseButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMultipleVideosOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMultipleVideosOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a parent, the inflater uses it for the root's layout params but does not attach; the
    // addView below attaches only on request.
    View root = inflater.inflate(R.layout.item_multiple_videos_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMultipleVideosOptionsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view.
    int id;
    missingId: {
      // The cast runs first inside the block, so a root that is not a LinearLayout throws
      // ClassCastException before any button is searched.
      LinearLayout actionsToolbar = (LinearLayout) rootView;

      id = R.id.fullscreenButton;
      // A required lookup: a null result breaks out with id still set to this button's id.
      ImageButton fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.grid16Button;
      ImageButton grid16Button = ViewBindings.findChildViewById(rootView, id);
      if (grid16Button == null) {
        break missingId;
      }

      id = R.id.grid4Button;
      ImageButton grid4Button = ViewBindings.findChildViewById(rootView, id);
      if (grid4Button == null) {
        break missingId;
      }

      id = R.id.grid9Button;
      ImageButton grid9Button = ViewBindings.findChildViewById(rootView, id);
      if (grid9Button == null) {
        break missingId;
      }

      // Optional views: these may be absent from the layout.
      ImageButton landscapeTimelineButton = ViewBindings.findChildViewById(rootView,
          R.id.landscapeTimelineButton);

      // No null check and no assignment to id, so a missing optional button never reaches the
      // throw below.
      ImageButton liveButtonLand = ViewBindings.findChildViewById(rootView, R.id.liveButtonLand);

      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, R.id.playPauseButton);

      // Reached once all four required buttons were found, whatever the optional lookups returned.
      return new ItemMultipleVideosOptionsBinding((LinearLayout) rootView, actionsToolbar,
          fullscreenButton, grid16Button, grid4Button, grid9Button, landscapeTimelineButton,
          liveButtonLand, playPauseButton);
    }
    // For example, if grid4Button is missing, fullscreenButton and grid16Button pass, id holds
    // R.id.grid4Button, and the message names it; optional ids never appear here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
