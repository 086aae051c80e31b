/*
 * Gives typed access to the groups screen layout: a list, a text view, a floating action button
 * and the included toolbar. The inflate overloads inflate the layout and pass its root to bind.
 * bind resolves the toolbar first and wraps it in a CustomToolbarBinding, then finds the other
 * views in turn. It builds the binding through the private constructor. The first id not found
 * makes bind throw an exception naming it.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Typed references to the views of activity_groups, looked up once when the binding is created.
 */
public final class ActivityGroupsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the included toolbar's own binding, not a raw view.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final RecyclerView groupList;

  @NonNull
  public final TextView textNoGroups;

  /**
   * Private, so every instance goes through the null checks in bind.
   */
  private ActivityGroupsBinding(@NonNull LinearLayout rootView, @NonNull CustomToolbarBinding customToolbar, @NonNull FloatingActionButton fab, @NonNull RecyclerView groupList, @NonNull TextView textNoGroups) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.fab = fab;
    this.groupList = groupList;
    this.textNoGroups = textNoGroups;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGroupsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGroupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root instead of parent, and parent only supplies
    // layout params. Attaching afterwards with addView requires a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_groups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGroupsBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks straight to the throw with id still set. Because the toolbar is
    // searched first, a layout missing both the toolbar and fab reports only the toolbar.
    missingId: {
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // Runs before fab, groupList and textNoGroups are looked up, so it is called even if one of
      // them is later found missing.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.groupList;
      RecyclerView groupList = ViewBindings.findChildViewById(rootView, id);
      if (groupList == null) {
        break missingId;
      }

      id = R.id.textNoGroups;
      TextView textNoGroups = ViewBindings.findChildViewById(rootView, id);
      if (textNoGroups == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root given to bind is not a LinearLayout.
      return new ActivityGroupsBinding((LinearLayout) rootView, binding_customToolbar, fab, groupList, textNoGroups);
    }
    // Reached only through a break. The message uses the package:type/entry name of the failed id,
    // and getResourceName throws Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
