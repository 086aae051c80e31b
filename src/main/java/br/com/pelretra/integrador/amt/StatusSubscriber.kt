/*
 * On each subscription, sends a get-status command built from the repository's sourceID and routes
 * the reply to the status response handler, which parses it against alarmCentral.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class StatusSubscriber(
    val repository: Amt8000Repository,
    val priority: Int,
    val alarmCentral: AlarmCentral) : ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        // A new command is sent on every subscribe, so resubscribing repeats the request.
        repository.sendCommand(AMT8000Protocol.assembleGetStatusCommand(repository.sourceID), priority,
            Amt8000RepositoryRequestStatusResponseHandler(this, emitter)
            ,RequestStatusErrorHandler(emitter)
        )
    }
}
