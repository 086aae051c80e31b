/*
 * Exposes the on-screen-menu PTZ layout as typed fields: a ConstraintLayout root, two
 * MaterialButtons, five ImageViews and two nested ConstraintLayouts. inflate produces the view
 * tree from the layout resource and hands it to bind. bind is also usable on a tree inflated
 * elsewhere, as long as the root is a ConstraintLayout. bind resolves the nine required ids in
 * declaration order and builds the object only when all are present; otherwise it throws, naming
 * the first one missing.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentPtzOsdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton enterOsdMenuButton;

  @NonNull
  public final ConstraintLayout exitAndEnterButtonsLayout;

  @NonNull
  public final MaterialButton exitOsdMenuButton;

  @NonNull
  public final ImageView menuOsdArrowDown;

  @NonNull
  public final ImageView menuOsdArrowLeft;

  @NonNull
  public final ImageView menuOsdArrowRight;

  @NonNull
  public final ImageView menuOsdArrowUp;

  @NonNull
  public final ImageView menuOsdOk;

  @NonNull
  public final ConstraintLayout osdMenuArrows;

  private FragmentPtzOsdBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton enterOsdMenuButton,
      @NonNull ConstraintLayout exitAndEnterButtonsLayout,
      @NonNull MaterialButton exitOsdMenuButton, @NonNull ImageView menuOsdArrowDown,
      @NonNull ImageView menuOsdArrowLeft, @NonNull ImageView menuOsdArrowRight,
      @NonNull ImageView menuOsdArrowUp, @NonNull ImageView menuOsdOk,
      @NonNull ConstraintLayout osdMenuArrows) {
    this.rootView = rootView;
    this.enterOsdMenuButton = enterOsdMenuButton;
    this.exitAndEnterButtonsLayout = exitAndEnterButtonsLayout;
    this.exitOsdMenuButton = exitOsdMenuButton;
    this.menuOsdArrowDown = menuOsdArrowDown;
    this.menuOsdArrowLeft = menuOsdArrowLeft;
    this.menuOsdArrowRight = menuOsdArrowRight;
    this.menuOsdArrowUp = menuOsdArrowUp;
    this.menuOsdOk = menuOsdOk;
    this.osdMenuArrows = osdMenuArrows;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPtzOsdBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no container-derived LayoutParams and no attachment; the caller must place
    // getRoot() in a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPtzOsdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never requested from the inflater here, so bind receives the layout root
    // itself. The optional attachment is done explicitly afterwards, with the parent, if present,
    // used only for LayoutParams.
    View root = inflater.inflate(R.layout.fragment_ptz_osd, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true together with a null parent throws NullPointerException at
      // this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPtzOsdBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before each search, so after a break it names the view that was missing. If
    // menuOsdArrowUp is absent, id remains R.id.menuOsdArrowUp and menuOsdOk and osdMenuArrows are
    // not searched for.
    missingId: {
      id = R.id.enterOsdMenuButton;
      MaterialButton enterOsdMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (enterOsdMenuButton == null) {
        break missingId;
      }

      id = R.id.exitAndEnterButtonsLayout;
      ConstraintLayout exitAndEnterButtonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (exitAndEnterButtonsLayout == null) {
        break missingId;
      }

      id = R.id.exitOsdMenuButton;
      MaterialButton exitOsdMenuButton = ViewBindings.findChildViewById(rootView, id);
      if (exitOsdMenuButton == null) {
        break missingId;
      }

      id = R.id.menuOsdArrowDown;
      ImageView menuOsdArrowDown = ViewBindings.findChildViewById(rootView, id);
      if (menuOsdArrowDown == null) {
        break missingId;
      }

      id = R.id.menuOsdArrowLeft;
      ImageView menuOsdArrowLeft = ViewBindings.findChildViewById(rootView, id);
      if (menuOsdArrowLeft == null) {
        break missingId;
      }

      id = R.id.menuOsdArrowRight;
      ImageView menuOsdArrowRight = ViewBindings.findChildViewById(rootView, id);
      if (menuOsdArrowRight == null) {
        break missingId;
      }

      id = R.id.menuOsdArrowUp;
      ImageView menuOsdArrowUp = ViewBindings.findChildViewById(rootView, id);
      if (menuOsdArrowUp == null) {
        break missingId;
      }

      id = R.id.menuOsdOk;
      ImageView menuOsdOk = ViewBindings.findChildViewById(rootView, id);
      if (menuOsdOk == null) {
        break missingId;
      }

      id = R.id.osdMenuArrows;
      ConstraintLayout osdMenuArrows = ViewBindings.findChildViewById(rootView, id);
      if (osdMenuArrows == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view. The root must actually be a
      // ConstraintLayout, or this cast throws ClassCastException before any binding is returned.
      return new FragmentPtzOsdBinding((ConstraintLayout) rootView, enterOsdMenuButton,
          exitAndEnterButtonsLayout, exitOsdMenuButton, menuOsdArrowDown, menuOsdArrowLeft,
          menuOsdArrowRight, menuOsdArrowUp, menuOsdOk, osdMenuArrows);
    }
    // getResourceName turns the int into a package:id/entry name so the exception identifies the
    // missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
