/*
 * Passes a failure on as the emitter's error, skipping it when the emitter is already disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

internal class RequestSensorPictureFragmentErrorHandler(
    private val emitter: ObservableEmitter<*>
) : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
