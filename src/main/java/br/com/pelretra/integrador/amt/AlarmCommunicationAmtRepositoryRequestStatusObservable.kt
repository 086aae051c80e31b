/*
 * Subscribing sends a get-status command, built from the central's password, through
 * repository.sendCommand at the caller's priority. If ParseHelper.parseStatusResponse turns the
 * reply into an AlarmCentral, that result is emitted with onNext. A null parse instead becomes an
 * AlarmException carrying the message resource that the protocol reads from that reply, and
 * transport errors pass to onError unchanged. Every emission first checks isDisposed, so nothing
 * reaches a disposed subscriber.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.ParseHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AlarmCommunicationAmtRepositoryRequestStatusObservable(
    private val repository: AlarmCommunicationAmtRepository,
    private val alarmCentral: AlarmCentral,
    private val priority: Int,
) : ObservableOnSubscribe<AlarmCentral> {
    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        val command = IPReceiverProtocol.assembleGetStatusCommand(alarmCentral.password)
        repository.sendCommand(
            alarmCentral = alarmCentral,
            command = command,
            priority = priority,
            callback = { response ->
                val newAlarmCentral = ParseHelper.parseStatusResponse(alarmCentral, response)
                if (newAlarmCentral == null) {
                    if(!emitter.isDisposed) {
                        // Requires alarmCentral.model to be set, since the !! throws a
                        // NullPointerException otherwise.
                        emitter.onError(
                            AlarmException(
                                IPReceiverProtocol.parseResponse(
                                    response,
                                    alarmCentral.model!!
                                ).messageResource
                            )
                        )
                    }
                } else {
                    if(!emitter.isDisposed) {
                        emitter.onNext(newAlarmCentral)
                    }
                }
            },
            errorCallback = { error ->
                if(!emitter.isDisposed) {
                    emitter.onError(error)
                }
            }
        )
    }
}
