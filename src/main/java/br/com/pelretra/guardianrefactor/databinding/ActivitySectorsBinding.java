/*
 * Binds the activity_sectors layout, a LinearLayout root with an included toolbar and a
 * RecyclerView, to typed fields. inflate builds the tree and passes its root to bind. bind finds
 * both children by id and wraps the toolbar in CustomToolbarBinding. If a child is missing, bind
 * throws a NullPointerException naming the first missing id instead of returning a partly filled
 * binding.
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

public final class ActivitySectorsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding for the included toolbar, not the toolbar view.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final RecyclerView sectorsList;

  private ActivitySectorsBinding(@NonNull LinearLayout rootView,
      @NonNull CustomToolbarBinding customToolbar, @NonNull RecyclerView sectorsList) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.sectorsList = sectorsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySectorsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySectorsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the value given to bind is the layout root and not the
    // parent; the addView below does the attaching.
    View root = inflater.inflate(R.layout.activity_sectors, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySectorsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The toolbar is checked first, so if both views are missing, the message names
      // customToolbar.
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.sectorsList;
      RecyclerView sectorsList = ViewBindings.findChildViewById(rootView, id);
      if (sectorsList == null) {
        break missingId;
      }

      return new ActivitySectorsBinding((LinearLayout) rootView, binding_customToolbar, sectorsList);
    }
    // id still holds the id of the failing lookup; without sectorsList, for example, the message
    // ends in id/sectorsList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
