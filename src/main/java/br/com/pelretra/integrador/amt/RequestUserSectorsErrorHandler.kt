/*
 * Reports a failed user-sector request to the emitter unless the emitter is already disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

class RequestUserSectorsErrorHandler(private val emitter: ObservableEmitter<*>): (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if(!emitter.isDisposed){
            emitter.onError(throwable)
        }
    }
}
