/*
 * Binds the dashboard screen, whose MotionLayout root holds a chips list, a main RecyclerView, two
 * empty-state texts, an image and an included connection container. The inflate overloads build
 * the layout and pass its root to bind, which checks each required child and creates the binding
 * only when all are present.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class FragmentDashboardBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  @NonNull
  public final RecyclerView chipsList;

  /**
   * A nested binding, not a raw view: bind finds the included container's root view and wraps it
   * with ItemConnectionContainerBinding.bind, so callers reach its children through this field.
   */
  @NonNull
  public final ItemConnectionContainerBinding connectionContainer;

  /**
   * The same object as rootView; bind fills it by casting the root.
   */
  @NonNull
  public final MotionLayout dashboardLayout;

  @NonNull
  public final AppCompatImageView pelretraLogo;

  @NonNull
  public final AppCompatTextView noDevicesAssociatedWithGroupText;

  @NonNull
  public final AppCompatTextView noDevicesText;

  @NonNull
  public final RecyclerView recyclerView;

  private FragmentDashboardBinding(@NonNull MotionLayout rootView,
      @NonNull RecyclerView chipsList, @NonNull ItemConnectionContainerBinding connectionContainer,
      @NonNull MotionLayout dashboardLayout, @NonNull AppCompatImageView pelretraLogo,
      @NonNull AppCompatTextView noDevicesAssociatedWithGroupText,
      @NonNull AppCompatTextView noDevicesText, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.chipsList = chipsList;
    this.connectionContainer = connectionContainer;
    this.dashboardLayout = dashboardLayout;
    this.pelretraLogo = pelretraLogo;
    this.noDevicesAssociatedWithGroupText = noDevicesAssociatedWithGroupText;
    this.noDevicesText = noDevicesText;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDashboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is this layout's root rather than parent, and
    // bind requires that root; a given parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_dashboard, parent, false);
    // A true attachToParent requires a non-null parent, because the root is then added to it by
    // hand.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDashboardBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one breaks out with its id.
    int id;
    missingId: {
      id = R.id.chipsList;
      RecyclerView chipsList = ViewBindings.findChildViewById(rootView, id);
      if (chipsList == null) {
        break missingId;
      }

      id = R.id.connectionContainer;
      // Looked up as a plain View and wrapped only after the null check, so a missing include is
      // reported under this id.
      View connectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectionContainer == null) {
        break missingId;
      }
      ItemConnectionContainerBinding binding_connectionContainer = ItemConnectionContainerBinding.bind(connectionContainer);

      // The cast comes after the first two lookups, so a missing chipsList or connectionContainer
      // is reported even when the root is not a MotionLayout; after that, a wrong root type throws
      // ClassCastException before the remaining lookups run.
      MotionLayout dashboardLayout = (MotionLayout) rootView;

      id = R.id.pelretraLogo;
      AppCompatImageView pelretraLogo = ViewBindings.findChildViewById(rootView, id);
      if (pelretraLogo == null) {
        break missingId;
      }

      id = R.id.noDevicesAssociatedWithGroupText;
      AppCompatTextView noDevicesAssociatedWithGroupText = ViewBindings.findChildViewById(rootView, id);
      if (noDevicesAssociatedWithGroupText == null) {
        break missingId;
      }

      id = R.id.noDevicesText;
      AppCompatTextView noDevicesText = ViewBindings.findChildViewById(rootView, id);
      if (noDevicesText == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new FragmentDashboardBinding((MotionLayout) rootView, chipsList,
          binding_connectionContainer, dashboardLayout, pelretraLogo,
          noDevicesAssociatedWithGroupText, noDevicesText, recyclerView);
    }
    // id holds the failed lookup, and getResourceName gives its full name, for example one ending
    // in id/noDevicesText when only that text view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
