/*
 * Gives typed access to the views of the telephone list layout: three sorting chips inside a chip
 * group, a sorter label, the RecyclerView of entries, and the included search bar and toolbar
 * layouts, each wrapped in its own binding. Callers either call inflate, which creates the view
 * tree and passes its root to bind, or call bind on a root they already hold. bind looks up every
 * required view by ID and builds the binding only when each lookup succeeded; otherwise it throws,
 * naming the first absent view.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class ActivityTelephonesListBinding implements ViewBinding {
  /**
   * Root of the layout and the value getRoot returns; bind casts the view it receives to
   * LinearLayout before storing it here, so a root of any other type fails with
   * ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Chip chipCitySorter;

  @NonNull
  public final Chip chipDDDSorter;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final Chip chipStateSorter;

  @NonNull
  public final CustomSearchBarBinding customSearchBar;

  @NonNull
  public final CustomToolbarBinding customToolbar;

  @NonNull
  public final RecyclerView rvTelephones;

  @NonNull
  public final TextView textPhoneListSorter;

  /**
   * Private, so every instance comes from bind after each lookup has been checked for null.
   */
  private ActivityTelephonesListBinding(@NonNull LinearLayout rootView,
      @NonNull Chip chipCitySorter, @NonNull Chip chipDDDSorter, @NonNull ChipGroup chipGroup,
      @NonNull Chip chipStateSorter, @NonNull CustomSearchBarBinding customSearchBar,
      @NonNull CustomToolbarBinding customToolbar, @NonNull RecyclerView rvTelephones,
      @NonNull TextView textPhoneListSorter) {
    this.rootView = rootView;
    this.chipCitySorter = chipCitySorter;
    this.chipDDDSorter = chipDDDSorter;
    this.chipGroup = chipGroup;
    this.chipStateSorter = chipStateSorter;
    this.customSearchBar = customSearchBar;
    this.customToolbar = customToolbar;
    this.rvTelephones = rvTelephones;
    this.textPhoneListSorter = textPhoneListSorter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTelephonesListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTelephonesListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false even when attaching, so the call returns the layout's own root rather than the
    // parent, which is what bind needs; attachment then happens by addView, and attachToParent
    // true with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.activity_telephones_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTelephonesListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it holding the ID that was not found; e.g.
    // with both earlier chips present and chipGroup absent, the exception names chipGroup and the
    // remaining views are never searched.
    missingId: {
      id = R.id.chipCitySorter;
      Chip chipCitySorter = ViewBindings.findChildViewById(rootView, id);
      if (chipCitySorter == null) {
        break missingId;
      }

      id = R.id.chipDDDSorter;
      Chip chipDDDSorter = ViewBindings.findChildViewById(rootView, id);
      if (chipDDDSorter == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.chipStateSorter;
      Chip chipStateSorter = ViewBindings.findChildViewById(rootView, id);
      if (chipStateSorter == null) {
        break missingId;
      }

      id = R.id.customSearchBar;
      View customSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (customSearchBar == null) {
        break missingId;
      }
      // The included search bar is found as a plain View and handed to CustomSearchBarBinding.bind
      // to get a typed wrapper.
      CustomSearchBarBinding binding_customSearchBar = CustomSearchBarBinding.bind(customSearchBar);

      id = R.id.customToolbar;
      View customToolbar = ViewBindings.findChildViewById(rootView, id);
      if (customToolbar == null) {
        break missingId;
      }
      CustomToolbarBinding binding_customToolbar = CustomToolbarBinding.bind(customToolbar);

      id = R.id.rvTelephones;
      RecyclerView rvTelephones = ViewBindings.findChildViewById(rootView, id);
      if (rvTelephones == null) {
        break missingId;
      }

      id = R.id.textPhoneListSorter;
      TextView textPhoneListSorter = ViewBindings.findChildViewById(rootView, id);
      if (textPhoneListSorter == null) {
        break missingId;
      }

      // Reached only after all eight lookups returned non-null views.
      return new ActivityTelephonesListBinding((LinearLayout) rootView, chipCitySorter, chipDDDSorter,
          chipGroup, chipStateSorter, binding_customSearchBar, binding_customToolbar, rvTelephones,
          textPhoneListSorter);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
