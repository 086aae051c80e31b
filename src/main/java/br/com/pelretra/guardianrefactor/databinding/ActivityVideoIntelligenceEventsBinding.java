/*
 * Binds a layout with a ConstraintLayout root holding an included toolbar and a ViewPager2.
 * inflate creates the tree and passes its root to bind, which resolves both children by ID, wraps
 * the toolbar in its own binding and throws a NullPointerException naming the first absent one.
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

public final class ActivityVideoIntelligenceEventsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomToolbarBinding ivsToolbar;

  @NonNull
  public final ViewPager2 viewPager;

  private ActivityVideoIntelligenceEventsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomToolbarBinding ivsToolbar, @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.ivsToolbar = ivsToolbar;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityVideoIntelligenceEventsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityVideoIntelligenceEventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached so the returned view is the layout root; attachToParent true needs
    // a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_video_intelligence_events, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityVideoIntelligenceEventsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Toolbar first, then pager: the toolbar binding is built before the pager lookup, so a
    // missing pager still fails after CustomToolbarBinding.bind has run.
    missingId: {
      id = R.id.ivsToolbar;
      View ivsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (ivsToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_ivsToolbar = CustomToolbarBinding.bind(ivsToolbar);

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout or this cast throws ClassCastException.
      return new ActivityVideoIntelligenceEventsBinding((ConstraintLayout) rootView,
          binding_ivsToolbar, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
