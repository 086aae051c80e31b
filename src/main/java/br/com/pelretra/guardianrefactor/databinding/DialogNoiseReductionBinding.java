/*
 * Gathers the nine child views of dialog_noise_reduction under a ConstraintLayout root: five
 * chips, a ChipGroup, two radio buttons and a title. The inflate overloads inflate the layout and
 * hand the root to bind. bind checks each id in a fixed order and either returns a holder with
 * every field non-null or throws, naming the first id it could not find. The holder only keeps
 * references; callers read or change chip and radio state through these fields.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class DialogNoiseReductionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Chip chipFive;

  @NonNull
  public final Chip chipFour;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final Chip chipOne;

  @NonNull
  public final Chip chipThree;

  @NonNull
  public final Chip chipTwo;

  @NonNull
  public final RadioButton radioBtnNoiseReductionDisabled;

  @NonNull
  public final RadioButton radioBtnNoiseReductionEnabled;

  @NonNull
  public final TextView title;

  /**
   * Private, so an instance can only come from bind, which has already checked every argument for
   * null before calling it.
   */
  private DialogNoiseReductionBinding(@NonNull ConstraintLayout rootView, @NonNull Chip chipFive,
      @NonNull Chip chipFour, @NonNull ChipGroup chipGroup, @NonNull Chip chipOne,
      @NonNull Chip chipThree, @NonNull Chip chipTwo,
      @NonNull RadioButton radioBtnNoiseReductionDisabled,
      @NonNull RadioButton radioBtnNoiseReductionEnabled, @NonNull TextView title) {
    this.rootView = rootView;
    this.chipFive = chipFive;
    this.chipFour = chipFour;
    this.chipGroup = chipGroup;
    this.chipOne = chipOne;
    this.chipThree = chipThree;
    this.chipTwo = chipTwo;
    this.radioBtnNoiseReductionDisabled = radioBtnNoiseReductionDisabled;
    this.radioBtnNoiseReductionEnabled = radioBtnNoiseReductionEnabled;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNoiseReductionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent and without attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNoiseReductionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false and attaches by hand below; with attachToParent true, parent must be
    // non-null or addView throws.
    View root = inflater.inflate(R.layout.dialog_noise_reduction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNoiseReductionBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Checks follow the constructor's argument order, chipFive first and title last; because id is
    // set before each lookup, the id left after a break is the first absent one, for example
    // chipOne when both chipOne and title are gone.
    missingId: {
      id = R.id.chipFive;
      // findChildViewById searches the root's children rather than the root itself, and returns
      // null instead of throwing when nothing matches.
      Chip chipFive = ViewBindings.findChildViewById(rootView, id);
      if (chipFive == null) {
        break missingId;
      }

      id = R.id.chipFour;
      Chip chipFour = ViewBindings.findChildViewById(rootView, id);
      if (chipFour == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.chipOne;
      Chip chipOne = ViewBindings.findChildViewById(rootView, id);
      if (chipOne == null) {
        break missingId;
      }

      id = R.id.chipThree;
      Chip chipThree = ViewBindings.findChildViewById(rootView, id);
      if (chipThree == null) {
        break missingId;
      }

      id = R.id.chipTwo;
      Chip chipTwo = ViewBindings.findChildViewById(rootView, id);
      if (chipTwo == null) {
        break missingId;
      }

      id = R.id.radioBtnNoiseReductionDisabled;
      RadioButton radioBtnNoiseReductionDisabled = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnNoiseReductionDisabled == null) {
        break missingId;
      }

      id = R.id.radioBtnNoiseReductionEnabled;
      RadioButton radioBtnNoiseReductionEnabled = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnNoiseReductionEnabled == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout, otherwise ClassCastException
      // is thrown here.
      return new DialogNoiseReductionBinding((ConstraintLayout) rootView, chipFive, chipFour,
          chipGroup, chipOne, chipThree, chipTwo, radioBtnNoiseReductionDisabled,
          radioBtnNoiseReductionEnabled, title);
    }
    // getResourceName throws Resources.NotFoundException if the id is unknown to these resources,
    // in which case that exception replaces the NullPointerException below.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
