/*
 * Forwards an exception to the optional callback; when none is given, it is dropped.
 */
package br.com.pelretra.integrador.amt

class SendCommandErrorHandler(private val errorCallback: ((Exception) -> Unit)?): (Exception) -> Unit {
    override fun invoke(e: Exception) {
        errorCallback?.invoke(e)
    }

}
