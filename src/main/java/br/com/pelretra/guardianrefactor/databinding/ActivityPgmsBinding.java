/*
 * Wraps the activity_pgms layout as a typed holder of its LinearLayout root, a
 * CustomToolbarBinding for the included toolbar and the pgmsList RecyclerView. Both inflate
 * overloads finish in bind, which finds the two children in order and throws a
 * NullPointerException naming the first missing id.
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

public final class ActivityPgmsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding rather than a plain view; its fields give access to the toolbar's children.
   */
  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final RecyclerView pgmsList;

  private ActivityPgmsBinding(@NonNull LinearLayout rootView,
      @NonNull CustomToolbarBinding customToolbar, @NonNull RecyclerView pgmsList) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.pgmsList = pgmsList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPgmsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPgmsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating never attaches; adding to parent happens only when requested, and then parent must
    // not be null.
    View root = inflater.inflate(R.layout.activity_pgms, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPgmsBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id, which is then reported.
    int id;
    missingId: {
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // Reached only once the toolbar view exists, so the nested bind always gets a non-null view.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.pgmsList;
      RecyclerView pgmsList = ViewBindings.findChildViewById(rootView, id);
      if (pgmsList == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new ActivityPgmsBinding((LinearLayout) rootView, binding_customToolbar, pgmsList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
