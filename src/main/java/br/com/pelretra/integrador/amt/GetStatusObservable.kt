/*
 * Requests the central's status at priority 9. On success it chains into the user-permissions
 * fetch on the same emitter, and on failure it sends the error straight to that emitter.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class GetStatusObservable(val repository: AMT1016NETRepository, val alarmCentral: AlarmCentral):
    ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        repository.requestStatusObservable(alarmCentral, priority = 9)
            .subscribe(GetStatusSuccessConsumer(this, emitter), GetStatusErrorConsumer(emitter))
    }

}
