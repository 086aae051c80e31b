/*
 * Completes the disconnect completable on the panel's reply, whatever bytes the reply holds.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.CompletableEmitter

internal class DisconnectCentralCompleteHandler(
        private val emitter: CompletableEmitter
) :
        (IntArray) -> Unit {

    override fun invoke(it: IntArray) {
        emitter.onComplete()
    }

}
