/*
 * Passes any Throwable from a permission lookup to the emitter as its terminal error, unless the
 * emitter is already disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

internal class PermissionErrorConsumer(
    private val emitter: ObservableEmitter<AlarmCentral>,
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }
}
