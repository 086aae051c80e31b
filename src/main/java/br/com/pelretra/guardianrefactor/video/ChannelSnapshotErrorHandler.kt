package br.com.pelretra.guardianrefactor.video

import io.reactivex.rxjava3.core.SingleEmitter

/**
 * onError handler for getChannelSnapshot().
 * Forwards the error to the emitter unless it is already disposed.
 */
internal class ChannelSnapshotErrorHandler(
    private val emitter: SingleEmitter<Any>
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // On a disposed emitter RxJava would report the error to RxJavaPlugins as undeliverable.
        if (!emitter.isDisposed) emitter.onError(throwable)
    }
}
