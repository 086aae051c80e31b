/*
 * Forwards a user-permissions failure to an emitter of any element type, unless it has been
 * disposed.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class UserPermissionsErrorConsumer<T>(private val emitter: ObservableEmitter<T>) :
    Consumer<Throwable> {
    override fun accept(e: Throwable) {
        if (!emitter.isDisposed) {
            emitter.onError(e)
        }
    }
}
