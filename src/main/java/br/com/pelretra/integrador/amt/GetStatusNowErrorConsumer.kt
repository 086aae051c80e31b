/*
 * Relays a failure of the priority-1 status request to the AlarmCentral emitter as an error, and
 * skips it once the subscriber has disposed.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class GetStatusNowErrorConsumer(private val emitter: ObservableEmitter<AlarmCentral>) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }
}
