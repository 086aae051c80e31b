/*
 * Handles the relay server's reply to the connection command. The reply is logged as hex. If the
 * repository's ACK parse accepts it, control moves on to binding the alarm central with the same
 * emitter; otherwise the emitter fails with an AlarmException carrying the NACK message.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AMT8000Response
import br.com.pelretra.integrador.amt.models.ConnectionResponse
import br.com.pelretra.integrador.amt.utils.toHexString

import io.reactivex.ObservableEmitter

import timber.log.Timber

internal class ConnectToRelayServerResponseHandler(
        private val subscribe: ConnectToRelayServerSubscribe,
        private val emitter: ObservableEmitter<ConnectionResponse>
) : (IntArray) -> Unit {

    override fun invoke(it: IntArray) {
        Timber.tag("AMT8000Repo Connection").d("return value: ${it.toList().toHexString()}")
        if (subscribe.repository.parseACKResponse(it)) {
            subscribe.repository.bindAlarmCentral(emitter)
        } else {
            // A disposed emitter has no subscriber left, so the rejection is dropped rather than
            // raised.
            if (!emitter.isDisposed) {
                emitter.onError(AlarmException(AMT8000Response.NACK.messageResource))
            }
        }
    }

}
