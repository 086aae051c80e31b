/*
 * Handles the reply to the connection command sent by AuthenticateServerSubscribe. It logs the raw
 * reply as hex together with the repository's connection mode. It then passes the reply and the
 * caller's emitter to the repository's parseConnectionResponse, which decides what that emitter
 * receives.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.utils.toHexString
import io.reactivex.ObservableEmitter
import timber.log.Timber

internal class AlarmCommunicationAmtRepositoryAuthenticateResponseHandler(
    val subscriber: AuthenticateServerSubscribe,
    val emitter: ObservableEmitter<ConnectionResponse>
) : (IntArray) -> Unit {
    override fun invoke(response: IntArray) {
        Timber.tag("Connection")
            .d("return value: ${response.toList().toHexString()}  mode: ${subscriber.repository.connectionMode}")
        subscriber.repository.parseConnectionResponse(response, emitter)
    }
}
