/*
 * Binds the channel list screen: a RecyclerView for the channels and an included toolbar wrapped
 * in CustomToolbarBinding. inflate creates the layout and delegates to bind. bind resolves both
 * children by id and throws a NullPointerException naming the first one missing; otherwise it
 * returns an instance whose root is the inflated ConstraintLayout.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ActivityConfigChannelListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView channelsList;

  @NonNull
  public final CustomToolbarBinding configChannelListToolbar;

  private ActivityConfigChannelListBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView channelsList,
      @NonNull CustomToolbarBinding configChannelListToolbar) {
    this.rootView = rootView;
    this.channelsList = channelsList;
    this.configChannelListToolbar = configChannelListToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityConfigChannelListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityConfigChannelListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the returned view as the layout root; attaching to parent happens
    // afterwards and needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_config_channel_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityConfigChannelListBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; a missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.channelsList;
      // channelsList is looked up first, so if both children are missing the error names the
      // list's id.
      RecyclerView channelsList = ViewBindings.findChildViewById(rootView, id);
      if (channelsList == null) {
        break missingId;
      }

      id = R.id.configChannelListToolbar;
      View configChannelListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (configChannelListToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_configChannelListToolbar = CustomToolbarBinding.bind(configChannelListToolbar);

      // The root is cast only here, after both lookups, so a root that is not a ConstraintLayout
      // shows up as ClassCastException only when both children exist.
      return new ActivityConfigChannelListBinding((ConstraintLayout) rootView, channelsList,
          binding_configChannelListToolbar);
    }
    // id still holds the lookup that failed; getResourceName turns it into the resource name shown
    // in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
