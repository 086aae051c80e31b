/*
 * Passes a keep-alive failure to the boolean emitter as its error, but only while the emitter has
 * not been disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

internal class KeepConnectionAliveErrorHandler(
        private val emitter: ObservableEmitter<Boolean>
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }

}
