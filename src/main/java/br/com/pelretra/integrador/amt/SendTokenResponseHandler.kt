/*
 * Logs a token reply in hex under the SendToken tag. It then decodes the reply into an
 * AlarmConnectionResponse and hands that to the callback.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmConnectionResponse
import br.com.pelretra.integrador.amt.utils.toHexString
import timber.log.Timber

class SendTokenResponseHandler(private val callback: (AlarmConnectionResponse) -> Unit): (IntArray) -> Unit {
    override fun invoke(response: IntArray) {
        Timber.tag("SendToken").d("return value: ${response.toList().toHexString()}")
        callback(AMTServerProtocol.parseConnectionResponse(response))
    }
}
