/*
 * Binds the playback layout, which mixes required views with optional ones that bind tolerates
 * being absent. bind resolves ids in alphabetical order. Optional views and included layouts
 * become null when not found, while the five required lookups abort with a NullPointerException
 * naming the missing id. Included layouts that are found are wrapped in their own binding classes,
 * and the root doubles as playbackRelativeLayout.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.modules.gps.gpsContainer.GpsPlaybackContainer;
import br.com.pelretra.guardianrefactor.modules.ptz.PtzContainer;
import br.com.pelretra.guardianrefactor.modules.timeline.AlarmsContainer;
import br.com.pelretra.guardianrefactor.modules.timeline.TimelineContainer;
import br.com.pelretra.guardianrefactor.modules.videoAlerts.ChannelAlertsControllerContainer;

public final class ActivityPlaybackBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @Nullable
  public final AlarmsContainer alarmsContainer;

  @Nullable
  public final ItemAlarmOutputsListPlaybackBinding alarmsOutputs;

  @Nullable
  public final ChannelAlertsControllerContainer alertsLayout;

  @Nullable
  public final CustomToolbarBinding customToolbar;

  @Nullable
  public final GpsPlaybackContainer gpsLayout;

  @NonNull
  public final FrameLayout optionsFrameLayout;

  @NonNull
  public final TextView pageTextView;

  @Nullable
  public final ItemPgmControlsBinding pgms;

  /**
   * Refers to the same object as rootView, because bind assigns the root here instead of searching
   * for it.
   */
  @NonNull
  public final LinearLayout playbackRelativeLayout;

  @NonNull
  public final ViewPager2 playerViewPager;

  @Nullable
  public final PtzContainer ptzLayout;

  @NonNull
  public final FrameLayout timeLineContainer;

  @NonNull
  public final TimelineContainer timelineLayout;

  private ActivityPlaybackBinding(@NonNull LinearLayout rootView,
      @Nullable AlarmsContainer alarmsContainer,
      @Nullable ItemAlarmOutputsListPlaybackBinding alarmsOutputs,
      @Nullable ChannelAlertsControllerContainer alertsLayout,
      @Nullable CustomToolbarBinding customToolbar, @Nullable GpsPlaybackContainer gpsLayout,
      @NonNull FrameLayout optionsFrameLayout, @NonNull TextView pageTextView,
      @Nullable ItemPgmControlsBinding pgms, @NonNull LinearLayout playbackRelativeLayout,
      @NonNull ViewPager2 playerViewPager, @Nullable PtzContainer ptzLayout,
      @NonNull FrameLayout timeLineContainer, @NonNull TimelineContainer timelineLayout) {
    this.rootView = rootView;
    this.alarmsContainer = alarmsContainer;
    this.alarmsOutputs = alarmsOutputs;
    this.alertsLayout = alertsLayout;
    this.customToolbar = customToolbar;
    this.gpsLayout = gpsLayout;
    this.optionsFrameLayout = optionsFrameLayout;
    this.pageTextView = pageTextView;
    this.pgms = pgms;
    this.playbackRelativeLayout = playbackRelativeLayout;
    this.playerViewPager = playerViewPager;
    this.ptzLayout = ptzLayout;
    this.timeLineContainer = timeLineContainer;
    this.timelineLayout = timelineLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPlaybackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPlaybackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_playback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPlaybackBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.alarmsContainer;
      // No null check follows: a missing alarmsContainer is stored as null and does not end the
      // block, even though id was just set.
      AlarmsContainer alarmsContainer = ViewBindings.findChildViewById(rootView, id);

      id = R.id.alarmsOutputs;
      View alarmsOutputs = ViewBindings.findChildViewById(rootView, id);
      ItemAlarmOutputsListPlaybackBinding binding_alarmsOutputs;
      // The nested binding is built only when the included view exists; otherwise the field is
      // null and none of its children can be reached.
      if (alarmsOutputs != null) {
        binding_alarmsOutputs = ItemAlarmOutputsListPlaybackBinding.bind(alarmsOutputs);
      } else {
        binding_alarmsOutputs = null;
      }

      id = R.id.alertsLayout;
      ChannelAlertsControllerContainer alertsLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      CustomToolbarBinding binding_customToolbar;
      if (customToolbar != null) {
        binding_customToolbar = CustomToolbarBinding.bind(customToolbar);
      } else {
        binding_customToolbar = null;
      }

      id = R.id.gpsLayout;
      GpsPlaybackContainer gpsLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.optionsFrameLayout;
      FrameLayout optionsFrameLayout = ViewBindings.findChildViewById(rootView, id);
      // This is the first required check. id was reassigned at each optional step, but a break
      // happens only right after a required id is set, so the reported name always matches the
      // view that is actually missing.
      if (optionsFrameLayout == null) {
        break missingId;
      }

      id = R.id.pageTextView;
      TextView pageTextView = ViewBindings.findChildViewById(rootView, id);
      if (pageTextView == null) {
        break missingId;
      }

      id = R.id.pgms;
      View pgms = ViewBindings.findChildViewById(rootView, id);
      ItemPgmControlsBinding binding_pgms;
      // Same optional pattern as alarmsOutputs: an absent pgms view gives a null
      // ItemPgmControlsBinding.
      if (pgms != null) {
        binding_pgms = ItemPgmControlsBinding.bind(pgms);
      } else {
        binding_pgms = null;
      }

      // The root view itself is reused by cast rather than looked up by id. A root that is not a
      // LinearLayout throws ClassCastException here, before playerViewPager is checked.
      LinearLayout playbackRelativeLayout = (LinearLayout) rootView;

      id = R.id.playerViewPager;
      ViewPager2 playerViewPager = ViewBindings.findChildViewById(rootView, id);
      if (playerViewPager == null) {
        break missingId;
      }

      id = R.id.ptzLayout;
      // Optional like the other containers; a missing ptzLayout is stored as null.
      PtzContainer ptzLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.timeLineContainer;
      FrameLayout timeLineContainer = ViewBindings.findChildViewById(rootView, id);
      if (timeLineContainer == null) {
        break missingId;
      }

      id = R.id.timelineLayout;
      TimelineContainer timelineLayout = ViewBindings.findChildViewById(rootView, id);
      if (timelineLayout == null) {
        break missingId;
      }

      // Reached only when all five required views were found; the optional arguments may each be
      // null independently.
      return new ActivityPlaybackBinding((LinearLayout) rootView, alarmsContainer,
          binding_alarmsOutputs, alertsLayout, binding_customToolbar, gpsLayout, optionsFrameLayout,
          pageTextView, binding_pgms, playbackRelativeLayout, playerViewPager, ptzLayout,
          timeLineContainer, timelineLayout);
    }
    // For example, with every optional view absent and timeLineContainer also absent, the block
    // breaks after timeLineContainer's id was assigned, so its resource name appears in the
    // message and timelineLayout is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
