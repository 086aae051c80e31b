package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.ConnectionResponse
import io.reactivex.ObservableEmitter

internal class AuthenticateErrorHandler(
    val emitter: ObservableEmitter<ConnectionResponse>
) : (java.lang.Exception) -> Unit {
    override fun invoke(error: java.lang.Exception) {
        // Skipped once disposed, because RxJava would send a late onError to the global error
        // handler.
        if (!emitter.isDisposed) {
            emitter.onError(error)
        }
    }
}
