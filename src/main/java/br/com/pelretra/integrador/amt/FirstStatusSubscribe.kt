/*
 * Subscription body that sends one get-complete-status command built from the central's password.
 * Unlike AuthenticateSubscribe, it does not check or open the socket first. The reply goes to
 * FirstStatusResponseHandler and failures go to FirstStatusErrorHandler, both tied to this
 * emitter.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class FirstStatusSubscribe(
    private val repository: AMT4010Repository,
    private val alarmCentral: AlarmCentral
) : ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        repository.socketController.sendCommand(
            IPReceiverProtocol.assembleGetCompleteStatusCommand(alarmCentral.password),
            alarmCentral,
            1,
            FirstStatusResponseHandler(alarmCentral, emitter),
            FirstStatusErrorHandler(emitter))
    }
}
