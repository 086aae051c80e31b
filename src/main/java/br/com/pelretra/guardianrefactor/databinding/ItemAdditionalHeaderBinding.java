/*
 * Binds the item_additional_header layout, whose root is a ConstraintLayout, to an arrow image, an
 * icon and a name label. The root is also exposed as content. inflate creates the tree and passes
 * it to bind. bind casts the root first, then looks up the three children by id, and throws naming
 * the first missing one.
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

public final class ItemAdditionalHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, since bind passes the cast root for both arguments.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final ImageView icArrow;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView txtName;

  /**
   * Private, so instances come only from bind, with content and rootView being one view.
   */
  private ItemAdditionalHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout content, @NonNull ImageView icArrow, @NonNull ImageView icon,
      @NonNull TextView txtName) {
    this.rootView = rootView;
    this.content = content;
    this.icArrow = icArrow;
    this.icon = icon;
    this.txtName = txtName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAdditionalHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached. No parent is given, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAdditionalHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_additional_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAdditionalHeaderBinding bind(@NonNull View rootView) {
    // The root layout itself is the "content" view.
    ConstraintLayout content = (ConstraintLayout) rootView;

    // Holds the id of the last lookup, so a miss can be named. Because the root cast above runs
    // first, a wrong root type throws ClassCastException before any id is checked.
    int id;
    missingId: {
      // Order is icArrow, icon, txtName. If both icon and txtName are absent, only icon is named.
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

      // Both the first and second arguments are the root view, cast again here.
      return new ItemAdditionalHeaderBinding((ConstraintLayout) rootView, content, icArrow, icon,
          txtName);
    }
    // For a missing txtName, the message ends with id/txtName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
