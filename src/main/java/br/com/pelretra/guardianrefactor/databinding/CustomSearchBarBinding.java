/*
 * Binds the custom_search_bar layout. inflate builds the view tree and hands its root to bind.
 * bind looks up the required children by id and returns a holder with final references to the
 * root, the text input layout and its edit field. bind also works on a view that is already
 * inflated. A failed lookup leaves the labeled block and throws a NullPointerException naming the
 * missing id, so an instance only exists with every field set.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class CustomSearchBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout customSearchBar;

  @NonNull
  public final TextInputEditText fillSearchView;

  @NonNull
  public final TextInputLayout searchView;

  private CustomSearchBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout customSearchBar, @NonNull TextInputEditText fillSearchView,
      @NonNull TextInputLayout searchView) {
    this.rootView = rootView;
    this.customSearchBar = customSearchBar;
    this.fillSearchView = fillSearchView;
    this.searchView = searchView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSearchBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSearchBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params from parent
    // without adding the view. Adding happens below only when asked, so attachToParent true needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.custom_search_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSearchBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root itself serves as customSearchBar, so it and rootView refer to the same object.
      // The cast raises ClassCastException if the layout root is not a ConstraintLayout.
      ConstraintLayout customSearchBar = (ConstraintLayout) rootView;

      id = R.id.fill_searchView;
      TextInputEditText fillSearchView = ViewBindings.findChildViewById(rootView, id);
      if (fillSearchView == null) {
        break missingId;
      }

      id = R.id.searchView;
      TextInputLayout searchView = ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      return new CustomSearchBarBinding((ConstraintLayout) rootView, customSearchBar,
          fillSearchView, searchView);
    }
    // id still holds the value set just before the failed lookup, so the message names that view.
    // For example, it names fill_searchView when the first lookup returns null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
