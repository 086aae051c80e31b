/*
 * Binds the select-channel layout, a LinearLayout root holding a RecyclerView and a Toolbar, into
 * two typed final fields. inflate inflates the layout resource and delegates to bind. bind looks
 * up both views and returns the binding only when both exist; otherwise it throws, naming the
 * first id not found.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class FragmentSelectChannelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView channelsList;

  @NonNull
  public final Toolbar selectChannelToolbar;

  private FragmentSelectChannelBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView channelsList, @NonNull Toolbar selectChannelToolbar) {
    this.rootView = rootView;
    this.channelsList = channelsList;
    this.selectChannelToolbar = selectChannelToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSelectChannelBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no container LayoutParams and stays detached until the caller
    // adds getRoot() somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSelectChannelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the parent only shapes LayoutParams, and attachToParent set to
    // true requires a non-null parent, otherwise addView below throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_select_channel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSelectChannelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is written before each search, so if channelsList is missing, id stays R.id.channelsList
    // and the toolbar lookup is skipped.
    missingId: {
      id = R.id.channelsList;
      RecyclerView channelsList = ViewBindings.findChildViewById(rootView, id);
      if (channelsList == null) {
        break missingId;
      }

      id = R.id.selectChannelToolbar;
      Toolbar selectChannelToolbar = ViewBindings.findChildViewById(rootView, id);
      if (selectChannelToolbar == null) {
        break missingId;
      }

      // Requires the root to be a LinearLayout; any other view type makes this cast throw
      // ClassCastException.
      return new FragmentSelectChannelBinding((LinearLayout) rootView, channelsList,
          selectChannelToolbar);
    }
    // Resolves the id to its package:id/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
