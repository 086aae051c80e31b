/*
 * Forwards a failure to an RxJava emitter's onError, and drops it once the subscriber has
 * disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

class SendUsersNameErrorCallback(private val emitter: ObservableEmitter<*>) :
    ((Throwable) -> Unit) {

    override fun invoke(it: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(it)
        }
    }

}
