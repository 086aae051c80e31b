/*
 * Binds an inflated item layout whose LinearLayout root contains a TextView exposed as
 * itemFoundAddManuallyButton. Both inflate overloads read R.layout.item_found_add_manually and
 * delegate to bind. If that TextView is absent, bind throws a NullPointerException naming its id.
 * bind also casts the root to LinearLayout, so a root of any other type throws ClassCastException.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemFoundAddManuallyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemFoundAddManuallyButton;

  private ItemFoundAddManuallyBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemFoundAddManuallyButton) {
    this.rootView = rootView;
    this.itemFoundAddManuallyButton = itemFoundAddManuallyButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFoundAddManuallyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFoundAddManuallyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only provides layout params here; adding the root to it happens below and
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.item_found_add_manually, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFoundAddManuallyBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.itemFoundAddManuallyButton;
      TextView itemFoundAddManuallyButton = ViewBindings.findChildViewById(rootView, id);
      if (itemFoundAddManuallyButton == null) {
        break missingId;
      }

      return new ItemFoundAddManuallyBinding((LinearLayout) rootView, itemFoundAddManuallyButton);
    }
    // Reached only through the break above, so at this point id is always
    // R.id.itemFoundAddManuallyButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
