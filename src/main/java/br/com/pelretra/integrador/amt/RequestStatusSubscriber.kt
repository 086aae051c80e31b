/*
 * When an Observable built on it is subscribed, sends a complete-status command, made from the
 * central's password, to the repository at the given priority. The reply and the failure handlers
 * both report through that subscription's emitter.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RequestStatusSubscriber(
        val repository: AMT4010Repository,
        val alarmCentral: AlarmCentral,
        private val priority: Int
): ObservableOnSubscribe<AlarmCentral> {
    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        repository.sendCommand(
                alarmCentral,
                IPReceiverProtocol.assembleGetCompleteStatusCommand(alarmCentral.password),
                priority,
                RequestStatusResponseHandler(subscriber = this@RequestStatusSubscriber, emitter = emitter),
                RequestStatusErrorHandler(emitter = emitter)
        )
    }
}
