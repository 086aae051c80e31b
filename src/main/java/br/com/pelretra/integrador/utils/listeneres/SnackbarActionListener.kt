/*
 * Single callback for a click on the snackbar's action.
 */
package br.com.pelretra.integrador.utils.listeneres

interface SnackbarActionListener {

    fun onSnackbarActionClicked()

}
