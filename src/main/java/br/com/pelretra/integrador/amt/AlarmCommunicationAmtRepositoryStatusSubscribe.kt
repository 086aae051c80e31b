/*
 * Requests the status of one central with argument 9. On success, StatusSuccessConsumer goes on to
 * fetch user permissions into this same emitter, and StatusErrorConsumer receives failures.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AlarmCommunicationAmtRepositoryStatusSubscribe(
    val repository: AlarmCommunicationAmtRepository,
    val alarmCentral: AlarmCentral
) : ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        // The argument here is 9, where AlarmCommunicationAmtRepositoryStatusNowSubscribe passes
        // 1. The returned Disposable is not kept or linked to the emitter.
        repository.requestStatusObservable(alarmCentral, 9)
            .subscribe(
                StatusSuccessConsumer(this, emitter),
                StatusErrorConsumer(emitter)
            )
    }
}
