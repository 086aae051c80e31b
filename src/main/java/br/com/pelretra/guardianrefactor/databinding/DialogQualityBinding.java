/*
 * Exposes the views of dialog_quality under a ConstraintLayout root: six chips, a ChipGroup, a
 * RadioGroup, two AppCompat radio buttons and a title. Both inflate overloads end in bind, which
 * looks up the eleven children one by one and stops at the first one absent with a
 * NullPointerException. When all are found it returns a holder whose public fields are final and
 * non-null. Selection state lives in the views themselves; the binding only gives callers typed
 * access to them.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;

public final class DialogQualityBinding implements ViewBinding {
  /**
   * Kept private and returned by getRoot, typed as ConstraintLayout so callers need no cast.
   */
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
  public final Chip chipSix;

  @NonNull
  public final Chip chipThree;

  @NonNull
  public final Chip chipTwo;

  @NonNull
  public final AppCompatTextView dialogTitle;

  @NonNull
  public final AppCompatRadioButton radioBtnConstant;

  @NonNull
  public final AppCompatRadioButton radioBtnVariable;

  @NonNull
  public final RadioGroup radioGroup;

  /**
   * Private, reached only from bind after every lookup has succeeded.
   */
  private DialogQualityBinding(@NonNull ConstraintLayout rootView, @NonNull Chip chipFive,
      @NonNull Chip chipFour, @NonNull ChipGroup chipGroup, @NonNull Chip chipOne,
      @NonNull Chip chipSix, @NonNull Chip chipThree, @NonNull Chip chipTwo,
      @NonNull AppCompatTextView dialogTitle, @NonNull AppCompatRadioButton radioBtnConstant,
      @NonNull AppCompatRadioButton radioBtnVariable, @NonNull RadioGroup radioGroup) {
    this.rootView = rootView;
    this.chipFive = chipFive;
    this.chipFour = chipFour;
    this.chipGroup = chipGroup;
    this.chipOne = chipOne;
    this.chipSix = chipSix;
    this.chipThree = chipThree;
    this.chipTwo = chipTwo;
    this.dialogTitle = dialogTitle;
    this.radioBtnConstant = radioBtnConstant;
    this.radioBtnVariable = radioBtnVariable;
    this.radioGroup = radioGroup;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogQualityBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQualityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with false and attaches below, so parent only supplies layout params; a true flag
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.dialog_quality, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogQualityBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run chipFive, chipFour, chipGroup, chipOne, chipSix, chipThree, chipTwo,
    // dialogTitle, radioBtnConstant, radioBtnVariable, radioGroup; with chipSix and radioGroup
    // both absent, the break happens at chipSix and the message names it.
    missingId: {
      id = R.id.chipFive;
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

      id = R.id.chipSix;
      Chip chipSix = ViewBindings.findChildViewById(rootView, id);
      if (chipSix == null) {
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

      id = R.id.dialogTitle;
      // findChildViewById returns whatever type the variable asks for, so a view of another type
      // at this id throws ClassCastException on assignment rather than yielding null.
      AppCompatTextView dialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (dialogTitle == null) {
        break missingId;
      }

      id = R.id.radioBtnConstant;
      AppCompatRadioButton radioBtnConstant = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnConstant == null) {
        break missingId;
      }

      id = R.id.radioBtnVariable;
      AppCompatRadioButton radioBtnVariable = ViewBindings.findChildViewById(rootView, id);
      if (radioBtnVariable == null) {
        break missingId;
      }

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new DialogQualityBinding((ConstraintLayout) rootView, chipFive, chipFour, chipGroup,
          chipOne, chipSix, chipThree, chipTwo, dialogTitle, radioBtnConstant, radioBtnVariable,
          radioGroup);
    }
    // For a missing dialogTitle, this yields "br.com.pelretra.guardianrefactor:id/dialogTitle".
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by the full resource name of the first absent id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
