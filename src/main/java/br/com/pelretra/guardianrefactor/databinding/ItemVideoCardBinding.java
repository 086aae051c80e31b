/*
 * Binds the video card layout. Its text, progress bar, tab dots, ViewPager2 and inner layout
 * become plain view fields, and three included sections are wrapped in their own binding classes.
 * inflate creates the card and attaches it only if asked. bind checks each required ID in order,
 * hands included sections to their bindings' bind, and throws on the first view that is missing.
 * Callers reach the included sections' children through the nested binding fields rather than
 * through this class.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import br.com.pelretra.guardianrefactor.R;
import br.com.pelretra.guardianrefactor.utils.view.LoadingProgressBar;

import com.google.android.material.tabs.TabLayout;

public final class ItemVideoCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView addChannelsText;

  /**
   * Holds a nested binding for an included section, not a view; cardHeader and noChannelsWarn work
   * the same way.
   */
  @NonNull
  public final ItemAdditionalHeaderBinding alarmOutputsHeader;

  @NonNull
  public final ItemCardHeaderBinding cardHeader;

  @NonNull
  public final ItemNoChannelsBinding noChannelsWarn;

  @NonNull
  public final LoadingProgressBar reconnectProgressBar;

  @NonNull
  public final TabLayout tabDots;

  @NonNull
  public final ConstraintLayout videoCardConstraintLayout;

  @NonNull
  public final ViewPager2 vpVideos;

  private ItemVideoCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView addChannelsText,
      @NonNull ItemAdditionalHeaderBinding alarmOutputsHeader,
      @NonNull ItemCardHeaderBinding cardHeader, @NonNull ItemNoChannelsBinding noChannelsWarn,
      @NonNull LoadingProgressBar reconnectProgressBar, @NonNull TabLayout tabDots,
      @NonNull ConstraintLayout videoCardConstraintLayout, @NonNull ViewPager2 vpVideos) {
    this.rootView = rootView;
    this.addChannelsText = addChannelsText;
    this.alarmOutputsHeader = alarmOutputsHeader;
    this.cardHeader = cardHeader;
    this.noChannelsWarn = noChannelsWarn;
    this.reconnectProgressBar = reconnectProgressBar;
    this.tabDots = tabDots;
    this.videoCardConstraintLayout = videoCardConstraintLayout;
    this.vpVideos = vpVideos;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemVideoCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemVideoCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the parent only supplies layout params. The explicit addView then
    // attaches the view only when asked, so parent must be non-null in that case.
    View root = inflater.inflate(R.layout.item_video_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemVideoCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.addChannelsText;
      AppCompatTextView addChannelsText = ViewBindings.findChildViewById(rootView, id);
      if (addChannelsText == null) {
        break missingId;
      }

      id = R.id.alarmOutputsHeader;
      // Included sections are found as a plain View and then bound by their own class. That inner
      // bind runs before the remaining lookups, so any failure inside it surfaces here, before
      // later outer IDs such as reconnectProgressBar are checked.
      View alarmOutputsHeader = ViewBindings.findChildViewById(rootView, id);
      if (alarmOutputsHeader == null) {
        break missingId;
      }
      ItemAdditionalHeaderBinding binding_alarmOutputsHeader = ItemAdditionalHeaderBinding.bind(alarmOutputsHeader);

      id = R.id.cardHeader;
      View cardHeader = ViewBindings.findChildViewById(rootView, id);
      if (cardHeader == null) {
        break missingId;
      }
      ItemCardHeaderBinding binding_cardHeader = ItemCardHeaderBinding.bind(cardHeader);

      id = R.id.noChannelsWarn;
      View noChannelsWarn = ViewBindings.findChildViewById(rootView, id);
      if (noChannelsWarn == null) {
        break missingId;
      }
      ItemNoChannelsBinding binding_noChannelsWarn = ItemNoChannelsBinding.bind(noChannelsWarn);

      id = R.id.reconnectProgressBar;
      LoadingProgressBar reconnectProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (reconnectProgressBar == null) {
        break missingId;
      }

      id = R.id.tabDots;
      TabLayout tabDots = ViewBindings.findChildViewById(rootView, id);
      if (tabDots == null) {
        break missingId;
      }

      id = R.id.videoCardConstraintLayout;
      ConstraintLayout videoCardConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (videoCardConstraintLayout == null) {
        break missingId;
      }

      id = R.id.vpVideos;
      ViewPager2 vpVideos = ViewBindings.findChildViewById(rootView, id);
      if (vpVideos == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all eight lookups succeed, so a wrong root
      // type appears as a ClassCastException only when every required child exists.
      return new ItemVideoCardBinding((ConstraintLayout) rootView, addChannelsText,
          binding_alarmOutputsHeader, binding_cardHeader, binding_noChannelsWarn,
          reconnectProgressBar, tabDots, videoCardConstraintLayout, vpVideos);
    }
    // id is set only by this method's own lookups, not by the nested bind calls. A name such as
    // cardHeader here therefore means the included section's root itself was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
