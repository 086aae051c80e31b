/*
 * Shows a confirmation that cannot be cancelled, whose title, message and button labels are string
 * resource ids kept in its arguments. The message can be formatted with string arguments and is
 * rendered as HTML. Both buttons notify a ConfirmationDialogListener, taken from newInstance or
 * else from the host activity, and then dismiss.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ConfirmationDialog : AppCompatDialogFragment() {

    private var listener: ConfirmationDialogListener? = null

    interface ConfirmationDialogListener {
        fun confirmationDialogListenerOnPositiveButtonClicked()
        fun confirmationDialogListenerOnCancelButtonClicked()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return activity?.let {
            // Back press and outside touches no longer close the dialog, so it closes only through
            // one of the two buttons and a callback always fires.
            isCancelable = false
            // Stored back into the field so the button lambdas see the activity fallback; a
            // listener from newInstance wins over the activity.
            listener = listener ?: (it as? ConfirmationDialogListener)
            // getInt yields 0 for a missing key, so these defaults apply only when arguments is
            // null; newInstance always writes all four keys.
            val title = arguments?.getInt(TITLE) ?: R.string.default_error_title
            val message = arguments?.getInt(MESSAGE) ?: R.string.default_error_message
            val positiveButton = arguments?.getInt(POSITIVE_BUTTON) ?: R.string.save
            val negativeButton = arguments?.getInt(NEGATIVE_BUTTON) ?: R.string.cancel
            val formatArgs = arguments?.getStringArray(FORMAT_ARGS)

            // A null or empty formatArgs shows the plain string; otherwise a message such as
            // "Remove %1$s?" with formatArgs ["Home"] becomes "Remove Home?".
            MaterialAlertDialogBuilder(it)
                .setTitle(getString(title))
                .setMessage(
                    if (formatArgs.isNullOrEmpty()) {
                        getString(message)
                    } else {
                        getString(message, *formatArgs)
                    }.spannedHtml()
                )
                .setPositiveButton(positiveButton) { _, _ ->
                    listener?.confirmationDialogListenerOnPositiveButtonClicked()
                    dismiss()
                }
                .setNegativeButton(negativeButton) { _, _ ->
                    listener?.confirmationDialogListenerOnCancelButtonClicked()
                    dismiss()
                }.create()
        } ?: throw IllegalArgumentException("Activity cannot be null")
    }

    companion object {
        private const val TITLE = "TITLE"
        private const val MESSAGE = "MESSAGE"
        private const val POSITIVE_BUTTON = "POSITIVE_BUTTON"
        private const val NEGATIVE_BUTTON = "NEGATIVE_BUTTON"
        private const val FORMAT_ARGS = "FORMAT_ARGS"

        const val TAG = "ConfirmationDialog"

        fun newInstance(
            @StringRes title: Int,
            @StringRes message: Int,
            @StringRes positiveButton: Int = R.string.save,
            @StringRes negativeButton: Int = R.string.cancel,
            formatArgs: Array<String>,
            listener: ConfirmationDialogListener? = null,
        ): ConfirmationDialog {
            // formatArgs has no default and must be passed, but an empty array is accepted and
            // skips formatting.
            val bundle = Bundle().apply {
                putInt(TITLE, title)
                putInt(MESSAGE, message)
                putInt(POSITIVE_BUTTON, positiveButton)
                putInt(NEGATIVE_BUTTON, negativeButton)
                putStringArray(FORMAT_ARGS, formatArgs)
            }
            return ConfirmationDialog().apply {
                arguments = bundle
                // Kept outside the bundle, so after recreation it is null and onCreateDialog falls
                // back to the host activity.
                this.listener = listener
            }
        }
    }
}
