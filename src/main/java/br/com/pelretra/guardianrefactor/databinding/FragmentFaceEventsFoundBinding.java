/*
 * Binds the face events results layout, rooted in a LinearLayout, to typed fields, including a
 * nested CustomSearchBarBinding for the search bar view. Inflation always goes through bind, which
 * resolves six children in order and wraps the search bar view in its own binding as soon as that
 * view is found. Construction happens only when every lookup succeeds, so each public field is
 * non-null for the life of the instance.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.progressindicator.LinearProgressIndicator;

public final class FragmentFaceEventsFoundBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Holds a nested binding rather than a View, so the search bar's views are reached through that
   * binding's fields.
   */
  @NonNull
  public final CustomSearchBarBinding customSearchBar;

  /**
   * Typed as plain View, so the lookup accepts any widget class at this id.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final AppCompatTextView downloadingStatusLabel;

  @NonNull
  public final AppCompatTextView noEventsTextView;

  @NonNull
  public final LinearProgressIndicator progressBar;

  @NonNull
  public final RecyclerView recyclerViewEventsFound;

  private FragmentFaceEventsFoundBinding(@NonNull LinearLayout rootView,
      @NonNull CustomSearchBarBinding customSearchBar, @NonNull View divider,
      @NonNull AppCompatTextView downloadingStatusLabel,
      @NonNull AppCompatTextView noEventsTextView,
      @NonNull LinearProgressIndicator progressBar,
      @NonNull RecyclerView recyclerViewEventsFound) {
    this.rootView = rootView;
    this.customSearchBar = customSearchBar;
    this.divider = divider;
    this.downloadingStatusLabel = downloadingStatusLabel;
    this.noEventsTextView = noEventsTextView;
    this.progressBar = progressBar;
    this.recyclerViewEventsFound = recyclerViewEventsFound;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFaceEventsFoundBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFaceEventsFoundBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false in this call so the view passed to bind is the layout root. When
    // attachToParent is true, addView attaches the root afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_face_events_found, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaceEventsFoundBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, used in the error message below.
    int id;
    missingId: {
      id = R.id.customSearchBar;
      View customSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (customSearchBar == null) {
        break missingId;
      }
      // The wrapping happens right after the lookup, before divider is checked. Any exception from
      // CustomSearchBarBinding.bind leaves this method at once, so later missing ids are not
      // reported.
      CustomSearchBarBinding binding_customSearchBar = CustomSearchBarBinding.bind(customSearchBar);

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.downloadingStatusLabel;
      AppCompatTextView downloadingStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (downloadingStatusLabel == null) {
        break missingId;
      }

      id = R.id.noEventsTextView;
      AppCompatTextView noEventsTextView = ViewBindings.findChildViewById(rootView, id);
      if (noEventsTextView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      LinearProgressIndicator progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.recyclerViewEventsFound;
      RecyclerView recyclerViewEventsFound = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewEventsFound == null) {
        break missingId;
      }

      // The LinearLayout cast runs last, after all lookups, so a root of any other type throws
      // ClassCastException here.
      return new FragmentFaceEventsFoundBinding((LinearLayout) rootView, binding_customSearchBar,
          divider, downloadingStatusLabel, noEventsTextView, progressBar, recyclerViewEventsFound);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
