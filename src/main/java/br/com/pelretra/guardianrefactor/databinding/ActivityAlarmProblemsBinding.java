/*
 * Holds the views of the alarm-problems layout: an included toolbar, a RecyclerView for the
 * problem list and a success icon and text, along with a ConstraintLayout Group over views that
 * share visibility. Both inflate methods end in bind, which finds each view in a fixed order,
 * wraps the toolbar in its own binding, and either builds the instance or throws and names the
 * first missing id.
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
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ActivityAlarmProblemsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomToolbarBinding customToolbar;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references, so showing or
   * hiding this field switches all of them at once.
   */
  @NonNull
  public final Group noProblemsGroup;

  @NonNull
  public final RecyclerView problemsRecyclerView;

  /**
   * The success icon and text are also exposed on their own, so their content can be changed
   * separately from the group's visibility.
   */
  @NonNull
  public final ImageView successIcon;

  @NonNull
  public final TextView successText;

  /**
   * Private, so an instance exists only when bind has found all five views.
   */
  private ActivityAlarmProblemsBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomToolbarBinding customToolbar, @NonNull Group noProblemsGroup,
      @NonNull RecyclerView problemsRecyclerView, @NonNull ImageView successIcon,
      @NonNull TextView successText) {
    this.rootView = rootView;
    this.customToolbar = customToolbar;
    this.noProblemsGroup = noProblemsGroup;
    this.problemsRecyclerView = problemsRecyclerView;
    this.successIcon = successIcon;
    this.successText = successText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAlarmProblemsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAlarmProblemsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the layout's own root; when attachToParent is
    // true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_alarm_problems, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAlarmProblemsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id set for the error below.
    int id;
    missingId: {
      // The toolbar comes first in the lookup order, so it is the id reported if several views are
      // missing.
      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      // The wrapper is built before the remaining checks and is discarded if one of them fails.
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.noProblemsGroup;
      // The Group is looked up like any other child view, so the layout must declare it with this
      // id.
      Group noProblemsGroup = ViewBindings.findChildViewById(rootView, id);
      if (noProblemsGroup == null) {
        break missingId;
      }

      id = R.id.problemsRecyclerView;
      RecyclerView problemsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (problemsRecyclerView == null) {
        break missingId;
      }

      id = R.id.successIcon;
      ImageView successIcon = ViewBindings.findChildViewById(rootView, id);
      if (successIcon == null) {
        break missingId;
      }

      id = R.id.successText;
      TextView successText = ViewBindings.findChildViewById(rootView, id);
      if (successText == null) {
        break missingId;
      }

      // The cast needs the root to be a ConstraintLayout; any other type fails here with
      // ClassCastException.
      return new ActivityAlarmProblemsBinding((ConstraintLayout) rootView, binding_customToolbar,
          noProblemsGroup, problemsRecyclerView, successIcon, successText);
    }
    // id holds the id of the lookup that failed, so the message names that view in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
