/*
 * Passes a relay connection failure to the observable emitter as its error, but only while the
 * emitter has not been disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

internal class ConnectToRelayServerErrorHandler(
        private val emitter: ObservableEmitter<*>
) :
        (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }

}
