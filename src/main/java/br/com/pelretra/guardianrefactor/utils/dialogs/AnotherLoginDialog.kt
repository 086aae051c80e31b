/*
 * Shows a Material alert that names a mobile device by name and model, formatted into an HTML
 * string resource. newInstance puts both values into the fragment arguments, which the framework
 * keeps when it recreates the fragment. onCreateDialog reads them back, wraps each with
 * asHtmlBold, formats them into the message and parses the result with spannedHtml.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import android.text.Spanned
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.extensions.asHtmlBold
import br.com.pelretra.guardianrefactor.utils.extensions.spannedHtml
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AnotherLoginDialog : AppCompatDialogFragment() {

    companion object {
        const val TAG = "AnotherLoginDialog"
        private const val MOBILE_NAME = "MOBILE_NAME"
        private const val MOBILE_MODEL = "MOBILE_MODEL"

        fun newInstance(mobileName: String, mobileModel: String): AnotherLoginDialog {
            return AnotherLoginDialog().apply {
                arguments = Bundle().apply {
                    putString(MOBILE_NAME, mobileName)
                    putString(MOBILE_MODEL, mobileModel)
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: AlertDialog? = activity?.let { activity ->
            val mobileName: String = arguments?.getString(MOBILE_NAME)?.asHtmlBold() ?: ""
            val mobileModel: String = arguments?.getString(MOBILE_MODEL)?.asHtmlBold() ?: ""
            // Argument order matters: the name fills the first placeholder and the model the
            // second.
            val message: Spanned = getString(R.string.another_login_message, mobileName, mobileModel).spannedHtml()

            MaterialAlertDialogBuilder(activity)
                .setTitle(getString(R.string.attention))
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ -> dismiss() }
                .create()
        }

        return dialog ?: throw IllegalArgumentException("Activity cannot be null")
    }
}
