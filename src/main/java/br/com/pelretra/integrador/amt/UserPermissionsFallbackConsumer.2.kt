package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

class UserPermissionsFallbackConsumer(
    private val emitter: ObservableEmitter<AlarmCentral>,
    private val alarmCentral: AlarmCentral
) : Consumer<Throwable> {

    /**
     * Swallows the error, so the central is still emitted unchanged and the stream completes
     * normally.
     */
    override fun accept(e: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onNext(alarmCentral)
        }
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }
}
