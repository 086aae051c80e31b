/*
 * Adapts an optional exception handler to a non-null callback; when the handler is null,
 * exceptions are silently dropped.
 */
package br.com.pelretra.integrador.amt

class SendCommandErrorCallback(private val errorCallback: ((Exception) -> Unit)?) :
    ((Exception) -> Unit) {

    override fun invoke(it: Exception) {
        errorCallback?.invoke(it)
    }

}
