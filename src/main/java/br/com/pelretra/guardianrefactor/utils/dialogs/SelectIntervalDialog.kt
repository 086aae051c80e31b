/*
 * Shows the timeline interval choices as a single-choice list with the current one checked, and
 * reports a tap straight to the host activity as a TimelineInterval.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class SelectIntervalDialog : AppCompatDialogFragment() {

    companion object {
        private const val INTERVAL_POSITION = "INTERVAL_POSITION"
        const val TAG = "SelectIntervalDialog"

        fun newInstance(selectedInterval: TimelineInterval): SelectIntervalDialog {
            return SelectIntervalDialog().apply {
                arguments = Bundle().apply {
                    // Only the position is stored, so it must index R.array.timeline_interval_full
                    // in the same order that TimelineInterval.from reads it.
                    putInt(INTERVAL_POSITION, selectedInterval.position)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity ?: throw IllegalArgumentException("Activity cannot be null")

        // Without arguments, the first item (index 0) is checked.
        val intervalSelected = arguments?.getInt(INTERVAL_POSITION, 0) ?: 0
        val listener = activity as? SelectIntervalListener

        // There is no OK button: tapping item 2 sends TimelineInterval.from(2) to the activity if
        // it implements SelectIntervalListener, then closes the dialog.
        return MaterialAlertDialogBuilder(activity, R.style.SelectIntervalDialogStyle)
            .setTitle(R.string.set_interval)
            .setSingleChoiceItems(
                R.array.timeline_interval_full,
                intervalSelected
            ) { _, which ->
                listener?.onIntervalSelected(
                    TimelineInterval.from(which)
                )
                dismiss()
            }
            .setCancelable(true)
            .create()
    }

    interface SelectIntervalListener {
        fun onIntervalSelected(interval: TimelineInterval)
    }
}
