/*
 * Toggles a TextInputLayout's error and helper text from string resources. Show functions enable
 * the slot before setting text, and hide functions disable it and clear the text.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import androidx.annotation.StringRes
import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.showError(@StringRes errorId: Int) {
    isErrorEnabled = true
    error = context.getString(errorId)
}

fun TextInputLayout.hideError() {
    isErrorEnabled = false
    error = null
}

fun TextInputLayout.showHelperText(@StringRes messageId: Int?) {
    isHelperTextEnabled = true
    // A null id enables the helper slot without changing its current text.
    messageId?.let { helperText = context.getString(it) }
}

fun TextInputLayout.hideHelperText() {
    isHelperTextEnabled = false
    helperText = null
}

fun TextInputLayout.hasError(): Boolean {
    return !(error.isNullOrEmpty())
}
