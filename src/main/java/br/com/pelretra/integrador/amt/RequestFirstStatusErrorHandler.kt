/*
 * Forwards a failed first-status send to the AlarmCentral emitter as an error, but only while the
 * subscriber has not disposed.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter

internal class RequestFirstStatusErrorHandler(
    private val emitter: ObservableEmitter<AlarmCentral>
) : (Exception) -> Unit {

    override fun invoke(it: Exception) {
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
