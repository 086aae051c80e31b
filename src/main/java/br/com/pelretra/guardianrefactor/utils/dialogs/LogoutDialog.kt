/*
 * Asks the user to confirm logout in a Material alert with yes and no buttons, and chooses between
 * an extended and a short message from a boolean argument. Only the yes button reports back,
 * through onLogoutConfirmed, and both buttons dismiss the dialog.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class LogoutDialog : AppCompatDialogFragment() {

    /**
     * Only newInstance sets this field, and it is not stored in the arguments. A recreated
     * fragment therefore loses it, and onCreateDialog falls back to the activity.
     */
    private var listener: LogoutListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activityNonNull = activity ?: throw IllegalArgumentException("Activity cannot be null")
        val logoutListener = listener           ?: (activityNonNull as? LogoutListener)
        // This is true both when the key is missing and when the whole arguments bundle is null.
        val showExtendedMessage = arguments?.getBoolean(EXTENDED_MESSAGE, true) ?: true
        return MaterialAlertDialogBuilder(activityNonNull)
            .setTitle(R.string.attention)
            .setMessage(if (showExtendedMessage) R.string.logout_message_extended else R.string.logout_message)
            .setPositiveButton(R.string.yes) { _, _ ->
                logoutListener?.onLogoutConfirmed()
                dismiss()
            }
            .setNegativeButton(R.string.no) { _, _ ->
                dismiss()
            }
            .create()
    }

    interface LogoutListener {
        fun onLogoutConfirmed()
    }

    companion object {

        const val TAG = "LogoutDialog"

        private const val EXTENDED_MESSAGE = "EXTENDED_MESSAGE"

        fun newInstance(showExtendedMessage: Boolean = true, listener: LogoutListener? = null): LogoutDialog {
            val dialog = LogoutDialog()
            dialog.listener = listener
            val bundle = Bundle()
            bundle.putBoolean(EXTENDED_MESSAGE, showExtendedMessage)
            dialog.arguments = bundle
            return dialog
        }
    }
}
