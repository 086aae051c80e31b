package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class StatusNowErrorConsumer(
    private val emitter: ObservableEmitter<AlarmCentral>) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        // The error reaches only a live emitter and is dropped after disposal.
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }
}
