/*
 * Error callback used by FirstStatusSubscribe. It passes the exception to the AlarmCentral emitter
 * and does nothing once the subscriber has disposed.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter

class FirstStatusErrorHandler(
    private val emitter: ObservableEmitter<AlarmCentral>
) : (Exception) -> Unit {

    override fun invoke(it: Exception) {
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
