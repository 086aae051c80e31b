/*
 * Gives typed access to the item_pgm_controls layout: a back button, a RecyclerView named
 * devicesList, and the root LinearLayout, which is also exposed as pgmsLayout. inflate builds the
 * tree and optionally attaches it to a parent. bind then resolves the two children by ID and fails
 * on the first one missing.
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

import com.google.android.material.button.MaterialButton;

public final class ItemPgmControlsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton backButton;

  @NonNull
  public final RecyclerView devicesList;

  /**
   * Same object as the root returned by getRoot; bind assigns it without a lookup.
   */
  @NonNull
  public final LinearLayout pgmsLayout;

  private ItemPgmControlsBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton backButton, @NonNull RecyclerView devicesList,
      @NonNull LinearLayout pgmsLayout) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.devicesList = devicesList;
    this.pgmsLayout = pgmsLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPgmControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPgmControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so that bind always receives the inflated root, because
    // attaching inside inflate would return the parent; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.item_pgm_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPgmControlsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup; if backButton is missing, the break happens at once and
    // devicesList is never searched.
    missingId: {
      id = R.id.backButton;
      MaterialButton backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.devicesList;
      RecyclerView devicesList = ViewBindings.findChildViewById(rootView, id);
      if (devicesList == null) {
        break missingId;
      }

      LinearLayout pgmsLayout = (LinearLayout) rootView;

      return new ItemPgmControlsBinding((LinearLayout) rootView, backButton, devicesList,
          pgmsLayout);
    }
    // The exception text names the missing child by its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
