/*
 * Wraps a calendar layout in a non-cancelable Material alert dialog whose select and cancel
 * buttons report to a CalendarDialogListener. newInstance stores the options in arguments, and
 * onCreateDialog reads them back, resolves the listener, builds the dialog and then hands the
 * dialog, binding, listener and options to CalendarView. The select handler reads CalendarView's
 * current date and hour when it is clicked. onDateChange lets the listener supply highlight data
 * for a month through a callback.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogCalendarBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.utils.view.CalendarView
import androidx.appcompat.app.AppCompatDialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.time.LocalDateTime
import java.time.YearMonth

class CalendarDialog : AppCompatDialogFragment() {

    interface CalendarDialogListener {
        fun onPositiveButtonCLicked(dateTime: LocalDateTime)
        fun onNegativeButtonClicked()
        fun onDateChange(
            yearMonth: YearMonth,
            callback: (List<HighlightDatesModel>) -> Unit
        )
    }

    private lateinit var binding: DialogCalendarBinding
    private lateinit var calendarView: CalendarView
    private lateinit var listener: CalendarDialogListener

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // onCreateDialog needs the attached activity both as the dialog's context and as the
        // fallback listener.
        val activity = activity ?: throw IllegalArgumentException("Activity cannot be null")

        // Back presses and outside taps don't close it, so only the two buttons end the dialog.
        this.isCancelable = false

        binding = DialogCalendarBinding.inflate(LayoutInflater.from(context))

        // Without a listener from newInstance, the host activity must implement
        // CalendarDialogListener. A calendar the system rebuilt over an activity that doesn't (its
        // listener was a fragment's, which can't give it back) closes.
        listener = if (!this::listener.isInitialized) activity as? CalendarDialogListener
            ?: return super.onCreateDialog(savedInstanceState).also { dismiss() }
        else listener

        // A missing or mistyped date falls back to the current moment.
        val selectedDateTime =
            arguments?.getSerializable(SELECTED_DATE_TIME) as? LocalDateTime ?: LocalDateTime.now()
        val shouldHighlightDates = arguments?.getBoolean(SHOULD_HIGHLIGHT_DATES) ?: false
        val shouldCallDateListener = arguments?.getBoolean(SHOULD_CALL_DATE_LISTENER) ?: false
        // These fallbacks match newInstance's defaults only when arguments is null. A bundle
        // lacking a key yields false, even for time selection.
        val shouldShowTimeSelection = arguments?.getBoolean(SHOULD_SHOW_TIME_SELECTION) ?: true
        val shouldShowSeconds = arguments?.getBoolean(SHOULD_SHOW_SECONDS) ?: false
        // Stored dates are ignored unless highlighting is on, so CalendarView then gets an empty
        // set.
        val highlightedDates = if (shouldHighlightDates) {
            arguments?.getSerializable(HIGHLIGHTED_DATES) as? ArrayList<HighlightDatesModel>
                ?: arrayListOf()
        } else arrayListOf()

        val dialog = MaterialAlertDialogBuilder(activity, R.style.CalendarDialogStyle)
            .setView(binding.root)
            .setPositiveButton(R.string.select) { _, _ ->
                listener.onPositiveButtonCLicked(
                    calendarView.selectedDate.atTime(calendarView.selectedHour)
                )
                dismiss()
            }
            .setNegativeButton(R.string.cancel) { _, _ ->
                listener.onNegativeButtonClicked()
                dismiss()
            }
            .create()

        // Must run after the binding is inflated. with(ContentDescriptionValues) brings
        // setContentId into scope for the three time pickers.
        this.setupContentDescription()
        calendarView = CalendarView(
            dialog, binding, listener,
            selectedDateTime, shouldHighlightDates, shouldCallDateListener,
            shouldShowTimeSelection, shouldShowSeconds, highlightedDates.toSet()
        )

        return dialog
    }

    private fun setupContentDescription() {
        binding.run {
            with(ContentDescriptionValues) {
                timePickerSpinner.pickerHours.setContentId("PICKER_HOURS")
                timePickerSpinner.pickerMinutes.setContentId("PICKER_MINUTES")
                timePickerSpinner.pickerSeconds.setContentId("PICKER_SECONDS")
            }
        }
    }

    companion object {
        const val TAG = "CalendarDialog"
        private const val SELECTED_DATE_TIME = "SELECTED_DATE_TIME"
        private const val SHOULD_HIGHLIGHT_DATES = "SHOULD_HIGHLIGHT_DATES"
        private const val SHOULD_CALL_DATE_LISTENER = "SHOULD_CALL_DATE_LISTENER"
        private const val SHOULD_SHOW_TIME_SELECTION = "SHOULD_SHOW_TIME_SELECTION"
        private const val SHOULD_SHOW_SECONDS = "SHOULD_SHOW_SECONDS"
        private const val HIGHLIGHTED_DATES = "HIGHLIGHTED_DATES"

        /**
         * highlightedDates is required even when shouldHighlightDates is false, in which case it
         * is stored but never read.
         */
        fun newInstance(
            selectedDateTime: LocalDateTime,
            shouldHighlightDates: Boolean = false,
            shouldCallDateListener: Boolean = false,
            shouldShowTimeSelection: Boolean = true,
            shouldShowSeconds: Boolean = false,
            highlightedDates: Set<HighlightDatesModel>,
            listener: CalendarDialogListener? = null
        ) = CalendarDialog().apply {
            arguments = Bundle().apply {
                putSerializable(SELECTED_DATE_TIME, selectedDateTime)
                putBoolean(SHOULD_HIGHLIGHT_DATES, shouldHighlightDates)
                putBoolean(SHOULD_CALL_DATE_LISTENER, shouldCallDateListener)
                putBoolean(SHOULD_SHOW_TIME_SELECTION, shouldShowTimeSelection)
                putBoolean(SHOULD_SHOW_SECONDS, shouldShowSeconds)
                // The set is copied into an ArrayList because Bundle needs a Serializable value,
                // and onCreateDialog casts it back to ArrayList.
                putSerializable(HIGHLIGHTED_DATES, arrayListOf(*highlightedDates.toTypedArray()))
            }

            // Assigned only when non-null, because a lateinit property can't hold null. If it is
            // left uninitialized, onCreateDialog falls back to the activity.
            listener?.let {
                this.listener = listener
            }
        }

    }
}
