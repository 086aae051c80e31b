/*
 * Binds the item_radio_button_text layout, exposing its two text views, its radio button and its
 * root layout as final fields. The inflate overloads delegate to bind, which checks children in a
 * fixed order and throws on the first one it cannot find, so a returned binding always has every
 * field filled.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemRadioButtonTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView itemSubtitle;

  @NonNull
  public final AppCompatTextView itemTitle;

  /**
   * Refers to the same object as rootView. bind takes it by casting the root rather than by a
   * child lookup.
   */
  @NonNull
  public final ConstraintLayout layoutListItem;

  @NonNull
  public final AppCompatRadioButton radioBtnItem;

  private ItemRadioButtonTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView itemSubtitle, @NonNull AppCompatTextView itemTitle,
      @NonNull ConstraintLayout layoutListItem, @NonNull AppCompatRadioButton radioBtnItem) {
    this.rootView = rootView;
    this.itemSubtitle = itemSubtitle;
    this.itemTitle = itemTitle;
    this.layoutListItem = layoutListItem;
    this.radioBtnItem = radioBtnItem;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRadioButtonTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRadioButtonTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the item's root instead of parent, so bind receives the
    // right view. When attachToParent is true, parent must not be null because addView is then
    // called on it.
    View root = inflater.inflate(R.layout.item_radio_button_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRadioButtonTextBinding bind(@NonNull View rootView) {
    // Records the id of each lookup in turn (subtitle, title, radio button). After a break it
    // identifies which view was missing.
    int id;
    missingId: {
      id = R.id.itemSubtitle;
      AppCompatTextView itemSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (itemSubtitle == null) {
        break missingId;
      }

      id = R.id.itemTitle;
      AppCompatTextView itemTitle = ViewBindings.findChildViewById(rootView, id);
      if (itemTitle == null) {
        break missingId;
      }

      // No lookup and no break here. If the root is not a ConstraintLayout, the cast throws
      // ClassCastException before the radio button is searched.
      ConstraintLayout layoutListItem = (ConstraintLayout) rootView;

      id = R.id.radioBtnItem;
      AppCompatRadioButton radioBtnItem = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnItem == null) {
        break missingId;
      }

      return new ItemRadioButtonTextBinding((ConstraintLayout) rootView, itemSubtitle, itemTitle,
          layoutListItem, radioBtnItem);
    }
    // Builds a message from the resource name. A layout lacking radioBtnItem, for example, yields
    // "Missing required view with ID: <package>:id/radioBtnItem".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
