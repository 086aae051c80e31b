/*
 * Forwards a failure to the given emitter as its error, unless the emitter is already disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

internal class RequestPgmsNameErrorHandler(private val emitter: ObservableEmitter<*>) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
