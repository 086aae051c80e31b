/*
 * Requests the status of one central with argument 1. On success, StatusNowSuccessConsumer goes on
 * to fetch user permissions into this same emitter, and StatusNowErrorConsumer receives failures.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AlarmCommunicationAmtRepositoryStatusNowSubscribe(
    val repository: AlarmCommunicationAmtRepository,
    val alarmCentral: AlarmCentral,
) : ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        // The argument here is 1, where AlarmCommunicationAmtRepositoryStatusSubscribe passes 9.
        // The Disposable returned by subscribe is not kept or linked to the emitter.
        repository.requestStatusObservable(alarmCentral, 1)
            .subscribe(
                StatusNowSuccessConsumer(this, emitter),
                StatusNowErrorConsumer(emitter)
            )
    }
}
