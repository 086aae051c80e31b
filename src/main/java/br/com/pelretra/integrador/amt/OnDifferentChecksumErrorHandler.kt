/*
 * Forwards an exception to a ConnectionResponse emitter as an error, and skips it once the
 * subscriber has disposed.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.ConnectionResponse
import io.reactivex.ObservableEmitter

internal class OnDifferentChecksumErrorHandler(
    private val emitter: ObservableEmitter<ConnectionResponse>
) : (Exception) -> Unit {

    override fun invoke(it: Exception) {
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
