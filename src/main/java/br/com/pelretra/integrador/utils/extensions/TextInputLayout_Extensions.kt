/*
 * Sets or clears the error text of a TextInputLayout and switches the hint style to match.
 */
package br.com.pelretra.integrador.utils.extensions

import br.com.pelretra.integrador.R

import com.google.android.material.textfield.TextInputLayout

fun TextInputLayout.showError(error: String?) {
    this.error = error
    this.setHintTextAppearance(if (error.isNullOrEmpty()) R.style.Pelretra_TextInput_Layout else R.style.Login_TextInput_Layout_ErrorTextAppearance)
    // An empty string keeps the normal hint style but still enables the error area; only null
    // disables it.
    this.isErrorEnabled = error != null
}
