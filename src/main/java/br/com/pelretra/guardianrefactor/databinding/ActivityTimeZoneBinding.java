/*
 * Binds the time zone screen layout, whose ConstraintLayout root holds a RecyclerView for the list
 * and an included toolbar. inflate creates the views and hands the root to bind; bind finds both
 * children by ID, wraps the toolbar in its own binding, and throws if either is absent.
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

public final class ActivityTimeZoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyclerViewTimeZoneList;

  @NonNull
  public final CustomToolbarBinding toolbarTimeZone;

  private ActivityTimeZoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyclerViewTimeZoneList, @NonNull CustomToolbarBinding toolbarTimeZone) {
    this.rootView = rootView;
    this.recyclerViewTimeZoneList = recyclerViewTimeZoneList;
    this.toolbarTimeZone = toolbarTimeZone;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimeZoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimeZoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added with addView only on request, so bind always
    // gets the layout root; a null parent with attachToParent true throws NullPointerException.
    View root = inflater.inflate(R.layout.activity_time_zone, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimeZoneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The list is checked before the toolbar, so if both are missing the message names
    // recyclerViewTimeZoneList.
    missingId: {
      id = R.id.recyclerViewTimeZoneList;
      RecyclerView recyclerViewTimeZoneList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewTimeZoneList == null) {
        break missingId;
      }

      id = R.id.toolbarTimeZone;
      View toolbarTimeZone = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTimeZone == null) {
        break missingId;
      }
      CustomToolbarBinding binding_toolbarTimeZone = CustomToolbarBinding.bind(toolbarTimeZone);

      // The cast requires the root passed to bind to be a ConstraintLayout; any other root type
      // throws ClassCastException.
      return new ActivityTimeZoneBinding((ConstraintLayout) rootView, recyclerViewTimeZoneList,
          binding_toolbarTimeZone);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
