/*
 * Binds the dialog_calendar layout, a ConstraintLayout root with twelve required children:
 * selection buttons, a CalendarView, a DatePicker, a loading indicator, grouping layouts and two
 * included sub-layouts. inflate builds the tree and passes its root to bind. bind resolves every
 * child by id in a fixed order and returns an immutable holder only when all are present. For the
 * two included layouts, bind finds their root views and wraps them with ItemTimePickerBinding and
 * ItemCalendarWeekHeaderBinding, so callers reach their contents through nested binding objects. A
 * missing child ends the lookups with a NullPointerException naming its id.
 */
package br.com.pelretra.guardianrefactor.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import br.com.pelretra.guardianrefactor.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.kizitonwose.calendar.view.CalendarView;

public final class DialogCalendarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton applySelectionButton;

  /**
   * The lookup result is cast to this type, so a view of another class under this id raises
   * ClassCastException in bind.
   */
  @NonNull
  public final CalendarView calendarView;

  @NonNull
  public final ConstraintLayout calendarViewConstraintLayout;

  @NonNull
  public final ConstraintLayout calendarViewHeaderConstraintLayout;

  @NonNull
  public final MaterialButton cancelSelectionButton;

  @NonNull
  public final MaterialButton currentDateButton;

  @NonNull
  public final MaterialButton currentTimeButton;

  @NonNull
  public final DatePicker datePickerSpinner;

  @NonNull
  public final LinearProgressIndicator loadingProgressBar;

  @NonNull
  public final ConstraintLayout pickerConstraintLayout;

  /**
   * Holds a nested binding rather than a View. The included layout's root view is reached through
   * that binding's getRoot.
   */
  @NonNull
  public final ItemTimePickerBinding timePickerSpinner;

  /**
   * Follows the same pattern as timePickerSpinner: a nested binding for the included week header
   * layout.
   */
  @NonNull
  public final ItemCalendarWeekHeaderBinding weekHeader;

  /**
   * Private, so instances come only from bind after every argument has been checked.
   */
  private DialogCalendarBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton applySelectionButton, @NonNull CalendarView calendarView,
      @NonNull ConstraintLayout calendarViewConstraintLayout,
      @NonNull ConstraintLayout calendarViewHeaderConstraintLayout,
      @NonNull MaterialButton cancelSelectionButton, @NonNull MaterialButton currentDateButton,
      @NonNull MaterialButton currentTimeButton, @NonNull DatePicker datePickerSpinner,
      @NonNull LinearProgressIndicator loadingProgressBar,
      @NonNull ConstraintLayout pickerConstraintLayout, @NonNull ItemTimePickerBinding timePickerSpinner,
      @NonNull ItemCalendarWeekHeaderBinding weekHeader) {
    this.rootView = rootView;
    this.applySelectionButton = applySelectionButton;
    this.calendarView = calendarView;
    this.calendarViewConstraintLayout = calendarViewConstraintLayout;
    this.calendarViewHeaderConstraintLayout = calendarViewHeaderConstraintLayout;
    this.cancelSelectionButton = cancelSelectionButton;
    this.currentDateButton = currentDateButton;
    this.currentTimeButton = currentTimeButton;
    this.datePickerSpinner = datePickerSpinner;
    this.loadingProgressBar = loadingProgressBar;
    this.pickerConstraintLayout = pickerConstraintLayout;
    this.timePickerSpinner = timePickerSpinner;
    this.weekHeader = weekHeader;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCalendarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCalendarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so parent supplies layout params only. The manual addView below does
    // the attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_calendar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCalendarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups follow field order, starting with applySelectionButton. With several views
      // missing, the earliest in this sequence is the one reported.
      id = R.id.applySelectionButton;
      MaterialButton applySelectionButton = ViewBindings.findChildViewById(rootView, id);
      if (applySelectionButton == null) {
        break missingId;
      }

      id = R.id.calendarView;
      CalendarView calendarView = ViewBindings.findChildViewById(rootView, id);
      if (calendarView == null) {
        break missingId;
      }

      id = R.id.calendarViewConstraintLayout;
      ConstraintLayout calendarViewConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarViewConstraintLayout == null) {
        break missingId;
      }

      id = R.id.calendarViewHeaderConstraintLayout;
      ConstraintLayout calendarViewHeaderConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (calendarViewHeaderConstraintLayout == null) {
        break missingId;
      }

      id = R.id.cancelSelectionButton;
      MaterialButton cancelSelectionButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelSelectionButton == null) {
        break missingId;
      }

      id = R.id.currentDateButton;
      MaterialButton currentDateButton = ViewBindings.findChildViewById(rootView, id);
      if (currentDateButton == null) {
        break missingId;
      }

      id = R.id.currentTimeButton;
      MaterialButton currentTimeButton = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeButton == null) {
        break missingId;
      }

      id = R.id.datePickerSpinner;
      DatePicker datePickerSpinner = ViewBindings.findChildViewById(rootView, id);
      if (datePickerSpinner == null) {
        break missingId;
      }

      id = R.id.loadingProgressBar;
      LinearProgressIndicator loadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgressBar == null) {
        break missingId;
      }

      id = R.id.pickerConstraintLayout;
      ConstraintLayout pickerConstraintLayout = ViewBindings.findChildViewById(rootView, id);
      if (pickerConstraintLayout == null) {
        break missingId;
      }

      id = R.id.timePickerSpinner;
      // Looked up as a plain View because the field holds a binding, not this view's own type.
      View timePickerSpinner = ViewBindings.findChildViewById(rootView, id);
      if (timePickerSpinner == null) {
        break missingId;
      }
      // Wrapping happens only after the null check, so the nested bind always receives a real
      // view. Anything it rejects is not reported through this method's id.
      ItemTimePickerBinding binding_timePickerSpinner = ItemTimePickerBinding.bind(timePickerSpinner);

      id = R.id.weekHeader;
      View weekHeader = ViewBindings.findChildViewById(rootView, id);
      if (weekHeader == null) {
        break missingId;
      }
      // As with the time picker, the week header's root is handed to its own binding class before
      // the holder is built.
      ItemCalendarWeekHeaderBinding binding_weekHeader = ItemCalendarWeekHeaderBinding.bind(weekHeader);

      // Argument order follows the constructor, with the two nested bindings last in place of
      // their views.
      return new DialogCalendarBinding((ConstraintLayout) rootView, applySelectionButton,
          calendarView, calendarViewConstraintLayout, calendarViewHeaderConstraintLayout,
          cancelSelectionButton, currentDateButton, currentTimeButton, datePickerSpinner,
          loadingProgressBar, pickerConstraintLayout, binding_timePickerSpinner, binding_weekHeader);
    }
    // id holds the last value set before the break. For example, it holds the weekHeader id if
    // every earlier lookup succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
