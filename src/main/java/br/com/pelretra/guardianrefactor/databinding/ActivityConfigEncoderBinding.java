/*
 * Exposes typed views of the encoder configuration screen: an included toolbar, a channel-name row
 * made of a layout, a title text, a value text and a trailing icon, and a TabLayout beside a
 * ViewPager2. Instances come from inflate, which delegates to bind, or from bind alone on an
 * existing root. bind resolves every child by id in a fixed order and returns the instance only if
 * all of them exist. The tab layout and the pager are only held here; this class does not connect
 * them.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.tabs.TabLayout;

public final class ActivityConfigEncoderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomToolbarBinding configEncoderToolbar;

  @NonNull
  public final AppCompatImageView endIconChannelName;

  @NonNull
  public final ConstraintLayout layoutChannelName;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final AppCompatTextView textViewChannelName;

  @NonNull
  public final AppCompatTextView textViewChannelNameTitle;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so every instance has passed the null checks in bind.
   */
  private ActivityConfigEncoderBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomToolbarBinding configEncoderToolbar,
      @NonNull AppCompatImageView endIconChannelName, @NonNull ConstraintLayout layoutChannelName,
      @NonNull TabLayout tabLayout, @NonNull AppCompatTextView textViewChannelName,
      @NonNull AppCompatTextView textViewChannelNameTitle, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.configEncoderToolbar = configEncoderToolbar;
    this.endIconChannelName = endIconChannelName;
    this.layoutChannelName = layoutChannelName;
    this.tabLayout = tabLayout;
    this.textViewChannelName = textViewChannelName;
    this.textViewChannelNameTitle = textViewChannelNameTitle;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigEncoderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigEncoderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root; parent only lends layout parameters
    // until addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_config_encoder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigEncoderBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    // A failed lookup breaks out of this block with id set to the view that was missing, skipping
    // construction.
    missingId: {
      id = R.id.configEncoderToolbar;
      View configEncoderToolbar = ViewBindings.findChildViewById(rootView, id);
      if (configEncoderToolbar == null) {
        break missingId;
      }
      // The toolbar view is checked for presence here, and its inner views are resolved by
      // CustomToolbarBinding.bind.
      CustomToolbarBinding binding_configEncoderToolbar = CustomToolbarBinding.bind(configEncoderToolbar);

      id = R.id.endIconChannelName;
      AppCompatImageView endIconChannelName = ViewBindings.findChildViewById(rootView, id);
      if (endIconChannelName == null) {
        break missingId;
      }

      id = R.id.layoutChannelName;
      ConstraintLayout layoutChannelName = ViewBindings.findChildViewById(rootView, id);
      if (layoutChannelName == null) {
        break missingId;
      }

      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.textViewChannelName;
      AppCompatTextView textViewChannelName = ViewBindings.findChildViewById(rootView, id);
      if (textViewChannelName == null) {
        break missingId;
      }

      id = R.id.textViewChannelNameTitle;
      AppCompatTextView textViewChannelNameTitle = ViewBindings.findChildViewById(rootView, id);
      if (textViewChannelNameTitle == null) {
        break missingId;
      }

      id = R.id.viewPager;
      // The pager is looked up last, so it is reported missing only when every earlier view was
      // found.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root cast happens only after all seven lookups succeed; a root of another class fails
      // with ClassCastException.
      return new ActivityConfigEncoderBinding((ConstraintLayout) rootView,
          binding_configEncoderToolbar, endIconChannelName, layoutChannelName, tabLayout,
          textViewChannelName, textViewChannelNameTitle, viewPager);
    }
    // For example, if tabLayout is absent, id equals R.id.tabLayout and the exception message ends
    // with that resource's name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
