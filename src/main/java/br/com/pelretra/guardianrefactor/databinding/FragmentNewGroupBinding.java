/*
 * Holds typed references to the views of the new-group layout, whose root is a ScrollView: two
 * text input fields with their TextInputLayouts, two TextViews, a RecyclerView and a FrameLayout.
 * Both inflate overloads create the view tree through LayoutInflater and then hand it to bind.
 * bind is also the entry point when the tree already exists. It resolves every required id in a
 * fixed order and either returns an object with all nine references set or throws, naming the
 * first id it could not find.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentNewGroupBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText colorEditText;

  @NonNull
  public final TextInputLayout colorInputLayout;

  @NonNull
  public final TextView group;

  @NonNull
  public final TextView groupTip;

  @NonNull
  public final TextInputEditText nameEditText;

  @NonNull
  public final TextInputLayout nameInputLayout;

  @NonNull
  public final RecyclerView rvColorSelector;

  @NonNull
  public final FrameLayout rvLayout;

  private FragmentNewGroupBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText colorEditText, @NonNull TextInputLayout colorInputLayout,
      @NonNull TextView group, @NonNull TextView groupTip, @NonNull TextInputEditText nameEditText,
      @NonNull TextInputLayout nameInputLayout, @NonNull RecyclerView rvColorSelector,
      @NonNull FrameLayout rvLayout) {
    this.rootView = rootView;
    this.colorEditText = colorEditText;
    this.colorInputLayout = colorInputLayout;
    this.group = group;
    this.groupTip = groupTip;
    this.nameEditText = nameEditText;
    this.nameInputLayout = nameInputLayout;
    this.rvColorSelector = rvColorSelector;
    this.rvLayout = rvLayout;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentNewGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout root's XML layout attributes get no LayoutParams from a
    // container and nothing is attached, so the caller must add getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentNewGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag passed here is false in every case, so the root is never attached during
    // inflation. A non-null parent still supplies LayoutParams, and the optional attach happens
    // explicitly on the next lines.
    View root = inflater.inflate(R.layout.fragment_new_group, parent, false);
    if (attachToParent) {
      // When attachToParent is true the parent must be non-null, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentNewGroupBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step assigns id before searching rootView's descendants. A break therefore leaves id
    // holding the first missing view's id: if colorEditText is found but colorInputLayout is not,
    // id ends as R.id.colorInputLayout and the remaining six lookups never run.
    missingId: {
      id = R.id.colorEditText;
      TextInputEditText colorEditText = ViewBindings.findChildViewById(rootView, id);
      if (colorEditText == null) {
        break missingId;
      }

      id = R.id.colorInputLayout;
      TextInputLayout colorInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (colorInputLayout == null) {
        break missingId;
      }

      id = R.id.group;
      TextView group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.groupTip;
      TextView groupTip = ViewBindings.findChildViewById(rootView, id);
      if (groupTip == null) {
        break missingId;
      }

      id = R.id.nameEditText;
      TextInputEditText nameEditText = ViewBindings.findChildViewById(rootView, id);
      if (nameEditText == null) {
        break missingId;
      }

      id = R.id.nameInputLayout;
      TextInputLayout nameInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameInputLayout == null) {
        break missingId;
      }

      id = R.id.rvColorSelector;
      RecyclerView rvColorSelector = ViewBindings.findChildViewById(rootView, id);
      if (rvColorSelector == null) {
        break missingId;
      }

      id = R.id.rvLayout;
      FrameLayout rvLayout = ViewBindings.findChildViewById(rootView, id);
      if (rvLayout == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view. The cast requires the root passed in
      // to be a ScrollView; any other type throws ClassCastException instead of the missing-id
      // error.
      return new FragmentNewGroupBinding((ScrollView) rootView, colorEditText, colorInputLayout,
          group, groupTip, nameEditText, nameInputLayout, rvColorSelector, rvLayout);
    }
    // Converts the numeric id into its full resource name, in package:id/entry form, so the
    // exception message names the view rather than a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
