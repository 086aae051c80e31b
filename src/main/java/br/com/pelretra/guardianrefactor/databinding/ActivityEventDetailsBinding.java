/*
 * Binds the activity_event_details layout, a LinearLayout, to typed fields: a video player, an
 * included toolbar, two buttons, a loading bar, a chip, date and hour labels, a picture container
 * and two sensor picture views. inflate creates the tree and defers to bind. bind looks up all
 * eleven views by id in a fixed order, wraps the toolbar in CustomToolbarBinding, and calls the
 * private constructor only once every lookup has succeeded. The first absent view stops binding
 * with a NullPointerException whose message carries that view's resource name.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.LoadingProgressBar;
import br.com.pelretra.guardianrefactor.utils.view.PlayerVideoView;
import br.com.pelretra.guardianrefactor.utils.view.SensorPictureView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.Chip;

public final class ActivityEventDetailsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as PlayerVideoView, so the generic result of findChildViewById is cast to it in bind; a
   * view of another class under this id throws ClassCastException at that lookup.
   */
  @NonNull
  public final PlayerVideoView channelView;

  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final MaterialButton deactivateAlarmButton;

  @NonNull
  public final LoadingProgressBar deactivateAlarmLoading;

  @NonNull
  public final MaterialButton dialToEmergencyButton;

  @NonNull
  public final Chip eventChip;

  @NonNull
  public final TextView eventDateLabel;

  @NonNull
  public final TextView eventHourLabel;

  /**
   * Bound as its own field next to sensorPictureOne and sensorPictureTwo; bind requires all three
   * to be present and checks the container first.
   */
  @NonNull
  public final LinearLayout sensorPictureLayout;

  @NonNull
  public final SensorPictureView sensorPictureOne;

  @NonNull
  public final SensorPictureView sensorPictureTwo;

  /**
   * Takes the views in the order bind found them and stores them without checks, relying on bind
   * to have rejected nulls.
   */
  private ActivityEventDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull PlayerVideoView channelView, @NonNull CustomToolbarBinding customToolbar,
      @NonNull MaterialButton deactivateAlarmButton,
      @NonNull LoadingProgressBar deactivateAlarmLoading,
      @NonNull MaterialButton dialToEmergencyButton, @NonNull Chip eventChip,
      @NonNull TextView eventDateLabel, @NonNull TextView eventHourLabel,
      @NonNull LinearLayout sensorPictureLayout, @NonNull SensorPictureView sensorPictureOne,
      @NonNull SensorPictureView sensorPictureTwo) {
    this.rootView = rootView;
    this.channelView = channelView;
    this.customToolbar = customToolbar;
    this.deactivateAlarmButton = deactivateAlarmButton;
    this.deactivateAlarmLoading = deactivateAlarmLoading;
    this.dialToEmergencyButton = dialToEmergencyButton;
    this.eventChip = eventChip;
    this.eventDateLabel = eventDateLabel;
    this.eventHourLabel = eventHourLabel;
    this.sensorPictureLayout = sensorPictureLayout;
    this.sensorPictureOne = sensorPictureOne;
    this.sensorPictureTwo = sensorPictureTwo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEventDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params from
    // a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEventDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater: the root is inflated with false and added
    // manually, so the binding wraps the layout root and not the parent.
    View root = inflater.inflate(R.layout.activity_event_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the descendants of rootView, not the whole window, so rootView must be
   * the tree built from this layout.
   */
  @NonNull
  public static ActivityEventDetailsBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup breaks out here, leaving the later views unchecked.
    missingId: {
      id = R.id.channelView;
      PlayerVideoView channelView = ViewBindings.findChildViewById(rootView, id);
      if (channelView == null) {
        break missingId;
      }

      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // The toolbar's own views are resolved by CustomToolbarBinding.bind at this point, before
      // the alarm button lookup runs.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.deactivateAlarmButton;
      MaterialButton deactivateAlarmButton = ViewBindings.findChildViewById(rootView, id);
      if (deactivateAlarmButton == null) {
        break missingId;
      }

      id = R.id.deactivateAlarmLoading;
      LoadingProgressBar deactivateAlarmLoading = ViewBindings.findChildViewById(rootView, id);
      if (deactivateAlarmLoading == null) {
        break missingId;
      }

      id = R.id.dialToEmergencyButton;
      MaterialButton dialToEmergencyButton = ViewBindings.findChildViewById(rootView, id);
      if (dialToEmergencyButton == null) {
        break missingId;
      }

      id = R.id.eventChip;
      Chip eventChip = ViewBindings.findChildViewById(rootView, id);
      if (eventChip == null) {
        break missingId;
      }

      id = R.id.eventDateLabel;
      TextView eventDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventDateLabel == null) {
        break missingId;
      }

      id = R.id.eventHourLabel;
      TextView eventHourLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventHourLabel == null) {
        break missingId;
      }

      id = R.id.sensorPictureLayout;
      LinearLayout sensorPictureLayout = ViewBindings.findChildViewById(rootView, id);
      if (sensorPictureLayout == null) {
        break missingId;
      }

      id = R.id.sensorPictureOne;
      SensorPictureView sensorPictureOne = ViewBindings.findChildViewById(rootView, id);
      if (sensorPictureOne == null) {
        break missingId;
      }

      id = R.id.sensorPictureTwo;
      SensorPictureView sensorPictureTwo = ViewBindings.findChildViewById(rootView, id);
      if (sensorPictureTwo == null) {
        break missingId;
      }

      return new ActivityEventDetailsBinding((LinearLayout) rootView, channelView,
          binding_customToolbar, deactivateAlarmButton, deactivateAlarmLoading,
          dialToEmergencyButton, eventChip, eventDateLabel, eventHourLabel, sensorPictureLayout,
          sensorPictureOne, sensorPictureTwo);
    }
    // If deactivateAlarmLoading is absent while every view before it exists, id still holds its
    // value here and the message ends with id/deactivateAlarmLoading.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
