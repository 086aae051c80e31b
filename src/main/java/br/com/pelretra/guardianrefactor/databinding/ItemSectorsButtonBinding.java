/*
 * Binds the item_sectors_button layout, exposing an arrow icon, a leading icon and a name label.
 * Its root doubles as the content field. bind casts the root first, then looks up the three
 * children in order, returning a binding only when all are present and throwing on the first
 * absent one.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemSectorsButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as the root. bind fills it from a cast of rootView, with no separate lookup.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView icArrow;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView txtName;

  private ItemSectorsButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout content, @NonNull ImageView icArrow, @NonNull ImageView icon,
      @NonNull TextView txtName) {
    this.rootView = rootView;
    this.content = content;
    this.icArrow = icArrow;
    this.icon = icon;
    this.txtName = txtName;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSectorsButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSectorsButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The item is inflated unattached so the returned view is its own root. When attachToParent is
    // true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.item_sectors_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSectorsButtonBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast before any id is assigned. A root of the wrong type therefore throws
      // ClassCastException immediately, and no lookup runs.
      ConstraintLayout content = (ConstraintLayout) rootView;

      // From here each id assignment precedes its lookup. A failure on icon, for instance, leaves
      // id at R.id.icon for the message.
      id = R.id.icArrow;
      ImageView icArrow = ViewBindings.findChildViewById(rootView, id);
      if (icArrow == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.txtName;
      TextView txtName = ViewBindings.findChildViewById(rootView, id);
      if (txtName == null) {
        break missingId;
      }

      // The root appears twice, as rootView and as content, so getRoot() and content are
      // interchangeable.
      return new ItemSectorsButtonBinding((ConstraintLayout) rootView, content, icArrow, icon,
          txtName);
    }
    // Turns the failed id into its resource name and throws. Reaching this line means at least one
    // of icArrow, icon or txtName is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
