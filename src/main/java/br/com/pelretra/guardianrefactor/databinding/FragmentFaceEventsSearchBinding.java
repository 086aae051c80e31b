/*
 * Binds the face events search form, rooted in a ScrollView, to typed fields: five Chips, a
 * ChipGroup, an ImageView, three TextInputEditText and three TextInputLayout fields, four
 * TextViews, a ConstraintLayout and a Material Slider. Both inflate overloads funnel into bind,
 * which looks up nineteen children one by one in a fixed order and constructs the binding only
 * when all are found. A missing view stops the search at the first gap and throws with that view's
 * resource name, so a partly filled binding is never returned.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.slider.Slider;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentFaceEventsSearchBinding implements ViewBinding {
  /**
   * Private and returned by getRoot as a ScrollView, so callers get ScrollView methods such as
   * scrollTo without a cast.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each chip is a field of its own, separate from chipGroup. bind checks the chips before the
   * group, so a layout lacking both an age chip and the group reports attributesAgeChip.
   */
  @NonNull
  public final Chip attributesAgeChip;

  @NonNull
  public final Chip attributesBeardChip;

  @NonNull
  public final Chip attributesGenderChip;

  @NonNull
  public final Chip attributesGlassesChip;

  @NonNull
  public final Chip attributesMaskChip;

  @NonNull
  public final ChipGroup chipGroup;

  @NonNull
  public final ImageView disclaimerIcon;

  /**
   * In bind the three edit texts are looked up before the three input layouts, so when one of each
   * kind is missing the error names the edit text.
   */
  @NonNull
  public final TextInputEditText editTextChannel;

  @NonNull
  public final TextInputEditText editTextEventEnd;

  @NonNull
  public final TextInputEditText editTextEventStart;

  @NonNull
  public final TextInputLayout inputLayoutChannel;

  @NonNull
  public final TextInputLayout inputLayoutEventEnd;

  @NonNull
  public final TextInputLayout inputLayoutEventStart;

  @NonNull
  public final TextView screenTitle;

  @NonNull
  public final TextView similarity;

  @NonNull
  public final ConstraintLayout similarityLayout;

  @NonNull
  public final TextView similarityRange;

  /**
   * bind only stores this reference and attaches no listener, so nothing in this class updates
   * similarityValue or similarityRange when the slider moves.
   */
  @NonNull
  public final Slider similaritySlider;

  @NonNull
  public final TextView similarityValue;

  /**
   * Parameters follow the field order and the lookup order in bind, and the call at the end of
   * bind passes them by position. With many arguments of the same type, such as the five Chips or
   * four TextViews, a reordering would still compile but would swap views.
   */
  private FragmentFaceEventsSearchBinding(@NonNull ScrollView rootView,
      @NonNull Chip attributesAgeChip, @NonNull Chip attributesBeardChip,
      @NonNull Chip attributesGenderChip, @NonNull Chip attributesGlassesChip,
      @NonNull Chip attributesMaskChip, @NonNull ChipGroup chipGroup,
      @NonNull ImageView disclaimerIcon, @NonNull TextInputEditText editTextChannel,
      @NonNull TextInputEditText editTextEventEnd, @NonNull TextInputEditText editTextEventStart,
      @NonNull TextInputLayout inputLayoutChannel, @NonNull TextInputLayout inputLayoutEventEnd,
      @NonNull TextInputLayout inputLayoutEventStart, @NonNull TextView screenTitle,
      @NonNull TextView similarity, @NonNull ConstraintLayout similarityLayout,
      @NonNull TextView similarityRange, @NonNull Slider similaritySlider,
      @NonNull TextView similarityValue) {
    this.rootView = rootView;
    this.attributesAgeChip = attributesAgeChip;
    this.attributesBeardChip = attributesBeardChip;
    this.attributesGenderChip = attributesGenderChip;
    this.attributesGlassesChip = attributesGlassesChip;
    this.attributesMaskChip = attributesMaskChip;
    this.chipGroup = chipGroup;
    this.disclaimerIcon = disclaimerIcon;
    this.editTextChannel = editTextChannel;
    this.editTextEventEnd = editTextEventEnd;
    this.editTextEventStart = editTextEventStart;
    this.inputLayoutChannel = inputLayoutChannel;
    this.inputLayoutEventEnd = inputLayoutEventEnd;
    this.inputLayoutEventStart = inputLayoutEventStart;
    this.screenTitle = screenTitle;
    this.similarity = similarity;
    this.similarityLayout = similarityLayout;
    this.similarityRange = similarityRange;
    this.similaritySlider = similaritySlider;
    this.similarityValue = similarityValue;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater ignores the root's layout_ attributes and attaches nothing, so
   * the caller must add the ScrollView to a hierarchy later.
   */
  @NonNull
  public static FragmentFaceEventsSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFaceEventsSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so the view passed to bind is the ScrollView itself. The parent, if
    // any, only shapes layout params, and addView attaches afterwards, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_face_events_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFaceEventsSearchBinding bind(@NonNull View rootView) {
    // The first missing child breaks out with its id, used in the error message below.
    int id;
    // Nineteen lookups run in the order below, with id updated before each, and the first null
    // breaks out while id still names that view. For example, if only similaritySlider were
    // absent, eighteen lookups would succeed and the message would end with id/similaritySlider.
    missingId: {
      id = R.id.attributesAgeChip;
      Chip attributesAgeChip = ViewBindings.findChildViewById(rootView, id);
      if (attributesAgeChip == null) {
        break missingId;
      }

      id = R.id.attributesBeardChip;
      Chip attributesBeardChip = ViewBindings.findChildViewById(rootView, id);
      if (attributesBeardChip == null) {
        break missingId;
      }

      id = R.id.attributesGenderChip;
      Chip attributesGenderChip = ViewBindings.findChildViewById(rootView, id);
      if (attributesGenderChip == null) {
        break missingId;
      }

      id = R.id.attributesGlassesChip;
      Chip attributesGlassesChip = ViewBindings.findChildViewById(rootView, id);
      if (attributesGlassesChip == null) {
        break missingId;
      }

      id = R.id.attributesMaskChip;
      Chip attributesMaskChip = ViewBindings.findChildViewById(rootView, id);
      if (attributesMaskChip == null) {
        break missingId;
      }

      id = R.id.chipGroup;
      ChipGroup chipGroup = ViewBindings.findChildViewById(rootView, id);
      if (chipGroup == null) {
        break missingId;
      }

      id = R.id.disclaimerIcon;
      ImageView disclaimerIcon = ViewBindings.findChildViewById(rootView, id);
      if (disclaimerIcon == null) {
        break missingId;
      }

      id = R.id.editTextChannel;
      TextInputEditText editTextChannel = ViewBindings.findChildViewById(rootView, id);
      if (editTextChannel == null) {
        break missingId;
      }

      id = R.id.editTextEventEnd;
      TextInputEditText editTextEventEnd = ViewBindings.findChildViewById(rootView, id);
      if (editTextEventEnd == null) {
        break missingId;
      }

      id = R.id.editTextEventStart;
      TextInputEditText editTextEventStart = ViewBindings.findChildViewById(rootView, id);
      if (editTextEventStart == null) {
        break missingId;
      }

      id = R.id.inputLayoutChannel;
      TextInputLayout inputLayoutChannel = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutChannel == null) {
        break missingId;
      }

      id = R.id.inputLayoutEventEnd;
      TextInputLayout inputLayoutEventEnd = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEventEnd == null) {
        break missingId;
      }

      id = R.id.inputLayoutEventStart;
      TextInputLayout inputLayoutEventStart = ViewBindings.findChildViewById(rootView, id);
      if (inputLayoutEventStart == null) {
        break missingId;
      }

      id = R.id.screenTitle;
      TextView screenTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenTitle == null) {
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

      // The ScrollView cast runs only after every child has been found, so a wrong root type
      // surfaces as ClassCastException, not as the missing-view error.
      return new FragmentFaceEventsSearchBinding((ScrollView) rootView, attributesAgeChip,
          attributesBeardChip, attributesGenderChip, attributesGlassesChip, attributesMaskChip,
          chipGroup, disclaimerIcon, editTextChannel, editTextEventEnd, editTextEventStart,
          inputLayoutChannel, inputLayoutEventEnd, inputLayoutEventStart, screenTitle, similarity,
          similarityLayout, similarityRange, similaritySlider, similarityValue);
    }
    // This line is reached only through a break, so id holds the id of a view whose lookup
    // returned null. getResourceName gives it as package:type/entry text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
