/*
 * Holds typed references to the nine child views of the dialog_filter_after_search layout and to
 * its LinearLayout root. Both inflate overloads inflate that layout and pass the root to bind.
 * bind searches for each child by id in a fixed order and constructs the object only if all of
 * them are found. The first id that finds nothing stops the search and is reported by resource
 * name in a NullPointerException. Every field is final and set once, so a binding keeps the views
 * it was built with.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.slider.Slider;

public final class DialogFilterAfterSearchBinding implements ViewBinding {
  /**
   * Returned by getRoot with its concrete LinearLayout type, which is why bind casts the view it
   * is given.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView attributesRecyclerView;

  @NonNull
  public final TextView refineYourSearchDescriptionText;

  @NonNull
  public final TextView refineYourSearchText;

  @NonNull
  public final TextView similarity;

  @NonNull
  public final ConstraintLayout similarityLayout;

  @NonNull
  public final TextView similarityRange;

  @NonNull
  public final Slider similaritySlider;

  @NonNull
  public final TextView similarityValue;

  @NonNull
  public final MaterialToolbar toolbar;

  private DialogFilterAfterSearchBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView attributesRecyclerView,
      @NonNull TextView refineYourSearchDescriptionText, @NonNull TextView refineYourSearchText,
      @NonNull TextView similarity, @NonNull ConstraintLayout similarityLayout,
      @NonNull TextView similarityRange, @NonNull Slider similaritySlider,
      @NonNull TextView similarityValue, @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.attributesRecyclerView = attributesRecyclerView;
    this.refineYourSearchDescriptionText = refineYourSearchDescriptionText;
    this.refineYourSearchText = refineYourSearchText;
    this.similarity = similarity;
    this.similarityLayout = similarityLayout;
    this.similarityRange = similarityRange;
    this.similaritySlider = similaritySlider;
    this.similarityValue = similarityValue;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFilterAfterSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the returned root has no parent layout params and the
    // caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFilterAfterSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, so the result is the layout root, not the parent. A non-null
    // parent only supplies layout params, and attaching is done by addView, so attachToParent true
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_filter_after_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFilterAfterSearchBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so the first missing one can be reported by name.
    int id;
    // A failed lookup breaks out of this block, skipping the constructor and falling through to
    // the throw with id still set to that view.
    missingId: {
      id = R.id.attributesRecyclerView;
      RecyclerView attributesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (attributesRecyclerView == null) {
        break missingId;
      }

      id = R.id.refineYourSearchDescriptionText;
      TextView refineYourSearchDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (refineYourSearchDescriptionText == null) {
        break missingId;
      }

      id = R.id.refineYourSearchText;
      TextView refineYourSearchText = ViewBindings.findChildViewById(rootView, id);
      if (refineYourSearchText == null) {
        break missingId;
      }

      id = R.id.similarity;
      TextView similarity = ViewBindings.findChildViewById(rootView, id);
      if (similarity == null) {
        break missingId;
      }

      id = R.id.similarityLayout;
      ConstraintLayout similarityLayout = ViewBindings.findChildViewById(rootView, id);
      if (similarityLayout == null) {
        break missingId;
      }

      id = R.id.similarityRange;
      TextView similarityRange = ViewBindings.findChildViewById(rootView, id);
      if (similarityRange == null) {
        break missingId;
      }

      // Order matters for the message: with similaritySlider and toolbar both absent, the break
      // happens here, id stays at similaritySlider, and toolbar is never searched.
      id = R.id.similaritySlider;
      Slider similaritySlider = ViewBindings.findChildViewById(rootView, id);
      if (similaritySlider == null) {
        break missingId;
      }

      id = R.id.similarityValue;
      TextView similarityValue = ViewBindings.findChildViewById(rootView, id);
      if (similarityValue == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed; the cast fails with ClassCastException if
      // rootView is not a LinearLayout.
      return new DialogFilterAfterSearchBinding((LinearLayout) rootView, attributesRecyclerView,
          refineYourSearchDescriptionText, refineYourSearchText, similarity, similarityLayout,
          similarityRange, similaritySlider, similarityValue, toolbar);
    }
    // getResourceName turns the numeric id into a name of the form package:id/entry for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
