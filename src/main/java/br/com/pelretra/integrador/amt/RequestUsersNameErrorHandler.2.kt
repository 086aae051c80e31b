package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

internal class RequestUsersNameErrorHandler(private val emitter: ObservableEmitter<*>) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        // Checked first, so errors after disposal are dropped instead of rethrown globally.
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
