/*
 * Handles a token reply by logging the raw values as hex under the SendToken tag. It then parses
 * them into an AlarmConnectionResponse via AMTServerProtocol and hands that result to the wrapped
 * callback.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmConnectionResponse
import br.com.pelretra.integrador.amt.utils.toHexString
import timber.log.Timber

class SendTokenCallback(private val callback: (AlarmConnectionResponse) -> Unit) :
    ((IntArray) -> Unit) {

    override fun invoke(it: IntArray) {
        val tag = it.toList().toHexString()
        Timber.tag("SendToken").d("return value: $tag")
        val response = AMTServerProtocol.parseConnectionResponse(it)
        callback(response)
    }
}
