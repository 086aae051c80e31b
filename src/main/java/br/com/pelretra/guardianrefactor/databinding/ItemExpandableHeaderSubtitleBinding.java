/*
 * Wraps an inflated item_expandable_header_subtitle layout under a ConstraintLayout root, exposing
 * an arrow image, title and subtitle text views and a divider view. inflate builds the tree
 * without attaching it and hands it to bind. bind searches below the root for four IDs in the
 * order arrowIcon, headerSubtitle, headerTitle, menuDivisor. All four must be present; the first
 * one not found is named in a NullPointerException and no binding is returned.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemExpandableHeaderSubtitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView arrowIcon;

  @NonNull
  public final AppCompatTextView headerSubtitle;

  @NonNull
  public final AppCompatTextView headerTitle;

  /**
   * Typed only as View, so any view class with this ID satisfies the lookup, and callers get no
   * widget-specific methods.
   */
  @NonNull
  public final View menuDivisor;

  private ItemExpandableHeaderSubtitleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView arrowIcon, @NonNull AppCompatTextView headerSubtitle,
      @NonNull AppCompatTextView headerTitle, @NonNull View menuDivisor) {
    this.rootView = rootView;
    this.arrowIcon = arrowIcon;
    this.headerSubtitle = headerSubtitle;
    this.headerTitle = headerTitle;
    this.menuDivisor = menuDivisor;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemExpandableHeaderSubtitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemExpandableHeaderSubtitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_expandable_header_subtitle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemExpandableHeaderSubtitleBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    missingId: {
      id = R.id.arrowIcon;
      // findChildViewById casts its result to the declared type, so a view with this ID that is
      // not an AppCompatImageView raises ClassCastException instead of being treated as missing.
      AppCompatImageView arrowIcon = ViewBindings.findChildViewById(rootView, id);
      if (arrowIcon == null) {
        break missingId;
      }

      id = R.id.headerSubtitle;
      AppCompatTextView headerSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (headerSubtitle == null) {
        break missingId;
      }

      id = R.id.headerTitle;
      AppCompatTextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.menuDivisor;
      View menuDivisor = ViewBindings.findChildViewById(rootView, id);
      if (menuDivisor == null) {
        break missingId;
      }

      return new ItemExpandableHeaderSubtitleBinding((ConstraintLayout) rootView, arrowIcon,
          headerSubtitle, headerTitle, menuDivisor);
    }
    // getResourceName turns the numeric ID into the package-qualified name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
