/*
 * Subscription body that requests the central's status with argument 1 and chains the outcome.
 * Success moves on to the user-permissions request, and failure is reported to this emitter.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class StatusNowSubscribe(private val repository: AMT4010Repository,
                         private val alarmCentral: AlarmCentral
) : ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        repository.requestStatusObservable(alarmCentral, 1).subscribe(
            StatusNowAcceptConsumer(repository, alarmCentral, emitter),
            StatusNowErrorConsumer(emitter)
        )
    }
}
