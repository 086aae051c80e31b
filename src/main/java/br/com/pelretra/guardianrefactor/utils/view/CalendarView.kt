/*
 * Runs a month calendar dialog with date and time pickers. The day binder styles each cell from
 * the shared selectedDate, today's date and highlightDates. The scroll listeners keep a window of
 * loaded months around the visible month and ask the listener for that month's highlights.
 * updateCalendarCallback merges those highlights and redraws the affected months. The header
 * buttons swap the calendar for a date or time spinner, and the apply button writes the spinner's
 * value back. The init block must run updateRange before any scroll, because currentRange is
 * lateinit and is read by rangeItWillBeUpdated.
 */
package br.com.pelretra.guardianrefactor.utils.view

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogCalendarBinding
import br.com.pelretra.guardianrefactor.databinding.ItemCalendarDayBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.dialogs.CalendarDialog
import br.com.pelretra.guardianrefactor.utils.enums.CalendarDayStyle
import br.com.pelretra.guardianrefactor.utils.extensions.displayText
import br.com.pelretra.guardianrefactor.utils.extensions.hourPicker
import br.com.pelretra.guardianrefactor.utils.extensions.minutesPicker
import br.com.pelretra.guardianrefactor.utils.extensions.secondsPicker
import br.com.pelretra.guardianrefactor.utils.extensions.setTextColorRes
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import com.kizitonwose.calendar.core.CalendarDay
import com.kizitonwose.calendar.core.DayPosition
import com.kizitonwose.calendar.core.daysOfWeek
import com.kizitonwose.calendar.core.yearMonth
import com.kizitonwose.calendar.view.MonthDayBinder
import com.kizitonwose.calendar.view.ViewContainer
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import kotlin.ranges.ClosedRange

/**
 * Holds the dialog's selection state; callers can read selectedDate and selectedHour but only this
 * class changes them.
 */
class CalendarView(
    private val dialog: AlertDialog,
    private val binding: DialogCalendarBinding,
    private val listener: CalendarDialog.CalendarDialogListener,
    selectedDateTime: LocalDateTime,
    shouldHighlightDates: Boolean,
    shouldCallDateListener: Boolean,
    shouldShowTimeSelection: Boolean,
    shouldShowSeconds: Boolean,
    highlightDates: Set<HighlightDatesModel>,
) {

    private val calendarView = binding.calendarView
    private val today = LocalDate.now()
    /**
     * Also sets how selectedHour is printed on the time button, so seconds are left out of the
     * text when they are not shown.
     */
    private val dateFormatPattern =
        run { if (shouldShowSeconds) "HH:mm:ss" else "HH:mm" }

    /**
     * The setter copies every change into the month button, so both scroll listeners only need to
     * assign this field.
     */
    private var currentYearMonth = YearMonth.from(selectedDateTime)
        set(value) {
            field = value
            binding.currentDateButton.text = value.displayText()
        }

    /**
     * Only a real change redraws anything: the old cell is refreshed to lose its selected style
     * and the new one gains it. Clicking the already selected day does nothing.
     */
    var selectedDate = selectedDateTime.toLocalDate()
        private set(value) {
            if (value != field) {
                val previousDate = field
                field = value
                calendarView.notifyDateChanged(previousDate)
                calendarView.notifyDateChanged(value)
            }
        }

    /**
     * Stays null until the end of init; a null value leaves the time button with no text.
     */
    var selectedHour: LocalTime? = null
        private set(value) {
            field = value
            binding.currentTimeButton.text = value?.format(DateTimeFormatter.ofPattern(dateFormatPattern))
        }

    /**
     * Mutable copy so updateCalendarCallback can add the highlights of months loaded later.
     */
    private val highlightDates = highlightDates.toMutableSet()
    /**
     * Inner window, one month inside the loaded bounds on each side; reaching a month on or
     * outside its edge reloads the bounds.
     */
    private lateinit var currentRange: ClosedRange<YearMonth>

    private val isDatePickerSpinnerMode get() = binding.datePickerSpinner.visibility == View.VISIBLE
    private val isTimePickerMode get() = binding.timePickerSpinner.root.visibility == View.VISIBLE

    companion object {
        const val DATE_MONTH_OFFSET = 1L
        const val DATE_YEARS_RANGE = 5L

        private val MIN_DATE_RANGE = YearMonth.of(1990, 1)
        private val MAX_DATE_RANGE = YearMonth.of(2100, 12)
    }

    init {
        setupDayBinder(shouldHighlightDates)
        setupView(shouldShowTimeSelection, shouldShowSeconds)
        setupListeners(shouldCallDateListener, shouldShowSeconds)
        updateRange(YearMonth.from(selectedDateTime), true)

        selectedHour = selectedDateTime.toLocalTime()
    }

    /**
     * Worked example: month 2024-06 gives min 2019-06 and max 2029-06, so currentRange is
     * 2019-07..2029-05. For 1992-03, min is clamped to 1990-01 and max is 1997-03. For a month
     * before 1990, max becomes min plus five years.
     */
    private fun updateRange(month: YearMonth, shouldSetup: Boolean = false) {
        val min = month.minusYears(DATE_YEARS_RANGE).coerceAtLeast(MIN_DATE_RANGE)
        val max = month.coerceAtLeast(min).plusYears(DATE_YEARS_RANGE).coerceAtMost(MAX_DATE_RANGE)
        currentRange = min.plusMonths(DATE_MONTH_OFFSET)..max.minusMonths(DATE_MONTH_OFFSET)

        if (shouldSetup) {
            // The first call must use setup; later calls use updateMonthData, which keeps the
            // existing adapter. The week start is the first entry of daysOfWeek(), the same order
            // setupView uses for the header.
            calendarView.setup(min, max, daysOfWeek().first())
        } else {
            calendarView.updateMonthData(min, max)
        }
        // Runs after the data is loaded, so the target month exists in the new bounds.
        calendarView.scrollToMonth(month)
    }

    private fun setupDayBinder(shouldHighlightDates: Boolean) {
        calendarView.dayBinder = object : MonthDayBinder<DayViewContainer> {
            override fun create(view: View) = DayViewContainer(view)

            // Runs for each cell and again on each notifyDateChanged or notifyMonthChanged. The
            // day is stored so the container's click handler knows which date it shows.
            override fun bind(container: DayViewContainer, data: CalendarDay) {
                container.day = data
                container.setContentId()
                bindDate(
                    data.date,
                    container.textView,
                    data.position == DayPosition.MonthDate,
                    shouldHighlightDates
                )
            }
        }
    }

    private fun setupView(shouldShowTimeSelection: Boolean, shouldShowSeconds: Boolean) {
        binding.currentTimeButton.visibility =
            if (shouldShowTimeSelection) View.VISIBLE else View.INVISIBLE

        val timePickerSpinner = binding.timePickerSpinner
        timePickerSpinner.secondsSeparator.visibility =
            if (shouldShowSeconds) View.VISIBLE else View.GONE
        timePickerSpinner.pickerSeconds.visibility =
            if (shouldShowSeconds) View.VISIBLE else View.GONE
        timePickerSpinner.pickerHours.hourPicker()
        timePickerSpinner.pickerMinutes.minutesPicker()
        timePickerSpinner.pickerSeconds.secondsPicker()

        binding.currentDateButton.text = currentYearMonth.displayText()
        // Every header child must be a TextView, and child i gets entry i of daysOfWeek(), so the
        // header can have at most seven children.
        binding.weekHeader.root.children.map { it as TextView }.forEachIndexed { index, view ->
            view.text = daysOfWeek()[index].displayText(true)
            view.setTextColorRes(R.color.dark_grey)
        }
    }

    private fun setupListeners(shouldCallDateListener: Boolean, shouldShowSeconds: Boolean) {
        calendarView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Updates the month title continuously while the user drags; monthScrollListener only
            // fires once a month settles.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                calendarView.findFirstVisibleMonth()?.let {
                    currentYearMonth = it.yearMonth
                }
            }
        })

        // Touches are consumed while the calendar is still animating
        calendarView.setOnTouchListener { _, _ -> calendarView.isAnimating }
        // If the settled month is still inside the inner window, the listener is asked for its
        // highlights and the spinner stays on until updateCalendarCallback runs. Otherwise the
        // bounds are reloaded instead and no request is made for this scroll.
        calendarView.monthScrollListener = {
            currentYearMonth = it.yearMonth
            if (!rangeItWillBeUpdated(it.yearMonth) && shouldCallDateListener) {
                showLoading(true)
                listener.onDateChange(
                    it.yearMonth,
                    ::updateCalendarCallback
                )
            }
        }

        binding.currentDateButton.setOnClickListener {
            // DatePicker months are zero-based, hence the minus one here and the plus one when the
            // value is read back.
            binding.datePickerSpinner.updateDate(
                selectedDate.year,
                selectedDate.monthValue - 1,
                selectedDate.dayOfMonth
            )
            showSpinnerPicker(true, binding.datePickerSpinner)
        }

        binding.currentTimeButton.setOnClickListener {
            // With no hour set, the spinners keep whatever values they showed last.
            selectedHour?.let { hour ->
                binding.timePickerSpinner.apply {
                    pickerHours.value = hour.hour
                    pickerMinutes.value = hour.minute
                    pickerSeconds.value = hour.second
                }
            }
            showSpinnerPicker(true, binding.timePickerSpinner.root)
        }

        binding.applySelectionButton.setOnClickListener {
            // The visible spinner decides what is applied; if neither is visible, the handler only
            // closes the picker.
            when {
                isDatePickerSpinnerMode -> binding.datePickerSpinner.run {
                    val pickerDate = LocalDate.of(year, month + 1, dayOfMonth)

                    selectedDate = pickerDate
                    // When the picked month falls outside the window, updateRange has already
                    // scrolled to it, so scrolling here is only needed inside the window.
                    if (!rangeItWillBeUpdated(selectedDate.yearMonth)) {
                        binding.calendarView.scrollToMonth(selectedDate.yearMonth)
                    }
                }
                isTimePickerMode -> binding.timePickerSpinner.run {
                    selectedHour = LocalTime.of(
                        pickerHours.value,
                        pickerMinutes.value,
                        if (shouldShowSeconds) pickerSeconds.value else 0
                    )
                }
            }
            showSpinnerPicker(false)
        }

        binding.cancelSelectionButton.setOnClickListener {
            showSpinnerPicker(false)
        }
    }

    private fun updateCalendarCallback(highlightDates: List<HighlightDatesModel>) {
        this.highlightDates.addAll(highlightDates)
        // groupBy only gives the distinct months, so each month is redrawn once. An empty list
        // redraws nothing but still hides the loading spinner.
        highlightDates.groupBy { it.yearMonth }.forEach { (month, _) ->
            calendarView.notifyMonthChanged(month)
        }
        showLoading(false)
    }

    /**
     * Pass a view to open that spinner; pass no view to close, which hides both spinners. Opening
     * sets only the given spinner, so the other one relies on having been hidden by the last
     * close.
     */
    private fun showSpinnerPicker(shouldShow: Boolean, view: View? = null) {
        binding.calendarViewHeaderConstraintLayout.visibility =
            if (shouldShow) View.GONE else View.VISIBLE
        binding.calendarViewConstraintLayout.visibility =
            if (shouldShow) View.GONE else View.VISIBLE
        binding.pickerConstraintLayout.visibility =
            if (shouldShow) View.VISIBLE else View.GONE

        if (view != null) {
            view.visibility = if (shouldShow) View.VISIBLE else View.GONE
        } else {
            binding.datePickerSpinner.visibility = if (shouldShow) View.VISIBLE else View.GONE
            binding.timePickerSpinner.root.visibility =
                if (shouldShow) View.VISIBLE else View.GONE
        }
        // Must run after the visibility changes, because updateSaveButton reads the spinners'
        // visibility.
        updateSaveButton()
    }

    private fun showLoading(shouldShow: Boolean) {
        binding.loadingProgressBar.visibility = if (shouldShow) View.VISIBLE else View.INVISIBLE
    }

    private fun updateSaveButton() {
        // The dialog's own buttons are hidden while a spinner is open, so the user must apply or
        // cancel the picker first.
        val shouldShow = !isTimePickerMode && !isDatePickerSpinnerMode
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).visibility =
            if (shouldShow) View.VISIBLE else View.GONE
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).visibility =
            if (shouldShow) View.VISIBLE else View.GONE
    }

    private fun bindDate(
        date: LocalDate,
        view: TextView,
        isMonthDate: Boolean,
        shouldHighlightDates: Boolean
    ) {
        // Days from the neighbouring months keep their space but show nothing.
        if (!isMonthDate) return view.run { visibility = View.INVISIBLE }

        val isToday = date == today
        val isSelected = selectedDate == date
        val isHighlighted = shouldHighlightDates &&
                highlightDates.any { it.yearMonth == date.yearMonth && it.isHighlightedDay(date.dayOfMonth) }

        val styleInfo = run {
            // Selection takes priority over today, and either one can be combined with a
            // highlight. For example, a selected day that is also today and highlighted gets
            // SELECTED_WITH_HIGHLIGHT.
            when {
                isSelected && isHighlighted -> CalendarDayStyle.SELECTED_WITH_HIGHLIGHT
                isSelected -> CalendarDayStyle.SELECTED_WITHOUT_HIGHLIGHT
                isToday && isHighlighted -> CalendarDayStyle.TODAY_WITH_HIGHLIGHT
                isToday -> CalendarDayStyle.TODAY_WITHOUT_HIGHLIGHT
                isHighlighted -> CalendarDayStyle.NOT_SELECTED_WITH_HIGHLIGHT
                else -> CalendarDayStyle.NOT_SELECTED_WITHOUT_HIGHLIGHT
            }
        }.styleInfo

        view.run {
            visibility = View.VISIBLE
            typeface = ResourcesCompat.getFont(context, styleInfo.fontRes)
            text = date.dayOfMonth.toString()

            setTextColorRes(styleInfo.textColorRes)
            (background as GradientDrawable).run {
                setColor(context.getColor(styleInfo.bgColorRes))
                setStroke(2, context.getColor(styleInfo.strokeColorRes))
            }
        }
    }

    /**
     * Not only a check: on true it also reloads the bounds around the month. For example, with
     * window 2019-07..2029-05, 2024-06 returns false. 2019-07 is on the edge, so it returns true
     * and reloads to 2014-06..2024-07, giving window 2014-07..2024-06.
     */
    private fun rangeItWillBeUpdated(month: YearMonth): Boolean {
        val shouldUpdate =
            !(currentRange.contains(month) && month != currentRange.start && month != currentRange.endInclusive)

        if (shouldUpdate) {
            updateRange(month)
        }

        return shouldUpdate
    }

    /**
     * Inner so that a click can assign the outer selectedDate.
     */
    inner class DayViewContainer(view: View) : ViewContainer(view) {
        lateinit var day: CalendarDay
        val textView: TextView = ItemCalendarDayBinding.bind(view).calendarDayText

        init {
            view.setOnClickListener {
                // Only days of the shown month respond; the setter then ignores a click on the
                // current selection.
                if (day.position == DayPosition.MonthDate) {
                    selectedDate = day.date
                }
            }
        }

        fun setContentId() {
            // The id is built from the day's position (MonthDate, InDate or OutDate), not from its
            // date.
            ContentDescriptionValues.setContentId(view, "CALENDAR_DAY", day.position.toString())
        }
    }
}
