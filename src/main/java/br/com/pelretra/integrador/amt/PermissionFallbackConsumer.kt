/*
 * Turns a permission-lookup failure into success: it emits the central it was built with and then
 * completes, so the caller gets a central instead of the error.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class PermissionFallbackConsumer(
    private val emitter: ObservableEmitter<AlarmCentral>,
    private val alarmCentral: AlarmCentral,
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onNext(alarmCentral)
        }

        // This is checked again because the onNext subscriber may have disposed the stream.
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }
}
