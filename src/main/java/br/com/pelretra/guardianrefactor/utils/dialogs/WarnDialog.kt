/*
 * Shows a non-cancelable warning with a message and a checkbox, and reports the checkbox state to
 * the activity when OK is pressed. newInstance packs the message string id and the initial checked
 * state into the arguments. onCreateDialog inflates the binding and fills the text and checkbox
 * from those arguments. It passes the checked flag on if the activity implements
 * SubmitInputListener.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.DialogWarnBinding
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class WarnDialog : AppCompatDialogFragment() {

    companion object {
        private const val IS_CHECKED = "IS_CHECKED"
        private const val MESSAGE = "MESSAGE"
        const val TAG = "WarnDialog"

        fun newInstance(isChecked: Boolean, message: Int): WarnDialog {

            val args = Bundle().apply {
                putBoolean(IS_CHECKED, isChecked)
                putInt(MESSAGE, message)
            }

            val dialog = WarnDialog()
            dialog.arguments = args

            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = this.activity
            ?: throw IllegalArgumentException("Activity cannot be null")

        isCancelable = false

        val dialogBinding = DialogWarnBinding.inflate(LayoutInflater.from(context))

        val listener  = activity as? SubmitInputListener
        val checkBox = dialogBinding.checkbox

        // apply returns the non-null bundle, so the fallback branch runs only when the arguments
        // are null; in that case the checkbox is hidden and a generic message is shown.
        arguments?.apply {
            val message = getInt(MESSAGE)
            dialogBinding.contentText.setText(getString(message))
        } ?: let {
            dialogBinding.checkbox.visibility = View.GONE
            dialogBinding.contentText.setText(getString(R.string.no_mapped_error))
        }


        // The checkbox is unchecked when there are no arguments or the key is missing.
        checkBox.isChecked = this.arguments?.getBoolean(IS_CHECKED) ?: false

        // The checkbox is read at click time, so the listener gets the user's final choice rather
        // than the initial value.
        val alertDialog = MaterialAlertDialogBuilder(activity)
            .setTitle(getString(R.string.attention))
            .setView(dialogBinding.root)
            .setPositiveButton(R.string.ok) { _, _ ->
                listener?.onInputSubmitted(checkBox.isChecked)
                dismiss()
            }
            .create()

        return alertDialog
    }

    interface SubmitInputListener {
        fun onInputSubmitted(dontShowMessageAgain: Boolean)
    }
}
