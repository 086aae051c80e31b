/*
 * Gives typed access to the help screen layout: the included toolbar and one list view. The
 * inflate overloads inflate the layout and call bind on its root. bind wraps the toolbar view in a
 * CustomToolbarBinding, finds the list, and builds the binding. If either id is missing, bind
 * throws an exception naming the first missing id.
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

/**
 * Typed references to the views of activity_help, looked up once when the binding is created.
 */
public final class ActivityHelpBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final RecyclerView rvHelpList;

  private ActivityHelpBinding(@NonNull LinearLayout rootView, @NonNull CustomToolbarBinding customToolbar, @NonNull RecyclerView rvHelpList) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.rvHelpList = rvHelpList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHelpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the layout root rather than parent and only borrows
    // parent's layout params. If attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_help, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHelpBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup breaks to the throw below with id still set to the id that failed. The toolbar
    // is checked before rvHelpList.
    missingId: {
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // Called before rvHelpList is searched for, so it runs even if the list turns out to be
      // missing.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.rvHelpList;
      RecyclerView rvHelpList = ViewBindings.findChildViewById(rootView, id);
      if (rvHelpList == null) {
        break missingId;
      }

      // The cast throws a ClassCastException if the root given to bind is not a LinearLayout.
      return new ActivityHelpBinding((LinearLayout) rootView, binding_customToolbar, rvHelpList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
