package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

import io.reactivex.ObservableEmitter

internal class RequestStatusErrorHandler(private val emitter: ObservableEmitter<AlarmCentral>) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Transport failures pass through unchanged and are ignored once the subscriber has
        // disposed.
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
