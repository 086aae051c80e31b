/*
 * Gives typed access to the device setup layout, whose only required child is a ViewPager2. Both
 * inflate overloads inflate the layout and pass its root to bind. bind looks up the pager and
 * returns the binding, or throws an exception naming the pager's id if it is missing.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import br.com.pelretra.guardianrefactor.R;

/**
 * Typed references to the views of activity_init_device, looked up once when the binding is created.
 */
public final class ActivityInitDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewPager2 initDeviceViewPager;

  /**
   * Private, so instances exist only after bind has found the pager.
   */
  private ActivityInitDeviceBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 initDeviceViewPager) {
    this.rootView = rootView;
    this.initDeviceViewPager = initDeviceViewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInitDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInitDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the layout root itself and uses parent only for layout
    // params. When attachToParent is true, a null parent makes addView throw a
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_init_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInitDeviceBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // With a single lookup, the only id the error message can ever name is initDeviceViewPager.
      id = R.id.initDeviceViewPager;
      ViewPager2 initDeviceViewPager = ViewBindings.findChildViewById(rootView, id);
      if (initDeviceViewPager == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root given to bind is not a LinearLayout.
      return new ActivityInitDeviceBinding((LinearLayout) rootView, initDeviceViewPager);
    }
    // Reached only through the break above. getResourceName supplies the readable id name, and
    // throws Resources.NotFoundException if the resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
