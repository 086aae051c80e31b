/*
 * Shows a non-cancelable Material alert with a title, a message and a single button, all given as
 * string resource ids, with optional format arguments for the message. newInstance stores the ids
 * and arguments in the fragment bundle and keeps the listener in a field. onCreateDialog resolves
 * the texts, rejects blank ones and wires the button to the listener before dismissing.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MessageDialog : AppCompatDialogFragment() {

    private var listener: MessageDialogListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val activityNonNull =
            activity ?: throw IllegalArgumentException("Activity cannot be null")
        isCancelable = false
        // The result is written back into the field: a listener passed to newInstance wins, and
        // otherwise the activity is used if it implements MessageDialogListener.
        listener = listener ?: (activityNonNull as? MessageDialogListener)
        val title = arguments?.getInt(TITLE)
        val message = arguments?.getInt(MESSAGE)
        // getInt returns 0 for a missing key, so R.string.ok is used only when the arguments
        // bundle is null.
        val buttonTitle = arguments?.getInt(BUTTON_TITLE) ?: R.string.ok
        val messageArgs = arguments?.getStringArray(FORMAT_ARGS)
        val stringTitle = title?.run { getString(this) }
        val stringMessage = message?.run {
            // With formatArgs of arrayOf("3"), the message resource is formatted with "3". An
            // empty or missing array uses the raw string.
            if (messageArgs.isNullOrEmpty())
                getString(this)
            else
                getString(this, *messageArgs)
        }
        if (stringTitle.isNullOrBlank() || stringMessage.isNullOrBlank())
            throw IllegalArgumentException("Invalid String Resources")

        return MaterialAlertDialogBuilder(activityNonNull)
            .setTitle(stringTitle)
            .setMessage(stringMessage)
            .setPositiveButton(buttonTitle) { _, _ ->
                listener?.messageDialogListenerOnPositiveButtonClicked()
                dismiss()
            }
            .create()
    }

    interface MessageDialogListener {
        fun messageDialogListenerOnPositiveButtonClicked()
    }

    companion object {

        const val TAG = "MessageDialog"
        private const val TITLE = "TITLE"
        private const val MESSAGE = "MESSAGE"
        private const val BUTTON_TITLE = "BUTTON_TITLE"
        private const val FORMAT_ARGS = "FORMAT_ARGS"

        /**
         * formatArgs defaults to none, as most callers leave it out.
         */
        fun newInstance(
            title: Int,
            message: Int,
            buttonTitle: Int = R.string.ok,
            formatArgs: Array<String> = emptyArray(),
            listener: MessageDialogListener? = null,
        ): MessageDialog {
            val bundle = Bundle()
            bundle.putInt(TITLE, title)
            bundle.putInt(MESSAGE, message)
            bundle.putInt(BUTTON_TITLE, buttonTitle)
            bundle.putStringArray(FORMAT_ARGS, formatArgs)
            val dialog = MessageDialog()
            dialog.arguments = bundle
            dialog.listener = listener
            return dialog
        }
    }
}
