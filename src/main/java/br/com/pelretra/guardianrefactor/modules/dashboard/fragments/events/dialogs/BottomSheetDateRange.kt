/*
 * Shows a bottom sheet where the user picks a start time, an end time and a preset range from a
 * dropdown, and hands the result to a listener on save. newInstance sets the listener and dropdown
 * arguments as fields and puts the title, button and date-field arguments in the bundle.
 * onViewCreated reads that bundle in setupView, records the first values as a baseline, and then
 * wires the listeners. Choosing a preset copies that preset's bounds into the times, and a
 * calendar pick moves one bound and works the preset out again from the range. Each change reruns
 * updateSaveButton, which compares the current choice with the baseline.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.dialogs

import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.BottomSheetSelectDateRangeBinding
import br.com.pelretra.guardianrefactor.modules.base.BaseBottomSheetFragment
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events.EventDateFilter
import br.com.pelretra.guardianrefactor.utils.adapters.SimpleDropdownAdapter
import br.com.pelretra.guardianrefactor.utils.adapters.SimpleDropdownArgs
import br.com.pelretra.guardianrefactor.utils.adapters.SimpleDropdownArgs.Companion.setupFields
import br.com.pelretra.guardianrefactor.utils.dialogs.CalendarDialog
import br.com.pelretra.guardianrefactor.utils.dialogs.CalendarDialog.CalendarDialogListener
import br.com.pelretra.guardianrefactor.utils.extensions.updateAlphaEnabledState
import br.com.pelretra.guardianrefactor.utils.general.DateInputArgs
import br.com.pelretra.guardianrefactor.utils.general.DateInputArgs.Companion.setupFields
import br.com.pelretra.guardianrefactor.utils.helpers.DateFormatHelper
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.video.utils.extensions.truncateMillis
import java.time.Instant
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import net.openid.appauth.RegistrationResponse

class BottomSheetDateRange : BaseBottomSheetFragment(true, 0.8) {
    /**
     * All callbacks have empty default bodies, so an implementer overrides only the ones it needs.
     */
    interface BottomSheetDateRangeListener {
        fun onSaveClicked(
            startTime: Long,
            endTime: Long,
            dateFilter: EventDateFilter,
        ) {}

        fun onCancelClicked() {}

        fun onDismiss() {}
    }

    private lateinit var binding: BottomSheetSelectDateRangeBinding
    private lateinit var listener: BottomSheetDateRangeListener
    private lateinit var simpleDropdownField: SimpleDropdownArgs<EventDateFilter>
    private lateinit var adapter: SimpleDropdownAdapter<EventDateFilter>

    /**
     * Epoch milliseconds with the sub-second part dropped by truncateMillis. They stay 0 until
     * setupView sets them.
     */
    private var startTime = 0L
    private var endTime = 0L

    /**
     * Chooses which bound the calendar edits. The click listeners set it before
     * showCalendarDialog, which reads it along with onPositiveButtonCLicked.
     */
    private var isFromEventStart: Boolean = false

    /**
     * Created once when the fragment is built and shared by every calendar dialog it opens.
     */
    private val calendarDialogListener = setupCalendarListener()
    private var selectedDateFilter = EventDateFilter.ALL_TIME

    /**
     * Baseline for updateSaveButton. These start as the field defaults, and setupReferenceValues
     * overwrites them once the real values are known.
     */
    private var initialSelectedDateFilter = selectedDateFilter
    private var initialStartTime = startTime
    private var initialEndTime = endTime

    /**
     * Stores the truncated value but writes the untruncated one into the text field. The binding
     * must already be inflated.
     */
    private fun setStartTime(value: Long) {
        startTime = value.truncateMillis()
        binding.startInputEditText.setText(DateFormatHelper.getAppsShortDateSecFormat().format(value))
    }

    private fun setEndTime(value: Long) {
        endTime = value.truncateMillis()
        binding.endInputEditText.setText(DateFormatHelper.getAppsShortDateSecFormat().format(value))
    }

    ////////////////////////////////////////////////////////////////////////////////
    //                         LIFE CYCLE                                         //
    ////////////////////////////////////////////////////////////////////////////////
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = BottomSheetSelectDateRangeBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A sheet the system rebuilt (after a rotation or a process restore) lacks the listener and
        // dropdown given to newInstance, and can't get them back: it closes.
        if (!this::listener.isInitialized) return dismiss()
        // A sheet built without arguments fails here with an exception instead of showing empty
        // text.
        val bundle = arguments ?: throw RegistrationResponse.MissingArgumentException("arguments")
        setupView(bundle)
        setupListeners()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The listener is told before the dismissal is passed to the base class (a rebuilt sheet
        // has none).
        if (this::listener.isInitialized) listener.onDismiss()
        super.onDismiss(dialog)
    }

    ////////////////////////////////////////////////////////////////////////////////
    //                                SETUP                                       //
    ////////////////////////////////////////////////////////////////////////////////
    private fun setupView(bundle: Bundle) {
        // Bundle.getInt returns 0 for a missing key, and that 0 would then be passed to getString
        // as a resource id.
        val bottomSheetTitle: Int = bundle.getInt(TITLE)
        val saveButton: Int = bundle.getInt(POSITIVE_BUTTON)
        val cancelButton: Int = bundle.getInt(NEGATIVE_BUTTON)
        // The safe casts give null when an entry is missing or has another type, and the fallbacks
        // below then apply.
        val startInput = bundle.getSerializable(START_TIME_FIELD) as? DateInputArgs
        val endInput = bundle.getSerializable(END_TIME_FIELD) as? DateInputArgs

        binding.bottomSheetTitle.setText(getString(bottomSheetTitle))
        binding.saveButton.setText(getString(saveButton))
        binding.cancelButton.setText(getString(cancelButton))

        // Nothing below runs while there is no context, so the times, baseline and dropdown stay
        // unset.
        context?.also {
            startInput?.setupFields(
                context = it,
                textInputEditText = binding.startInputEditText,
                textInputLayout = binding.startInputLayout,
            )
            endInput?.setupFields(
                context = it,
                textInputEditText = binding.endInputEditText,
                textInputLayout = binding.endInputLayout,
            )
            // Default range: the start is now, and the end is one day minus one minute later. For
            // example, 10:00 today gives an end of 09:59 tomorrow.
            setStartTime(startInput?.selectedTime ?: System.currentTimeMillis())
            setEndTime(endInput?.selectedTime ?: (System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS - DateUtils.MINUTE_IN_MILLIS))

            // The times are set first so the baseline captures them. The second updateDateFilter
            // call then compares the state with itself, so Save starts disabled.
            setupReferenceValues()
            updateDateFilter(simpleDropdownField.selectedFilter)
            setupDropdownItems(simpleDropdownField)
            simpleDropdownField.setupFields(binding.rangeEditText, binding.rangeInputLayout)
        }
    }

    private fun setupReferenceValues() {
        updateDateFilter(simpleDropdownField.selectedFilter)

        initialSelectedDateFilter = selectedDateFilter
        initialStartTime = startTime
        initialEndTime = endTime
    }

    /**
     * A null argument makes the filter come from the current range. Passing false to setText keeps
     * the dropdown list from being narrowed to the label. Once the text watcher is attached, this
     * setText also runs onTextChanged, which looks the filter up again from the label and may
     * apply that filter's bounds.
     */
    private fun updateDateFilter(newFilter: EventDateFilter? = null) {
        selectedDateFilter =
            newFilter ?: EventDateFilter.getDateFilterForRange(startTime, endTime)
        binding.rangeEditText.setText(getString(with(EventDateFilter) { selectedDateFilter.stringRes }), false)
        updateSaveButton()
    }

    /**
     * Save is enabled when the preset differs from the baseline, or when the times changed and the
     * baseline preset was not ALL_TIME. For example, with a baseline of ALL_TIME, moving the start
     * while the preset stays ALL_TIME keeps Save disabled.
     */
    private fun updateSaveButton() {
        val timeChanged = (initialStartTime != startTime) || (initialEndTime != endTime)
        val dropDownChanged = initialSelectedDateFilter != selectedDateFilter
        val isNewSelectAllTime = initialSelectedDateFilter == EventDateFilter.ALL_TIME
        binding.saveButton.updateAlphaEnabledState(dropDownChanged || (timeChanged && !isNewSelectAllTime), DISABLED_ALPHA)
    }

    private fun setupDropdownItems(dropdownArgs: SimpleDropdownArgs<EventDateFilter>) {
        // Falls back to the application context if the fragment has no context.
        val context = context ?: GuardianApplication.applicationContext()
        adapter =
            SimpleDropdownAdapter(
                context = context,
                layoutResource = R.layout.item_simple_dropdown,
                list = dropdownArgs.simpleDropdownField.items,
                bindData = dropdownArgs.simpleDropdownField.bindData,
                itemToString = dropdownArgs.simpleDropdownField.itemToString,
            )
        // The adapter field must be assigned before the text watcher runs, because onTextChanged
        // reads adapter.list.
        binding.rangeEditText.setAdapter(adapter)
    }

    private fun setupListeners() {
        binding.rangeEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                    // no-op
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    // Compares the typed text with each item's label string. Text that matches no
                    // label selects CUSTOM.
                    selectedDateFilter =
                        adapter.list.find { getString(with(EventDateFilter) { it.stringRes }) == s.toString() } ?: EventDateFilter.CUSTOM
                    // When the chosen filter defines no bound, the current time is left as it is.
                    // The same holds for the end bound below.
                    with(EventDateFilter) { selectedDateFilter.startTime }?.also { start ->
                        setStartTime(start)
                    }

                    with(EventDateFilter) { selectedDateFilter.endTime }?.also { end ->
                        setEndTime(end)
                    }
                    updateSaveButton()
                }

                override fun afterTextChanged(s: Editable?) {
                    // no-op
                }
            },
        )

        // Setting the flag first makes the dialog open on this bound and sends the picked date
        // back to it.
        binding.startInputEditText.setOnClickListener {
            isFromEventStart = true
            showCalendarDialog()
        }

        binding.endInputEditText.setOnClickListener {
            isFromEventStart = false
            showCalendarDialog()
        }

        binding.saveButton.setOnClickListener {
            // Reports the values currently held, which may have been changed by either the
            // dropdown or the calendar.
            listener.onSaveClicked(startTime, endTime, selectedDateFilter)
            dismiss()
        }
        binding.cancelButton.setOnClickListener {
            listener.onCancelClicked()
            dismiss()
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //                                CALENDAR                                    //
    ////////////////////////////////////////////////////////////////////////////////
    private fun setupCalendarListener(): CalendarDialogListener =
        object : CalendarDialogListener {
            // Loads no highlights: the callback is never called, so no dates are marked.
            override fun onDateChange(
                selectedMonth: YearMonth,
                callback: (List<HighlightDatesModel>) -> Unit,
            ) {
            }

            // The picked local date-time is turned into epoch milliseconds using the device's
            // default time zone.
            override fun onPositiveButtonCLicked(selectedDate: LocalDateTime) {
                val timeInMillis =
                    selectedDate
                        .atZone(ZoneId.systemDefault())
                        .toInstant()
                        .toEpochMilli()

                // When the chosen bound passes the other one, the other is moved one day away
                when {
                    // An equal end is kept. For example, with the end at 12:00 on day 5, picking a
                    // start of 13:00 on day 5 sets the end to 13:00 on day 6.
                    isFromEventStart && endTime >= timeInMillis -> setStartTime(timeInMillis)
                    isFromEventStart -> {
                        setStartTime(timeInMillis)
                        setEndTime(timeInMillis + DateUtils.DAY_IN_MILLIS)
                    }

                    // This mirrors the start case. An end before the start pulls the start to
                    // exactly one day earlier.
                    timeInMillis >= startTime -> setEndTime(timeInMillis)
                    else -> {
                        setEndTime(timeInMillis)
                        setStartTime(timeInMillis - DateUtils.DAY_IN_MILLIS)
                    }
                }
                // Called without an argument, so the preset is worked out again from the new
                // range.
                updateDateFilter()
            }

            override fun onNegativeButtonClicked() {
                /* no-op */
            }
        }

    private fun showCalendarDialog() {
        // The dialog opens on the bound being edited, converted to local time in the device's
        // zone.
        val selectedTime = if (isFromEventStart) startTime else endTime
        val selectedDateTime =
            LocalDateTime.ofInstant(
                Instant.ofEpochMilli(selectedTime),
                ZoneId.systemDefault(),
            )

        val calendarDialog =
            CalendarDialog.newInstance(
                selectedDateTime = selectedDateTime,
                highlightedDates = linkedSetOf(),
                listener = calendarDialogListener,
            )

        // Opens the dialog only if no child fragment already uses this tag, so repeated taps don't
        // stack calendars.
        if (childFragmentManager.fragments.none { fragment -> fragment.tag == "CalendarDialog" }) {
            calendarDialog.show(childFragmentManager, "CalendarDialog")
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //                               COMPANION                                    //
    ////////////////////////////////////////////////////////////////////////////////
    companion object {
        const val TAG = "BottomSheetDateRange"
        const val TITLE = "TITLE"
        const val POSITIVE_BUTTON = "POSITIVE_BUTTON"
        const val NEGATIVE_BUTTON = "NEGATIVE_BUTTON"
        /**
         * The alpha passed for the Save button's disabled state.
         */
        const val DISABLED_ALPHA = 0.24F
        const val START_TIME_FIELD = "START_TIME_FIELD"
        const val END_TIME_FIELD = "END_TIME_FIELD"

        fun newInstance(
            @StringRes
            title: Int,
            positiveButton: Int,
            negativeButton: Int,
            simpleDropdownField: SimpleDropdownArgs<EventDateFilter>,
            startTimeField: DateInputArgs,
            endTimeField: DateInputArgs,
            listener: BottomSheetDateRangeListener,
        ): BottomSheetDateRange {
            return BottomSheetDateRange().apply {
                this.listener = listener
                this.simpleDropdownField = simpleDropdownField
                val bundle =
                    Bundle().apply {
                        putInt(TITLE, title)
                        putInt(POSITIVE_BUTTON, positiveButton)
                        putInt(NEGATIVE_BUTTON, negativeButton)
                        putSerializable(START_TIME_FIELD, startTimeField)
                        putSerializable(END_TIME_FIELD, endTimeField)
                    }
                arguments = bundle
            }
        }
    }
}
