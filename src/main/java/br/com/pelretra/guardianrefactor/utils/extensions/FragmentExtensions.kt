/*
 * Hides the keyboard for the fragment's view, and does nothing when the view or the host activity
 * is null.
 */
package br.com.pelretra.guardianrefactor.utils.extensions

import androidx.fragment.app.Fragment

/** -------------------------------------------
 * Hides the Keyboard.
 *----------------------------------------------*/
fun Fragment.hideKeyboard() {
    view?.let {
        activity?.hideKeyboard(it)
    }
}
