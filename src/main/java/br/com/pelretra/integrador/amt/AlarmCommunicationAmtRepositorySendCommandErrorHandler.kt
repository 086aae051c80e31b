/*
 * Adapts an optional exception callback, and with a null callback, exceptions are silently
 * discarded.
 */
package br.com.pelretra.integrador.amt

internal class AlarmCommunicationAmtRepositorySendCommandErrorHandler(
    private val errorCallback: ((Exception) -> Unit)?,
) : (Exception) ->  Unit {
    override fun invoke(exception: Exception) {
        errorCallback?.invoke(exception)
    }
}
