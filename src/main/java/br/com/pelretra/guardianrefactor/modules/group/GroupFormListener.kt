/*
 * Callback through which a form reports whether its current input is valid.
 */
package br.com.pelretra.guardianrefactor.modules.group

interface GroupFormListener {
    fun onFormChanged(isFormValid: Boolean)
}
