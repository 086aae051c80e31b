/*
 * Factory helpers that build, show and return an AlertDialog subclass with preset buttons. Each
 * helper makes the dialog cancelable, wires the optional dismiss listener, sets the buttons and
 * texts, then calls show before returning, so callers get a dialog that is already visible and
 * that they may dismiss later. Every button closes the dialog through dismiss, which fires the
 * dismiss listener. A back press or outside touch also fires it, since cancelling leads to
 * dismissal.
 */
package br.com.pelretra.integrador.utils.custom_views

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import br.com.pelretra.integrador.R

class PelretraDialog(context: Context) : AlertDialog(context) {
    companion object {
        fun showMessage(
            message: String, title: String? = null, context: Context,
            dismissListener: (() -> Unit)?
        ): PelretraDialog {
            val dialog = PelretraDialog(context)
            dialog.setCancelable(true)
            // The listener runs however the dialog closes, by button or by cancel, so it cannot
            // tell which choice the user made.
            dialog.setOnDismissListener {
                run {
                    dismissListener?.invoke()
                }
            }
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok)) { di, i ->
                run {
                    dialog.dismiss()
                }
            }
            // A null title becomes an empty string rather than leaving the title unset.
            dialog.setTitle(title ?: "")
            dialog.setMessage(message)
            dialog.show()
            return dialog
        }

        fun showError(
            message: String,
            context: Context,
            dismissListener: (() -> Unit)?
        ): PelretraDialog {
            val dialog = PelretraDialog(context)
            dialog.setCancelable(true)
            dialog.setOnDismissListener {
                run {
                    dismissListener?.invoke()
                }
            }
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.ok)) { di, i ->
                run {
                    dialog.dismiss()
                }
            }
            // The title is fixed to the default error string resource; only the message varies.
            dialog.setTitle(R.string.default_error_title)
            dialog.setMessage(message)
            dialog.show()
            return dialog
        }

        fun showNegativeDecisionDialog(
            message: String,
            title: String? = null,
            negativeText: String,
            neutralText: String,
            context: Context,
            action: () -> Unit,
            dismissListener: (() -> Unit)? = null
        ): PelretraDialog {
            val dialog = PelretraDialog(context)
            dialog.setCancelable(true)
            dialog.setOnDismissListener {
                run {
                    dismissListener?.invoke()
                }
            }
            // The negative button runs the action before dismissing, so the action sees the dialog
            // still showing and the dismiss listener runs after it.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText) { di, i ->
                run {
                    action.invoke()
                    dialog.dismiss()
                }
            }
            // The neutral button only closes the dialog, acting as the cancel choice here.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText) { di, i ->
                run {
                    dialog.dismiss()
                }
            }
            dialog.setTitle(title ?: "")
            dialog.setMessage(message)
            dialog.show()
            return dialog
        }

        fun showConfirmationDialog(
            message: String,
            title: String? = null,
            positiveText: String,
            negativeText: String,
            context: Context,
            action: () -> Unit,
            dismissListener: (() -> Unit)? = null
        ): PelretraDialog {
            val dialog = PelretraDialog(context)
            dialog.setCancelable(true)
            dialog.setOnDismissListener {
                run {
                    dismissListener?.invoke()
                }
            }
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText) { di, i ->
                run {
                    action.invoke()
                    dialog.dismiss()
                }
            }
            // The negative button only dismisses; the action runs solely from the positive button.
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText) { di, i ->
                run {
                    dialog.dismiss()
                }
            }

            dialog.setTitle(title ?: "")
            dialog.setMessage(message)
            dialog.show()
            return dialog
        }
    }
}
