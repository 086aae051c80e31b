/*
 * Gives typed access to the views of the item_single_video_options layout, so callers reach its
 * buttons without repeated ID lookups. Both inflate overloads build the view tree and hand its
 * root to bind, which resolves each child by ID and passes them all to the private constructor;
 * bind is the only place instances are created. The root LinearLayout also serves as
 * actionsToolbar. Fields marked nullable are left null when the inflated layout lacks that view,
 * so callers must check them before use, while bind guarantees the non-null ones.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemSingleVideoOptionsBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind stores the same object in actionsToolbar.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not looked up by ID: bind casts the root view itself into this field.
   */
  @NonNull
  public final LinearLayout actionsToolbar;

  /**
   * Null when the inflated layout has no such view, because bind never rejects a missing optional
   * button; the same holds for every field annotated nullable here.
   */
  @Nullable
  public final ImageButton alertsButton;

  @Nullable
  public final ImageButton frameAdvanceButton;

  @NonNull
  public final ImageButton fullscreenButton;

  @NonNull
  public final ImageButton gridButton;

  @NonNull
  public final ImageButton hdButton;

  @Nullable
  public final ImageButton landscapeTimelineButton;

  @Nullable
  public final ImageButton liveButtonLand;

  @NonNull
  public final ImageButton microphoneButton;

  @NonNull
  public final ImageButton pictureButton;

  @Nullable
  public final ImageButton playPauseButton;

  @NonNull
  public final ImageButton recordButton;

  @NonNull
  public final ImageButton speakerButton;

  @Nullable
  public final ImageView videoAdvanceButton;

  /**
   * Only bind calls this, after checking every non-null view, so the annotations record checks
   * already made rather than checks done here.
   */
  private ItemSingleVideoOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout actionsToolbar, @Nullable ImageButton alertsButton,
      @Nullable ImageButton frameAdvanceButton, @NonNull ImageButton fullscreenButton,
      @NonNull ImageButton gridButton, @NonNull ImageButton hdButton,
      @Nullable ImageButton landscapeTimelineButton, @Nullable ImageButton liveButtonLand,
      @NonNull ImageButton microphoneButton, @NonNull ImageButton pictureButton,
      @Nullable ImageButton playPauseButton, @NonNull ImageButton recordButton,
      @NonNull ImageButton speakerButton, @Nullable ImageView videoAdvanceButton) {
    this.rootView = rootView;
    this.actionsToolbar = actionsToolbar;
    this.alertsButton = alertsButton;
    this.frameAdvanceButton = frameAdvanceButton;
    this.fullscreenButton = fullscreenButton;
    this.gridButton = gridButton;
    this.hdButton = hdButton;
    this.landscapeTimelineButton = landscapeTimelineButton;
    this.liveButtonLand = liveButtonLand;
    this.microphoneButton = microphoneButton;
    this.pictureButton = pictureButton;
    this.playPauseButton = playPauseButton;
    this.recordButton = recordButton;
    this.speakerButton = speakerButton;
    this.videoAdvanceButton = videoAdvanceButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSingleVideoOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater gives the root no layout params from a container, and the view
    // is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSingleVideoOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching is wanted: the parent still supplies layout
    // params, but with true inflate would return the parent instead of the layout's top view, and
    // bind would then cast the wrong view.
    View root = inflater.inflate(R.layout.item_single_video_options, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSingleVideoOptionsBinding bind(@NonNull View rootView) {
    // Looks up each child view; a missing required one breaks out to report its ID.
    // Views absent from some layout variants are allowed to be null.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout fails with
      // ClassCastException rather than the missing-view message.
      LinearLayout actionsToolbar = (LinearLayout) rootView;

      ImageButton alertsButton = ViewBindings.findChildViewById(rootView, R.id.alertsButton);

      ImageButton frameAdvanceButton = ViewBindings.findChildViewById(rootView, R.id.frameAdvanceButton);

      // id is set before each required lookup so that, after a break, the code below the block
      // knows which view was absent.
      id = R.id.fullscreenButton;
      ImageButton fullscreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullscreenButton == null) {
        break missingId;
      }

      id = R.id.gridButton;
      ImageButton gridButton = ViewBindings.findChildViewById(rootView, id);
      if (gridButton == null) {
        break missingId;
      }

      id = R.id.hdButton;
      ImageButton hdButton = ViewBindings.findChildViewById(rootView, id);
      if (hdButton == null) {
        break missingId;
      }

      ImageButton landscapeTimelineButton = ViewBindings.findChildViewById(rootView, R.id.landscapeTimelineButton);

      ImageButton liveButtonLand = ViewBindings.findChildViewById(rootView, R.id.liveButtonLand);

      id = R.id.microphoneButton;
      ImageButton microphoneButton = ViewBindings.findChildViewById(rootView, id);
      if (microphoneButton == null) {
        break missingId;
      }

      id = R.id.pictureButton;
      ImageButton pictureButton = ViewBindings.findChildViewById(rootView, id);
      if (pictureButton == null) {
        break missingId;
      }

      ImageButton playPauseButton = ViewBindings.findChildViewById(rootView, R.id.playPauseButton);

      id = R.id.recordButton;
      ImageButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.speakerButton;
      ImageButton speakerButton = ViewBindings.findChildViewById(rootView, id);
      if (speakerButton == null) {
        break missingId;
      }

      ImageView videoAdvanceButton = ViewBindings.findChildViewById(rootView, R.id.videoAdvanceButton);

      // Reached only when all seven required buttons were found; the six optional views may each
      // still be null.
      return new ItemSingleVideoOptionsBinding((LinearLayout) rootView, actionsToolbar, alertsButton,
          frameAdvanceButton, fullscreenButton, gridButton, hdButton, landscapeTimelineButton,
          liveButtonLand, microphoneButton, pictureButton, playPauseButton, recordButton,
          speakerButton, videoAdvanceButton);
    }
    // Reached only through a break; getResourceName turns the numeric id into a package:type/entry
    // name, so the message ends with id/fullscreenButton when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Only the first missing view is reported, because the lookups stop at the first break; the
    // order of the checks above decides which one that is.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
