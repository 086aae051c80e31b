/*
 * Shows a Material alert saying the password change failed at the API, with "try again" and
 * "understood" buttons that each call back into the host activity and then close the dialog. The
 * host activity must implement ChangePasswordErrorInterface, because the listener is found by
 * casting it.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatDialogFragment
import br.com.pelretra.guardianrefactor.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class ChangePasswordErrorDialog : AppCompatDialogFragment() {

    /**
     * Lazy, so the cast runs at the first button click rather than when the fragment is built; a
     * host that does not implement the interface fails with a cast exception at that click.
     */
    private val listener: ChangePasswordErrorInterface by lazy {
        activity as ChangePasswordErrorInterface
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without an attached activity no dialog can be built, so this throws instead of
        // returning.
        return activity?.let {
            MaterialAlertDialogBuilder(it)
                .setTitle(R.string.attention)
                .setMessage(getString(R.string.change_password_api_error_message))
                .setNegativeButton(R.string.try_again) { _, _ ->
                    listener.onTryAgainClicked()
                    dismiss()
                }
                .setPositiveButton(R.string.understood) { _, _ ->
                    listener.onUnderstoodClicked()
                    dismiss()
                }
                .create()
        } ?: throw IllegalArgumentException("Activity cannot be null")
    }

    companion object {
        const val TAG = "ChangePasswordErrorDialog"

        fun newInstance() = ChangePasswordErrorDialog()
    }

    interface ChangePasswordErrorInterface {
        fun onTryAgainClicked()
        fun onUnderstoodClicked()
    }
}
