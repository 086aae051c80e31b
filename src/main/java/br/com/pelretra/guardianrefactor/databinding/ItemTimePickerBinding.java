/*
 * Binds the item_time_picker layout, three NumberPickers and a separator text view under a
 * LinearLayout root, to typed fields. inflate builds the view tree and calls bind, which looks up
 * each of the four children by ID and throws naming the first one absent, so a returned instance
 * has all of them non-null. Pickers are bound as they come from the layout; this code sets no
 * range or value on them.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

public final class ItemTimePickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NumberPicker pickerHours;

  @NonNull
  public final NumberPicker pickerMinutes;

  @NonNull
  public final NumberPicker pickerSeconds;

  /**
   * Required like the pickers; a layout that lacks it fails in bind rather than leaving this null.
   */
  @NonNull
  public final AppCompatTextView secondsSeparator;

  /**
   * Private so that only bind, after its four checks, can build an instance.
   */
  private ItemTimePickerBinding(@NonNull LinearLayout rootView, @NonNull NumberPicker pickerHours,
      @NonNull NumberPicker pickerMinutes, @NonNull NumberPicker pickerSeconds,
      @NonNull AppCompatTextView secondsSeparator) {
    this.rootView = rootView;
    this.pickerHours = pickerHours;
    this.pickerMinutes = pickerMinutes;
    this.pickerSeconds = pickerSeconds;
    this.secondsSeparator = secondsSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTimePickerBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the root gets no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTimePickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the LinearLayout that bind casts, not parent.
    View root = inflater.inflate(R.layout.item_time_picker, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTimePickerBinding bind(@NonNull View rootView) {
    // Looks up each child view; a missing one breaks out to report its ID.
    int id;
    missingId: {
      // The checks run hours, minutes, seconds, then separator, and this order decides which ID is
      // reported when several are missing.
      id = R.id.pickerHours;
      NumberPicker pickerHours = ViewBindings.findChildViewById(rootView, id);
      if (pickerHours == null) {
        break missingId;
      }

      id = R.id.pickerMinutes;
      NumberPicker pickerMinutes = ViewBindings.findChildViewById(rootView, id);
      if (pickerMinutes == null) {
        break missingId;
      }

      id = R.id.pickerSeconds;
      NumberPicker pickerSeconds = ViewBindings.findChildViewById(rootView, id);
      if (pickerSeconds == null) {
        break missingId;
      }

      id = R.id.secondsSeparator;
      AppCompatTextView secondsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (secondsSeparator == null) {
        break missingId;
      }

      // The root cast runs only after all lookups succeed, so a missing child is reported before a
      // wrong root type.
      return new ItemTimePickerBinding((LinearLayout) rootView, pickerHours, pickerMinutes,
          pickerSeconds, secondsSeparator);
    }
    // Reached only through a break; getResourceName yields a package:type/entry name, for example
    // one ending in id/pickerSeconds.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
