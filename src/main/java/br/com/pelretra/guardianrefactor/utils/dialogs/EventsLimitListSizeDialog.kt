/*
 * Shows a non-cancelable notice that the events list was cut to a fixed 200 entries, stating how
 * many events were found and when the oldest one occurred. There is no factory: callers must put
 * "QTY_EVENTS_FOUND" and "DATE_TIME_OLDEST_EVENT" into the arguments themselves. The dialog closes
 * only through its single button.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater

import androidx.appcompat.app.AppCompatDialogFragment

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogEventsLimitListSizeBinding

import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.util.Calendar

class EventsLimitListSizeDialog : AppCompatDialogFragment() {

    companion object {
        const val TAG = "EVENTS_LIMIT_LIST_SIZE_DIALOG"
    }

    private lateinit var binding: DialogEventsLimitListSizeBinding

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val act = activity ?: throw IllegalArgumentException("Activity cannot be null")
        // Back presses and outside touches are ignored, so only the Understood button dismisses
        // the dialog.
        isCancelable = false
        // Must run before the builder, because it initializes the binding whose root is passed to
        // setView.
        setupView()
        return MaterialAlertDialogBuilder(act)
            .setTitle(R.string.attention)
            .setView(binding.root)
            .setPositiveButton(R.string.understood) { _, _ -> dismiss() }
            .create()
    }

    private fun setupView() {
        binding = DialogEventsLimitListSizeBinding.inflate(LayoutInflater.from(context))

        // A missing count is shown as 0.
        val qtyEventsFound = arguments?.getInt("QTY_EVENTS_FOUND") ?: 0
        // A missing date falls back to the current time; any non-Calendar value under this key
        // throws a ClassCastException.
        val dateTimeOldestEvent =
            (arguments?.getSerializable("DATE_TIME_OLDEST_EVENT") ?: Calendar.getInstance()) as Calendar

        binding.apply {
            textDescription.text =
                getString(R.string.dialog_event_limit_list_size_description, qtyEventsFound, 200)

            textTotalEvents.text = getString(R.string.total_events, qtyEventsFound)

            textDisplayedEvents.text = getString(R.string.displayed_events, 200)

            textOldestEvents.text = getString(
                R.string.oldest_event,
                dateTimeOldestEvent.get(Calendar.DAY_OF_MONTH),
                dateTimeOldestEvent.get(Calendar.MONTH) + 1,
                dateTimeOldestEvent.get(Calendar.YEAR),
                dateTimeOldestEvent.get(Calendar.HOUR_OF_DAY),
                dateTimeOldestEvent.get(Calendar.MINUTE),
            )
        }
    }
}
