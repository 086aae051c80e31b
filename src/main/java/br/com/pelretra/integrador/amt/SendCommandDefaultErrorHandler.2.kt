package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

internal class SendCommandDefaultErrorHandler(private val emitter: ObservableEmitter<Boolean>) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Checked first, so errors after disposal are dropped instead of rethrown globally.
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
