/*
 * Binds the views of the about screen layout: one list view and the included toolbar. Either
 * inflate overload inflates the layout and ends in bind. bind looks up both ids, wraps the toolbar
 * view in a CustomToolbarBinding and builds the binding. If either id is missing, bind throws an
 * exception naming it.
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
 * Typed references to the views of activity_about, looked up once when the binding is created.
 */
public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView aboutRecyclerView;

  @NonNull
  public final CustomToolbarBinding customToolbar;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView aboutRecyclerView, @NonNull CustomToolbarBinding customToolbar) {
    this.rootView = rootView;
    this.aboutRecyclerView = aboutRecyclerView;
    this.customToolbar = customToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, the inflater returns the layout root rather than parent and uses parent only for
    // layout params. Attaching is done afterwards by addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    // A null lookup jumps to the throw with id still set to the failed lookup. So a missing
    // aboutRecyclerView is reported before the toolbar is even searched for.
    missingId: {
      id = R.id.aboutRecyclerView;
      RecyclerView aboutRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (aboutRecyclerView == null) {
        break missingId;
      }

      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      return new ActivityAboutBinding((LinearLayout) rootView, aboutRecyclerView, binding_customToolbar);
    }
    // Builds the message from the resource name of the failed id, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
