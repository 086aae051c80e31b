/*
 * Gives typed access to the item_ptz_container layout: a TabLayout, a MaterialButton named
 * timelineButton, and a ViewPager2 named viewPagerPtzMenus inside a root ConstraintLayout. inflate
 * builds the tree and optionally attaches it to a parent. bind finds the three children by ID in
 * field order and wraps them. Only references are held here, and nothing in this code connects the
 * tabs to the pager.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;

public final class ItemPtzContainerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final MaterialButton timelineButton;

  @NonNull
  public final ViewPager2 viewPagerPtzMenus;

  private ItemPtzContainerBinding(@NonNull ConstraintLayout rootView, @NonNull TabLayout tabLayout,
      @NonNull MaterialButton timelineButton, @NonNull ViewPager2 viewPagerPtzMenus) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.timelineButton = timelineButton;
    this.viewPagerPtzMenus = viewPagerPtzMenus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPtzContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPtzContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and adding the root afterwards keeps root as the item view, since
    // attaching inside inflate would return the parent instead; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_ptz_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPtzContainerBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each lookup, so a break leaves it naming the first missing child,
    // for example R.id.timelineButton if only the button is absent.
    missingId: {
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.timelineButton;
      MaterialButton timelineButton = ViewBindings.findChildViewById(rootView, id);
      if (timelineButton == null) {
        break missingId;
      }

      id = R.id.viewPagerPtzMenus;
      ViewPager2 viewPagerPtzMenus = ViewBindings.findChildViewById(rootView, id);
      if (viewPagerPtzMenus == null) {
        break missingId;
      }

      return new ItemPtzContainerBinding((ConstraintLayout) rootView, tabLayout, timelineButton,
          viewPagerPtzMenus);
    }
    // Turns the stored ID into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
