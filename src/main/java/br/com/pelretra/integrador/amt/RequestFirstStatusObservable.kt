/*
 * Sends a get-status command, built from the central's password, over the socket.
 * RequestFirstStatusResponseHandler receives the reply and RequestFirstStatusErrorHandler receives
 * send failures.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class RequestFirstStatusObservable(
    val repository: AMT1016NETRepository,
    val alarmCentral: AlarmCentral
) : ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {

        // Unlike AuthenticateAMTServerObservable, this does not check the connection or open the
        // socket before sending.
        repository.socketController.sendCommand(
            command = IPReceiverProtocol.assembleGetStatusCommand(alarmCentral.password),
            alarmCentral = alarmCentral,
            1,
            callback = RequestFirstStatusResponseHandler(this, emitter),
            errorCallback = RequestFirstStatusErrorHandler(emitter)
        )

    }

}
