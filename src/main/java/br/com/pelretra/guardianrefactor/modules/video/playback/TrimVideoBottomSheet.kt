/*
 * A bottom sheet where the user picks a start and an end moment for a video clip and then sends
 * that range to a listener to share or download it. Tapping either time field records which end is
 * being edited and opens a CalendarDialog with this sheet as its listener. Confirming a date
 * stores it, moves the other end if the clip would be negative or longer than ten minutes, and
 * refreshes the texts. Month changes in the calendar go to the outer listener, whose results feed
 * the calendar and are added to recordedDates.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.BottomsheetTrimVideoBinding
import br.com.pelretra.guardianrefactor.utils.dialogs.CalendarDialog
import br.com.pelretra.guardianrefactor.utils.extensions.showToast
import br.com.pelretra.guardianrefactor.utils.helpers.DateFormatHelper
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.time.Instant
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.ZoneId
import java.time.ZoneOffset

/**
 * currentSelectedTime is in epoch milliseconds and is the calendar's starting date while an end is
 * unset. While it is 0, confirmed dates are ignored. recordedDates is changed in place by
 * updateList.
 */
class TrimVideoBottomSheet(
    private var currentSelectedTime: Long,
    private var recordedDates: MutableSet<HighlightDatesModel>
) : BottomSheetDialogFragment(),
    CalendarDialog.CalendarDialogListener {

    interface BottomSheetTrimVideoListener {
        fun onShareButtonClicked(eventStartTime: Long?, eventEndTime: Long?)
        fun onDownloadButtonClicked(eventStartTime: Long?, eventEndTime: Long?)
        fun onTrimDateChanged(date: YearMonth, callback: (List<HighlightDatesModel>) -> Unit)
    }

    private lateinit var binding:BottomsheetTrimVideoBinding

    var listener: BottomSheetTrimVideoListener? = null

    /**
     * -1 marks an unset end. The checks test for values below 0 for unset and above 0 for set.
     */
    private var eventStartTime: Long = -1
    private var eventEndTime: Long = -1

    /**
     * Must be set before showCalendarDialog, because onPositiveButtonCLicked reads it to decide
     * which end the confirmed date belongs to.
     */
    private var isFromEventStart = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is set up here, but click listeners are only attached in onViewCreated.
        binding = BottomsheetTrimVideoBinding.inflate(layoutInflater, container, false)
        setupView()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }

    private fun setupView() {
        // Shows 0 minutes and 0 seconds until a range is chosen.
        binding.clipSizeText.text = context?.getString(R.string.trim_size, 0, 0)
        binding.eventStartText.isCursorVisible = false
        binding.eventEndText.isCursorVisible = false
    }

    private fun setupListeners() {
        binding.shareButton.setOnClickListener {
            if (checkDateField()) {
                listener?.onShareButtonClicked(eventStartTime, eventEndTime)
                dismiss()
            }
        }
        binding.downloadButton.setOnClickListener {
            if (checkDateField()) {
                listener?.onDownloadButtonClicked(eventStartTime, eventEndTime)
                dismiss()
            }
        }
        binding.eventStartText.setOnClickListener {
            isFromEventStart = true
            showCalendarDialog()
        }
        // Returning true consumes the long press, so the field's default long-press handling does
        // not run.
        binding.eventStartText.setOnLongClickListener {
            return@setOnLongClickListener true
        }
        binding.eventEndText.setOnClickListener {
            isFromEventStart = false
            showCalendarDialog()
        }
        binding.eventEndText.setOnLongClickListener {
            return@setOnLongClickListener true
        }
    }

    private fun showCalendarDialog() {
        val selectedDate =
            if (isFromEventStart)
                // Opens on the end already chosen, or on currentSelectedTime while that end is
                // unset or 0.
                if (eventStartTime > 0) eventStartTime else currentSelectedTime
            else
                if (eventEndTime > 0) eventEndTime else currentSelectedTime

        val localDate = LocalDateTime.ofInstant(
            Instant.ofEpochMilli(selectedDate),
            ZoneOffset.systemDefault()
        )

        val dialog = CalendarDialog.newInstance(
            localDate,
            true,
            shouldCallDateListener = true,
            shouldShowTimeSelection = true,
            highlightedDates = recordedDates,
            listener = this
        )

        // Skips showing the dialog while any fragment tagged "CalendarDialog" is in
        // parentFragmentManager, so a quick second tap does not stack two calendars.
        if (!parentFragmentManager.fragments.any { it.tag == "CalendarDialog" } ) {
            dialog.show(parentFragmentManager, "CalendarDialog")
        }
    }

    /**
     * Returns true only when both ends are set and differ. If both are unset it shows the
     * select-time hint; if only one is set it shows the end-time hint.
     */
    private fun checkDateField(): Boolean {
        if (eventStartTime < 0 && eventEndTime < 0) {
            context?.showToast(getString(R.string.select_time_helper))
            return false
        }
        if (eventStartTime < 0 && eventEndTime > 0) {
            context?.showToast(getString(R.string.end_time_helper))
            return false
        }
        if (eventStartTime > 0 && eventEndTime < 0) {
            context?.showToast(getString(R.string.end_time_helper))
            return false
        }
        if (eventStartTime == eventEndTime) {
            context?.showToast(getString(R.string.same_time_helper))
            return false
        }
        return true
    }

    private fun updateTimeTextField() {
        // Each field shows its own timestamp as the long date followed by hours, minutes and
        // seconds.
        val time1 = "${DateFormatHelper.getAppLongDateFormat().format(eventStartTime)} - ${DateFormatHelper.getAppHourMinuteSecFormat().format(eventStartTime)}"
        val time2 = "${DateFormatHelper.getAppLongDateFormat().format(eventEndTime)} - ${DateFormatHelper.getAppHourMinuteSecFormat().format(eventEndTime)}"

        if (eventEndTime - eventStartTime > TIME_TEN_MINUTES || eventEndTime - eventStartTime < 0) {
            binding.eventEndText.setText(time2)
            binding.eventStartText.setText(time1)
            setTimeDifferenceText()
        } else {
            binding.eventStartText.setText(time1)
            binding.eventEndText.setText(time2)
            setTimeDifferenceText()
        }
    }

    private fun setTimeDifferenceText() {
        // Each time is truncated to whole seconds before subtracting. For example, a start of
        // 1_000_900 and an end of 1_062_100 give 1062 - 1000 = 62, shown as 1 minute 2 seconds.
        val interval = eventEndTime / 1000 - eventStartTime / 1000
        val minutes = interval / 60
        val seconds = interval % 60
        binding.clipSizeText.text = context?.getString(R.string.trim_size, minutes, seconds)
    }

    override fun onPositiveButtonCLicked(selectedDate: LocalDateTime) {
        // While there is no current time, the confirmed date is dropped and nothing changes.
        if (currentSelectedTime == 0L) return
        val timestamp = selectedDate.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        // Keep the clip within ten minutes by moving the other end when needed
        if (isFromEventStart) {
            eventStartTime = timestamp
            // The end moves to ten minutes after the new start if it is unset, before the start,
            // or more than ten minutes after it. For example, a start at 11:50 with the end at
            // 12:05 moves the end to 12:00.
            if (eventEndTime < 0 || eventEndTime - timestamp < 0 || eventEndTime - timestamp > TIME_TEN_MINUTES)
                eventEndTime = timestamp + TIME_TEN_MINUTES
        } else {
            eventEndTime = timestamp
            if (eventStartTime < 0 || timestamp - eventStartTime < 0 || timestamp - eventStartTime > TIME_TEN_MINUTES)
                // The start is pulled back in the same way. For example, choosing an end of 12:00
                // with the start at 11:45 moves the start to 11:50.
                eventStartTime = timestamp - TIME_TEN_MINUTES
        }
        updateTimeTextField()
    }

    /**
     * Cancelling the calendar leaves both ends as they were.
     */
    override fun onNegativeButtonClicked() {
        return
    }

    override fun onDateChange(date: YearMonth, callback: (List<HighlightDatesModel>) -> Unit) {
        // The fetched dates go first to the calendar's callback. They are then added to
        // recordedDates, so later dialogs highlight them too.
        listener?.onTrimDateChanged(date) {
            callback(it)
            updateList(it)
        }
    }

    private fun updateList(newList: List<HighlightDatesModel>) {
        recordedDates.addAll(newList)
    }

    companion object {
        const val TAG = "TrimVideoBottomSheet"
        /**
         * Ten minutes in milliseconds, the longest clip these adjustments allow.
         */
        private const val TIME_TEN_MINUTES = 600_000L
    }

}
