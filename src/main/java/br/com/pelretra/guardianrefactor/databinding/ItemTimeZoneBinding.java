/*
 * Binds the item_time_zone layout, a ConstraintLayout root holding two text views and a divider
 * view, to typed fields. inflate builds the tree and passes its root to bind, which finds each of
 * the three children by ID and throws naming the first absent one, so every field of a returned
 * instance is non-null.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemTimeZoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView description;

  /**
   * Typed as plain View because it is used only as a view, with no text or image API needed.
   */
  @NonNull
  public final View itemDivisor;

  @NonNull
  public final AppCompatTextView title;

  /**
   * Private so that only bind, after its checks, creates instances.
   */
  private ItemTimeZoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView description, @NonNull View itemDivisor,
      @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.description = description;
    this.itemDivisor = itemDivisor;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimeZoneBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimeZoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is this item's root, not parent.
    View root = inflater.inflate(R.layout.item_time_zone, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimeZoneBinding bind(@NonNull View rootView) {
    // Looks up each child view; a missing one breaks out to report its ID.
    int id;
    missingId: {
      // id is updated before each lookup; after a break it still holds the ID of the view that was
      // absent.
      id = R.id.description;
      AppCompatTextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.itemDivisor;
      View itemDivisor = ViewBindings.findChildViewById(rootView, id);
      if (itemDivisor == null) {
        break missingId;
      }

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root cast happens only after all three lookups succeed, so a missing child is reported
      // before a wrong root type.
      return new ItemTimeZoneBinding((ConstraintLayout) rootView, description, itemDivisor, title);
    }
    // Reached only through a break; getResourceName gives a package:type/entry name such as one
    // ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
