/*
 * Binds the item_calendar_week_header layout, a ConstraintLayout holding seven included views
 * named firstDay through seventhDay. Each one is wrapped in its own ItemCalendarWeekdayBinding.
 * Inflation goes through bind, which finds each day view by ID, binds it with
 * ItemCalendarWeekdayBinding.bind, and moves on to the next. Both lookups and constructor
 * arguments run in name order, fifth, first, fourth, second, seventh, sixth, third, rather than in
 * day order. Callers reach each day's inner views through the nested binding fields.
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

public final class ItemCalendarWeekHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields and constructor parameters are listed in name order rather than weekday order. A new or
   * renamed day must be placed consistently in the field list, the constructor and the call in
   * bind.
   */
  @NonNull
  public final ItemCalendarWeekdayBinding fifthDay;

  @NonNull
  public final ItemCalendarWeekdayBinding firstDay;

  @NonNull
  public final ItemCalendarWeekdayBinding fourthDay;

  @NonNull
  public final ItemCalendarWeekdayBinding secondDay;

  @NonNull
  public final ItemCalendarWeekdayBinding seventhDay;

  @NonNull
  public final ItemCalendarWeekdayBinding sixthDay;

  @NonNull
  public final ItemCalendarWeekdayBinding thirdDay;

  /**
   * The seven parameters are assigned by position, so passing the nested bindings in any other
   * order would silently swap days.
   */
  private ItemCalendarWeekHeaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemCalendarWeekdayBinding fifthDay,
      @NonNull ItemCalendarWeekdayBinding firstDay,
      @NonNull ItemCalendarWeekdayBinding fourthDay,
      @NonNull ItemCalendarWeekdayBinding secondDay,
      @NonNull ItemCalendarWeekdayBinding seventhDay,
      @NonNull ItemCalendarWeekdayBinding sixthDay,
      @NonNull ItemCalendarWeekdayBinding thirdDay) {
    this.rootView = rootView;
    this.fifthDay = fifthDay;
    this.firstDay = firstDay;
    this.fourthDay = fourthDay;
    this.secondDay = secondDay;
    this.seventhDay = seventhDay;
    this.sixthDay = sixthDay;
    this.thirdDay = thirdDay;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCalendarWeekHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, leaving the header unattached and without container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCalendarWeekHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here, and the addView below requires a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_calendar_week_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCalendarWeekHeaderBinding bind(@NonNull View rootView) {
    // A missing child view breaks out of the block and its ID is reported.
    int id;
    // Each day is found and then immediately bound before the next ID is tried. A missing day view
    // stops the loop at that point, and any exception from a nested bind propagates out of this
    // method before later days are examined.
    missingId: {
      id = R.id.fifthDay;
      View fifthDay = ViewBindings.findChildViewById(rootView, id);
      if (fifthDay == null) {
        break missingId;
      }
      // The found child is handed to ItemCalendarWeekdayBinding.bind so its own inner views are
      // resolved. This binding keeps only that nested object, not the raw child view.
      ItemCalendarWeekdayBinding binding_fifthDay = ItemCalendarWeekdayBinding.bind(fifthDay);

      id = R.id.firstDay;
      View firstDay = ViewBindings.findChildViewById(rootView, id);
      if (firstDay == null) {
        break missingId;
      }
      // The same find-then-bind step repeats for firstDay. If fifthDay was missing, execution
      // never reaches this lookup.
      ItemCalendarWeekdayBinding binding_firstDay = ItemCalendarWeekdayBinding.bind(firstDay);

      id = R.id.fourthDay;
      View fourthDay = ViewBindings.findChildViewById(rootView, id);
      if (fourthDay == null) {
        break missingId;
      }
      ItemCalendarWeekdayBinding binding_fourthDay = ItemCalendarWeekdayBinding.bind(fourthDay);

      id = R.id.secondDay;
      View secondDay = ViewBindings.findChildViewById(rootView, id);
      if (secondDay == null) {
        break missingId;
      }
      ItemCalendarWeekdayBinding binding_secondDay = ItemCalendarWeekdayBinding.bind(secondDay);

      id = R.id.seventhDay;
      View seventhDay = ViewBindings.findChildViewById(rootView, id);
      if (seventhDay == null) {
        break missingId;
      }
      ItemCalendarWeekdayBinding binding_seventhDay = ItemCalendarWeekdayBinding.bind(seventhDay);

      id = R.id.sixthDay;
      View sixthDay = ViewBindings.findChildViewById(rootView, id);
      if (sixthDay == null) {
        break missingId;
      }
      ItemCalendarWeekdayBinding binding_sixthDay = ItemCalendarWeekdayBinding.bind(sixthDay);

      id = R.id.thirdDay;
      View thirdDay = ViewBindings.findChildViewById(rootView, id);
      if (thirdDay == null) {
        break missingId;
      }
      // thirdDay is the last lookup because of name order, so an error about it means the other
      // six day views were found and bound.
      ItemCalendarWeekdayBinding binding_thirdDay = ItemCalendarWeekdayBinding.bind(thirdDay);

      // Arguments follow the constructor's name order exactly, and the root must be a
      // ConstraintLayout or the cast throws ClassCastException.
      return new ItemCalendarWeekHeaderBinding((ConstraintLayout) rootView, binding_fifthDay,
          binding_firstDay, binding_fourthDay, binding_secondDay, binding_seventhDay,
          binding_sixthDay, binding_thirdDay);
    }
    // If fifthDay through secondDay bind successfully but seventhDay is absent, id is
    // R.id.seventhDay here, so the message names the first missing day in lookup order, not in
    // calendar order.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
