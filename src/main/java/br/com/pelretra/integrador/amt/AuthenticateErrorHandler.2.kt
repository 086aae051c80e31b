package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.ConnectionResponse
import io.reactivex.ObservableEmitter

class AuthenticateErrorHandler (
    private val emitter: ObservableEmitter<ConnectionResponse>
) : (Exception) -> Unit {

    override fun invoke(it: Exception) {
        // Skips a failure that arrives after the subscriber has already disposed.
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }
}
