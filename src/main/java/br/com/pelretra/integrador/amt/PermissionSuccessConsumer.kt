/*
 * Emits the central returned by a permission lookup and then completes. Each step checks
 * isDisposed, because downstream may cancel between the two calls.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class PermissionSuccessConsumer(
    private val emitter: ObservableEmitter<AlarmCentral>,
) : Consumer<AlarmCentral> {
    override fun accept(central: AlarmCentral) {
        if (!emitter.isDisposed) {
            emitter.onNext(central)
        }
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }
}
