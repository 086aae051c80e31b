/*
 * Turns the partitions layout into a holder of its LinearLayout root, the included toolbar's own
 * binding and the partitionsList RecyclerView. inflate always ends in bind, which resolves the two
 * children in order and throws a NullPointerException naming the first id not found.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ActivityPartitionsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds the nested binding of the included toolbar, not the toolbar view itself, so the
   * toolbar's own children are reached through this field.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final RecyclerView partitionsList;

  private ActivityPartitionsBinding(@NonNull LinearLayout rootView,
      @NonNull CustomToolbarBinding customToolbar, @NonNull RecyclerView partitionsList) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.partitionsList = partitionsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPartitionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPartitionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params; with attachToParent true it must be
    // non-null for addView.
    View root = inflater.inflate(R.layout.activity_partitions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPartitionsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // The toolbar is wrapped only after it is found, so a missing toolbar is reported by its own
      // id before partitionsList is ever checked.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.partitionsList;
      RecyclerView partitionsList = ViewBindings.findChildViewById(rootView, id);
      if (partitionsList == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new ActivityPartitionsBinding((LinearLayout) rootView, binding_customToolbar,
          partitionsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
