/*
 * Holds the ChipGroup and title TextView of the item_attributes_filter_after_search layout under a
 * ConstraintLayout root. Inflating creates the layout and sends it to bind. bind locates
 * attributeChipGroup and then attributeTitleText. It stores both in the binding, or throws with
 * the ID of the first one it could not locate. The ChipGroup is only referenced, so adding or
 * clearing chips is done by the code holding this binding.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.chip.ChipGroup;

public final class ItemAttributesFilterAfterSearchBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Referenced as found in the layout; any chips inside it are whatever the layout or later
   * callers put there.
   */
  @NonNull
  public final ChipGroup attributeChipGroup;

  @NonNull
  public final TextView attributeTitleText;

  private ItemAttributesFilterAfterSearchBinding(@NonNull ConstraintLayout rootView,
      @NonNull ChipGroup attributeChipGroup, @NonNull TextView attributeTitleText) {
    this.rootView = rootView;
    this.attributeChipGroup = attributeChipGroup;
    this.attributeTitleText = attributeTitleText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAttributesFilterAfterSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so no container layout parameters are applied and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAttributesFilterAfterSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent with attaching turned off gives the root matching layout
    // parameters. The manual addView below is the only way it gets attached, and it requires
    // parent to be non-null.
    View root = inflater.inflate(R.layout.item_attributes_filter_after_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAttributesFilterAfterSearchBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    missingId: {
      id = R.id.attributeChipGroup;
      // The ChipGroup is looked up first, so if both children are missing, the error names the
      // chip group rather than the title.
      ChipGroup attributeChipGroup = ViewBindings.findChildViewById(rootView, id);
      if (attributeChipGroup == null) {
        break missingId;
      }

      id = R.id.attributeTitleText;
      TextView attributeTitleText = ViewBindings.findChildViewById(rootView, id);
      if (attributeTitleText == null) {
        break missingId;
      }

      // The cast needs the layout's root to be a ConstraintLayout.
      return new ItemAttributesFilterAfterSearchBinding((ConstraintLayout) rootView,
          attributeChipGroup, attributeTitleText);
    }
    // With the chip group present and attributeTitleText missing, id is R.id.attributeTitleText
    // and its resource name completes the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
