package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

/**
 * The star-projected emitter lets one handler serve streams of any element type.
 */
internal class DifferentChecksumErrorHandler(
    private val emitter: ObservableEmitter<*>
) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        if (!emitter.isDisposed) {
            emitter.onError(error)
        }
    }
}
