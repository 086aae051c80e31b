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

/**
 * Binds the navigation drawer header. Only guardianText and pelretraImg are required, and the
 * root must be a ConstraintLayout.
 */
public final class HeaderNavigationDrawerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView guardianText;

  @NonNull
  public final ImageView pelretraImg;

  private HeaderNavigationDrawerBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView guardianText, @NonNull ImageView pelretraImg) {
    this.rootView = rootView;
    this.guardianText = guardianText;
    this.pelretraImg = pelretraImg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout params. Attaching during inflate would return the parent
   * instead of the new root. attachToParent true needs a non-null parent.
   */
  @NonNull
  public static HeaderNavigationDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.header_navigation_drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderNavigationDrawerBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view so a missing one can be named in the exception.
    int id;
    // guardianText is checked before pelretraImg, so if both are absent only guardianText is
    // named.
    missingId: {
      id = R.id.guardianText;
      TextView guardianText = ViewBindings.findChildViewById(rootView, id);
      if (guardianText == null) {
        break missingId;
      }

      id = R.id.pelretraImg;
      ImageView pelretraImg = ViewBindings.findChildViewById(rootView, id);
      if (pelretraImg == null) {
        break missingId;
      }

      return new HeaderNavigationDrawerBinding((ConstraintLayout) rootView, guardianText,
          pelretraImg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
