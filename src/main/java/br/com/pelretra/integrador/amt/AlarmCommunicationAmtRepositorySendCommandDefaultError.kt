/*
 * Error callback for Boolean command results that forwards the Throwable to onError unless the
 * emitter is disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

internal class AlarmCommunicationAmtRepositorySendCommandDefaultError(
    private val emitter: ObservableEmitter<Boolean>,
) : (Throwable) ->  Unit {
    override fun invoke(error: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(error)
        }
    }
}
