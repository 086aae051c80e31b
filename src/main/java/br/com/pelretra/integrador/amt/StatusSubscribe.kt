/*
 * Follows the same chain as StatusNowSubscribe but passes 9 instead of 1 to
 * requestStatusObservable. Success continues to the user-permissions request through
 * StatusAcceptConsumer, and errors reach the emitter.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class StatusSubscribe(private val repository: AMT4010Repository,
                      private val alarmCentral: AlarmCentral
) : ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        repository.requestStatusObservable(alarmCentral, 9).subscribe(
            StatusAcceptConsumer(repository, alarmCentral, emitter),
            StatusErrorConsumer(emitter)
        )
    }
}
