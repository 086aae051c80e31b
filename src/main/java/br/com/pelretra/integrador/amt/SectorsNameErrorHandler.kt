/*
 * Forwards any Throwable to the emitter as an error, doing nothing once the subscriber has
 * disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

class SectorsNameErrorHandler (
    private val emitter: ObservableEmitter<*>
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
