/*
 * Builds the app's confirmation, info, error and text-input dialogs so screens don't have to set
 * up AlertDialog or MaterialDialog themselves. Each method returns an unshown dialog (or, for
 * editing, an unbuilt builder), so the caller decides when to show it. Every button handler runs
 * the caller's optional callback first and then dismisses the dialog. Overloads with the same name
 * differ only in whether the message is a string resource id or a ready string.
 */
package br.com.pelretra.integrador.utils.helpers

import android.app.AlertDialog
import android.content.Context

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place

import com.afollestad.materialdialogs.MaterialDialog

object DialogHelper {
    /**
     * Only this dialog can be cancelled with back or an outside touch, which closes it without
     * calling confirmationCallback; the cancel button also just dismisses.
     */
    fun createPlaceDeleteDialog(context: Context?, place: Place,
                                message: String,
                                confirmationCallback: (Place) -> Unit): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(R.string.delete_place)
                    .setMessage(message)
                    .setCancelable(true)
                    .setNegativeButton(R.string.cancel, { dialog, _ ->
                        dialog.dismiss()
                    })
                    .setPositiveButton(R.string.delete, { dialog, _ ->
                        confirmationCallback.invoke(place)
                        // The callback runs before dismissal, so it sees the dialog still open and
                        // can do its work before the dialog closes.
                        dialog.dismiss()
                    }).create()

    /**
     * This version takes the message as a resource id and may omit the callback. Cancelling is
     * turned off, so the OK button is the only way to close the dialog.
     */
    fun createOkDialog(context: Context?, titleResource: Int, messageResource: Int,
                       confirmationCallback: (() -> Unit)? = null): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(titleResource)
                    .setMessage(messageResource)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        confirmationCallback?.invoke()
                        dialog.dismiss()
                    }.create()

    /**
     * Both callbacks may be omitted; a missing callback means that button only dismisses the
     * dialog.
     */
    fun createYesNoDialog(context: Context?, titleResource: Int, messageResource: Int,
                          positiveCallback: (() -> Unit)? = null,
                          negativeCallback: (() -> Unit)? = null): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(titleResource)
                    .setMessage(messageResource)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes) { dialog, _ ->
                        positiveCallback?.invoke()
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.no) { dialog, _ ->
                        negativeCallback?.invoke()
                        dialog.dismiss()
                    }.create()

    /**
     * Takes a ready-made message string, which may be null, instead of a resource id; unlike the
     * resource version, both callbacks must be passed, though either may be null.
     */
    fun createYesNoDialog(context: Context?, titleResource: Int, message: String?,
                          positiveCallback: (() -> Unit)?,
                          negativeCallback: (() -> Unit)?): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(titleResource)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes) { dialog, _ ->
                        positiveCallback?.invoke()
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.no) { dialog, _ ->
                        negativeCallback?.invoke()
                        dialog.dismiss()
                    }.create()

    /**
     * The positive label comes from the caller, while the negative button is always "cancel",
     * which never calls back and just dismisses.
     */
    fun createCancelDialog(context: Context?, titleResource: Int, messageResource: Int,
                           positiveTitleRes: Int,
                           confirmationCallback: (() -> Unit)?): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(titleResource)
                    .setMessage(messageResource)
                    .setCancelable(false)
                    .setPositiveButton(positiveTitleRes) { dialog, _ ->
                        confirmationCallback?.invoke()
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }.create()

    /**
     * The message is the formatted delete_confirmation_msg resource with deviceName filled in.
     * When context is null, the safe call gives a null message, so the dialog shows none.
     */
    fun createDeleteDialog(context: Context?, deviceName: String,
                           confirmationCallback: (() -> Unit)?): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(R.string.delete_confirmation_title)
                    .setMessage(context?.getString(R.string.delete_confirmation_msg, deviceName))
                    .setCancelable(false)
                    .setPositiveButton(R.string.delete) { dialog, _ ->
                        confirmationCallback?.invoke()
                        dialog.dismiss()
                    }
                    .setNegativeButton(R.string.cancel) { dialog, _ ->
                        dialog.dismiss()
                    }.create()

    /**
     * This is the string-message overload of the OK dialog; here confirmationCallback has no
     * default, so callers must pass it or null.
     */
    fun createOkDialog(context: Context?, titleResource: Int, message: String,
                       confirmationCallback: (() -> Unit)?): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(titleResource)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        confirmationCallback?.invoke()
                        dialog.dismiss()
                    }.create()

    /**
     * Calls the string OK dialog with default_error_title as its title, so error dialogs look the
     * same throughout the app.
     */
    fun createErrorDialog(context: Context?, message: String, confirmationCallback: (() -> Unit)?): AlertDialog =
            createOkDialog(context, R.string.default_error_title, message, confirmationCallback)

    /**
     * The most general two-button dialog: title, message, both button labels and both callbacks
     * are all supplied by the caller.
     */
    fun createCustomDialog(context: Context?, titleResource: Int, message: String?,
                           positiveButtonResource: Int, negativeButtonResource: Int,
                           positiveCallback: (() -> Unit)?,
                           negativeCallback: (() -> Unit)?): AlertDialog =
            AlertDialog.Builder(context)
                    .setTitle(titleResource)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(positiveButtonResource) { dialog, _ ->
                        positiveCallback?.invoke()
                        dialog.dismiss()
                    }
                    .setNegativeButton(negativeButtonResource) { dialog, _ ->
                        negativeCallback?.invoke()
                        dialog.dismiss()
                    }.create()

    /**
     * Returns a MaterialDialog.Builder rather than a dialog, so the caller can customise it
     * further and then build and show it. The input field starts filled with value and shows hint;
     * entered text goes to inputCallback, separate from the button callbacks.
     */
    fun createEditDialog(context: Context, titleResource: Int, hint: String?, value: String,
                         positiveButtonResource: Int, negativeButtonResource: Int,
                         inputCallback: MaterialDialog.InputCallback,
                         positiveCallback: (() -> Unit)? = null,
                         negativeCallback: (() -> Unit)? = null): MaterialDialog.Builder =
            MaterialDialog.Builder(context)
                    .title(titleResource)
                    .input(hint, value, inputCallback)
                    .positiveText(positiveButtonResource)
                    .onPositive { dialog, _ ->
                        positiveCallback?.invoke()
                        dialog.dismiss()
                    }
                    .negativeText(negativeButtonResource)
                    .onNegative { dialog, _ ->
                        negativeCallback?.invoke()
                        // Dismissal is called here outright rather than left to the library,
                        // matching the AlertDialog handlers above.
                        dialog.dismiss()
                    }
}
