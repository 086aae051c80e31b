/*
 * Wraps the item_new_group layout in a holder of typed references that are fixed at construction.
 * inflate builds the view tree from that layout, adds it to a parent only when asked, and hands
 * the root to bind, which looks up the single required child by ID. The root LinearLayout is
 * exposed both by getRoot and as newGroupView, so both return the same object.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemNewGroupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView createGroupIcon;

  @NonNull
  public final LinearLayout newGroupView;

  private ItemNewGroupBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView createGroupIcon, @NonNull LinearLayout newGroupView) {
    this.rootView = rootView;
    this.createGroupIcon = createGroupIcon;
    this.newGroupView = newGroupView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewGroupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNewGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false and adds the root afterwards; parent must be
    // non-null when attachToParent is true, or addView fails.
    View root = inflater.inflate(R.layout.item_new_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNewGroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      id = R.id.createGroupIcon;
      ImageView createGroupIcon = ViewBindings.findChildViewById(rootView, id);
      if (createGroupIcon == null) {
        break missingId;
      }

      LinearLayout newGroupView = (LinearLayout) rootView;

      return new ItemNewGroupBinding((LinearLayout) rootView, createGroupIcon, newGroupView);
    }
    // Reached only through break, while id still holds the ID whose lookup gave null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
