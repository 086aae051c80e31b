/*
 * Emits the central returned by the user-permissions fetch and then completes the stream, each
 * step only while the subscriber has not disposed.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class UserPermissionsSuccessConsumer(private val emitter: ObservableEmitter<AlarmCentral>) :
    Consumer<AlarmCentral> {
    override fun accept(central: AlarmCentral) {
        if (!emitter.isDisposed) {
            emitter.onNext(central)
        }
        // Disposal is checked again because downstream may dispose while handling the onNext.
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }
}
