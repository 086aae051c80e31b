/*
 * Fails the disconnect completable by passing the command's throwable straight to its emitter.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.CompletableEmitter

internal class DisconnectCentralErrorHandler(
        private val emitter: CompletableEmitter
) : (Throwable) -> Unit {

    override fun invoke(it: Throwable) {
        emitter.onError(it)
    }

}
