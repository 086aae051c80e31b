/*
 * Requests the central's status at priority 1. On success it hands off to the repository's
 * user-permissions fetch, which signals the same emitter. A failed status request goes straight to
 * the emitter as an error.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class GetStatusNowObservable(val repository: AMT1016NETRepository, val alarmCentral: AlarmCentral):
    ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        // priority = 1 gives no retry, unlike GetStatusObservable.
        repository.requestStatusObservable(alarmCentral, priority = 1)
            .subscribe(GetStatusNowSuccessConsumer(this, emitter), GetStatusNowErrorConsumer(emitter))
    }

}
