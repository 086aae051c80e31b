/*
 * Shows a non-cancelable Material alert with a title given as a resource id, an HTML-styled
 * message string and two buttons whose labels are resource ids. newInstance packs these values
 * into the fragment arguments. onCreateDialog reads them back, resolves the title and throws when
 * either text is blank. A button click is reported to the host activity if it implements
 * KnowMoreDialogListener, and the dialog then dismisses itself.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class KnowMoreDialog : AppCompatDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val activityNonNull =
            activity ?: throw IllegalArgumentException("Activity cannot be null")
        // The back button and outside taps cannot close it, so one of the two buttons is the only
        // way out.
        isCancelable = false
        val title = arguments?.getInt(TITLE)
        val message = arguments?.getString(MESSAGE)
        // Bundle.getInt returns 0 for a missing key, so these fallbacks apply only when the
        // arguments bundle is null.
        val buttonPositiveTitle = arguments?.getInt(POSITIVE) ?: R.string.know_more
        val buttonNeutralTitle = arguments?.getInt(NEUTRAL) ?: R.string.understood
        // This is null when the activity does not implement the listener, and the buttons then
        // only dismiss the dialog.
        val knowMoreDialogListener = activityNonNull as? KnowMoreDialogListener
        val stringTitle = title?.run { getString(this) }

        // The title has already been resolved from its id, so a blank title resource and a blank
        // message string both fail here.
        if (stringTitle.isNullOrBlank() || message.isNullOrBlank())
            throw IllegalArgumentException("Invalid String Resources")

        return MaterialAlertDialogBuilder(activityNonNull)
            .setTitle(stringTitle)
            .setMessage(message.spannedHtml())
            .setPositiveButton(buttonPositiveTitle) { _, _ ->
                knowMoreDialogListener?.onKnowMoreConfirmed()
                dismiss()
            }
            .setNeutralButton(buttonNeutralTitle) { _, _ ->
                knowMoreDialogListener?.onKnowMoreCanceled()
                dismiss()
            }
            .create()
    }

    interface KnowMoreDialogListener {
        fun onKnowMoreConfirmed()
        fun onKnowMoreCanceled()
    }

    companion object {

        const val TAG = "KnowMoreDialog"

        private const val TITLE = "Title"
        private const val MESSAGE = "Message"
        private const val POSITIVE = "PositiveButton"
        private const val NEUTRAL = "NeutralButton"

        fun newInstance(
            title: Int,
            message: String,
            positiveButton: Int = R.string.know_more,
            neutralButton: Int = R.string.understood
        ): KnowMoreDialog {
            // Fragment arguments are kept when the fragment is recreated, which constructor values
            // would not be.
            val bundle = Bundle()
            bundle.putInt(TITLE, title)
            bundle.putString(MESSAGE, message)
            bundle.putInt(POSITIVE, positiveButton)
            bundle.putInt(NEUTRAL, neutralButton)
            val dialog =
                KnowMoreDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
