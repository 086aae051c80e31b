/*
 * Relays a failed status request to the outer AlarmCentral emitter as onError, and drops the error
 * when that emitter is already disposed.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

class StatusErrorConsumer(
    private val emitter: ObservableEmitter<AlarmCentral>
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }
}
