/*
 * Shows a Material alert with a title and a message in which parts are restyled with a font
 * resource; its only button, OK, closes the dialog. onCreateDialog builds the dialog from the host
 * activity. getMessageSpannable loads the message string and four integer-array resources and
 * passes them with the font to toSpannableString.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import androidx.annotation.FontRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentActivity
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.extensions.toSpannableString
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class AccountDeletedDialog : AppCompatDialogFragment() {

    companion object {
        const val TAG = "AccountDeletedDialog"

        fun newInstance(): AccountDeletedDialog {
            return AccountDeletedDialog()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog: AlertDialog? = activity?.let { activity ->
            val title: String = getString(R.string.attention)
            val message: Spannable = this.getMessageSpannable(activity, R.font.nunito_sans_700)

            MaterialAlertDialogBuilder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok) { _, _ ->
                    dismiss()
                }
                .create()
        }

        // Without a host activity there is no context for the builder, so this throws rather than
        // return null, which the non-null Dialog return type rules out.
        return dialog ?: throw IllegalArgumentException("Activity cannot be null")
    }

    private fun getMessageSpannable(activity: FragmentActivity, @FontRes typefaceResource: Int): Spannable {
        val message: String = getString(R.string.account_deleted_message)
        // Each resource array is spread into toSpannableString as its own vararg, so another span
        // needs only one more entry in this array.
        val bolds: Array<IntArray> = arrayOf(
            resources.getIntArray(R.array.account_deleted_msg_first_span),
            resources.getIntArray(R.array.account_deleted_msg_second_span),
            resources.getIntArray(R.array.account_deleted_msg_third_span),
            resources.getIntArray(R.array.account_deleted_msg_fourth_span)
        )

        return message.toSpannableString(
            activity,
            typefaceResource,
            null,
            *bolds
        )
    }
}
