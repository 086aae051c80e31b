/*
 * Forwards any exception it receives to the emitter as an error, unless the subscriber has already
 * disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

class DifferentChecksumErrorHandler (
    private val emitter: ObservableEmitter<*>
) : (Exception) -> Unit {

    override fun invoke(it: Exception) {
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
