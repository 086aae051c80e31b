/*
 * Error callback that passes a Throwable to the wrapped emitter's onError unless the subscriber
 * has already disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

internal class AlarmCommunicationAmtRepositoryRequestSectorsNameErrorHandler(
    private val emitter: ObservableEmitter<*>,
) : (Throwable) ->  Unit {
    override fun invoke(error: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(error)
        }
    }
}
