/*
 * Handles a user-permissions failure by emitting the already known central and completing. The
 * subscriber gets a result instead of the error.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class UserPermissionsFallbackConsumer(
    private val emitter: ObservableEmitter<AlarmCentral>,
    private val alarmCentral: AlarmCentral
) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onNext(alarmCentral)
        }
        // Disposal is checked again because the onNext above may lead downstream to dispose.
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }
}
