package br.com.pelretra.guardianrefactor.video

import io.reactivex.rxjava3.core.SingleEmitter

/**
 * onError handler for getAllSnapshots().
 * Forwards the error to the emitter unless it is already disposed.
 *
 * Captures only the emitter.
 */
internal class AllSnapshotsErrorHandler(
    private val emitter: SingleEmitter<Any>
) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        // On a disposed emitter RxJava would route the error to RxJavaPlugins as undeliverable.
        if (!emitter.isDisposed) {
            emitter.onError(error)
        }
    }
}
