package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter

internal class FirstStatusErrorHandler(
    private val emitter: ObservableEmitter<AlarmCentral>
) : (java.lang.Exception) -> Unit {
    override fun invoke(error: java.lang.Exception) {
        // The error reaches only a live emitter and is dropped after disposal.
        if (!emitter.isDisposed) {
            emitter.onError(error)
        }
    }
}
