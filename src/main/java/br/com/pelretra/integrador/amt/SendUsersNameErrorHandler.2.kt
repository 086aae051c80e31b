package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

internal class SendUsersNameErrorHandler(private val emitter: ObservableEmitter<*>) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        // Once the subscriber has disposed, a late failure is dropped instead of being sent to the
        // emitter.
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
