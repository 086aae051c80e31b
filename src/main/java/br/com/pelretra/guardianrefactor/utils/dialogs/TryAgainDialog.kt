/*
 * Shows a non-cancelable alert whose title, message and button labels come from optional string
 * resource ids, and forwards button clicks to a TryAgainListener. newInstance puts only the ids it
 * is given into the arguments and keeps the listener in a field. onCreateDialog reads the ids with
 * defaults and, when no listener was set, uses the activity if it implements the interface. Each
 * button calls its listener method and then dismisses the dialog.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class TryAgainDialog : AppCompatDialogFragment() {

    companion object {
        fun newInstance(
            titleRes: Int? = null,
            positiveRes: Int? = null,
            negativeRes: Int? = null,
            messageRes: Int? = null,
            listener: TryAgainListener? = null
        ): TryAgainDialog {
            val dialog = TryAgainDialog()

            // The listener is kept in a field rather than in the arguments, so a fragment
            // recreated by the system starts with a null listener and falls back to the activity
            // in onCreateDialog.
            dialog.listener = listener

            val args = Bundle().apply {
                // Null ids are not written, so onCreateDialog can tell that a value is absent and
                // apply its default.
                titleRes?.let { putInt(TITLE_RES_ID, it) }
                positiveRes?.let { putInt(POSITIVE_BUTTON_RES_ID, it) }
                negativeRes?.let { putInt(NEGATIVE_BUTTON_RES_ID, it) }
                messageRes?.let { putInt(MESSAGE_RES_ID, it) }
            }
            dialog.arguments = args

            return dialog
        }


        const val TAG = "TryAgainDialog"

        const val TITLE_RES_ID = "TITLE_RES_ID"
        const val POSITIVE_BUTTON_RES_ID = "POSITIVE_BUTTON_RES_ID"
        const val NEGATIVE_BUTTON_RES_ID = "NEGATIVE_BUTTON_RES_ID"
        const val MESSAGE_RES_ID = "MESSAGE_RES_ID"
    }

    private var listener: TryAgainListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val titleRes: Int = arguments?.getInt(TITLE_RES_ID, R.string.try_again) ?: R.string.try_again
        val positiveButtonRes: Int =
            arguments?.getInt(POSITIVE_BUTTON_RES_ID, R.string.try_again) ?: R.string.try_again
        // The negative button has no default: without this key no negative button is added, and
        // only the positive one is shown.
        val negativeButtonRes: Int? = if (arguments?.containsKey(NEGATIVE_BUTTON_RES_ID) == true) {
            arguments?.getInt(NEGATIVE_BUTTON_RES_ID)
        } else {
            null
        }
        val messageRes: Int =
            arguments?.getInt(MESSAGE_RES_ID, R.string.cant_send_command) ?: R.string.cant_send_command



        val activity =
            this.activity ?: throw IllegalArgumentException("Activity cannot be null")

        // Back presses and outside taps do not close it, so only the buttons do.
        this.isCancelable = false

        if (listener == null && activity is TryAgainListener) {
            listener = activity
        }

        val builder = MaterialAlertDialogBuilder(activity)

        builder.apply {
            setTitle(titleRes)
            setMessage(messageRes)
            setPositiveButton(positiveButtonRes) { _, _ ->
                listener?.tryAgainListenerOnPositiveButtonClicked()
                dismiss()
            }
            negativeButtonRes?.let { button ->
                setNegativeButton(button) { _, _ ->
                    listener?.tryAgainListenerOnNegativeButtonClicked()
                    dismiss()
                }
            }
        }

        return builder.create()
    }

    interface TryAgainListener {
        fun tryAgainListenerOnPositiveButtonClicked()

        fun tryAgainListenerOnNegativeButtonClicked()
    }

}
