/*
 * Subscribing builds a get-status command from the central's password and sends it at priority 1.
 * The reply goes to a first-status callback that holds this object and the emitter, and failures
 * go to FirstStatusErrorHandler.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AlarmCommunicationAmtRepositoryRequestFirstStatusObservable(
    private val repository: AlarmCommunicationAmtRepository,
    val alarmCentral: AlarmCentral,
) : ObservableOnSubscribe<AlarmCentral> {
    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        val command = IPReceiverProtocol.assembleGetStatusCommand(alarmCentral.password)
        // Goes straight to the socket controller rather than through repository.sendCommand, as
        // the sibling requests do.
        repository.socketController.sendCommand(
            command = command,
            alarmCentral = alarmCentral,
            priority = 1,
            callback = AlarmCommunicationAmtRepositoryFirstStatusResponseCallback(this, emitter),
            errorCallback = FirstStatusErrorHandler(emitter)
        )
    }
}
