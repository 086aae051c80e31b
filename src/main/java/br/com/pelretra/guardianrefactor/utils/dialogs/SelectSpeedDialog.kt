/*
 * Shows the playback speeds as a single-choice list and reports the chosen one to the hosting
 * activity. newInstance stores the current speed's position in the arguments, and onCreateDialog
 * reads it back to preselect that row. A tap turns the row index into a PlaybackSpeed, passes it
 * on if the activity implements SelectSpeedListener, and closes the dialog.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.video.videoControls.SelectSpeedListener
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class SelectSpeedDialog : AppCompatDialogFragment() {

    companion object {
        fun newInstance(selectedSpeed: PlaybackSpeed): SelectSpeedDialog {
            val args = Bundle().apply {
                // The stored position is also used as the preselected row index in
                // R.array.play_speed.
                putInt(SPEED_POSITION, selectedSpeed.position)
            }

            val dialog = SelectSpeedDialog()
            dialog.arguments = args

            return dialog
        }

        private const val SPEED_POSITION = "SPEED_POSITION"
        const val TAG = "SelectSpeedDialog"
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = this.activity
            ?: throw IllegalArgumentException("Activity cannot be null")

        // Missing arguments or a missing key both fall back to row 0, so the first entry is
        // preselected.
        val currentSpeed: Int = (arguments?.getInt(SPEED_POSITION, 0) ?: 0)

        val listener = activity as? SelectSpeedListener

        return MaterialAlertDialogBuilder(activity, R.style.SelectIntervalDialogStyle)
            .setTitle(R.string.set_speed)
            .setSingleChoiceItems(R.array.play_speed, currentSpeed) { _, position ->
                listener?.onSpeedSelected(PlaybackSpeed.from(position))
                // Picking a row closes the dialog immediately, because there is no confirm button.
                dismiss()
            }
            .setCancelable(true)
            .create()
    }
}
