/*
 * Reports a failed generic command to the Boolean emitter, skipping it once the emitter is
 * disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

class SendCommandDefaultErrorHandler(private val emitter: ObservableEmitter<Boolean>): (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if(!emitter.isDisposed){
            emitter.onError(throwable)
        }
    }
}
