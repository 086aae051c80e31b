/*
 * Builds a non-cancelable Material alert. Its title, message and button labels are string resource
 * ids that newInstance stores in the arguments. The message can be formatted with string arguments
 * and is rendered through spannedHtml. Each button calls the matching method on the hosting
 * activity, if that activity implements SaveDialogListener, and then dismisses.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import com.google.android.material.dialog.MaterialAlertDialogBuilder

// Confirmation dialog with save and cancel actions
class SaveChangesDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Building the dialog needs an attached activity, both for the builder context and as the
        // listener.
        val activity = activity ?: throw IllegalArgumentException("Activity cannot be null")

        // Back presses and outside taps cannot close the dialog, so the user must choose one of
        // the two buttons.
        this.isCancelable = false

        // Bundle.getInt returns 0 for a missing key instead of null, so title and message are null
        // only when arguments itself is null.
        val title = arguments?.getInt(TITLE)
        val message = arguments?.getInt(MESSAGE)
        // The fallback applies only when arguments is null, because newInstance always stores both
        // labels.
        val positiveButtonLabel = arguments?.getInt(POSITIVE_BUTTON) ?: R.string.save
        val negativeButtonLabel = arguments?.getInt(NEGATIVE_BUTTON) ?: R.string.cancel
        val formatArgs = arguments?.getStringArray(FORMAT_ARGS)
        val listener = activity as? SaveDialogListener

        val titleText = title?.let { getString(it) }
        val messageText = message?.let {
            // For example, a message "Save %1$s?" with formatArgs ["X"] gives "Save X?". An empty
            // vararg stores an empty array, which takes the plain branch.
            if (!formatArgs.isNullOrEmpty()) {
                getString(it, *formatArgs).spannedHtml()
            } else {
                getString(it).spannedHtml()
            }
        }

        // Also rejects resources whose resolved text is blank, not only missing arguments.
        if (titleText.isNullOrBlank() || messageText.isNullOrBlank()) {
            throw IllegalArgumentException("Arguments cannot be null")
        }

        return MaterialAlertDialogBuilder(activity)
            .setTitle(titleText)
            .setMessage(messageText)
            .setPositiveButton(positiveButtonLabel) { dialog, which ->
                listener?.onSaveButtonClicked()
                dismiss()
            }
            .setNegativeButton(negativeButtonLabel) { dialog, which ->
                listener?.onCancelButtonClicked()
                dismiss()
            }
            .create()
    }

    interface SaveDialogListener {
        fun onSaveButtonClicked()
        fun onCancelButtonClicked()
    }

    companion object {
        const val TAG = "SaveChangesDialog"

        private const val TITLE = "TITLE"
        private const val MESSAGE = "MESSAGE"
        private const val POSITIVE_BUTTON = "POSITIVE_BUTTON"
        private const val NEGATIVE_BUTTON = "NEGATIVE_BUTTON"
        private const val FORMAT_ARGS = "FORMAT_ARGS"

        /**
         * Because formatArgs follows the two defaulted labels, passing format arguments
         * positionally means both button labels must be given explicitly.
         */
        fun newInstance(
            @StringRes title: Int,
            @StringRes message: Int,
            @StringRes positiveButton: Int = R.string.save,
            @StringRes negativeButton: Int = R.string.cancel,
            vararg formatArgs: String
        ) = SaveChangesDialog().apply {
            this.arguments = Bundle().apply {
                putInt(TITLE, title)
                putInt(MESSAGE, message)
                putInt(POSITIVE_BUTTON, positiveButton)
                putInt(NEGATIVE_BUTTON, negativeButton)
                putStringArray(FORMAT_ARGS, formatArgs)
            }
        }
    }
}
