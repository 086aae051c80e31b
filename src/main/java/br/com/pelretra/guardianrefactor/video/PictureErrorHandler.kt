package br.com.pelretra.guardianrefactor.video

import io.reactivex.rxjava3.core.SingleEmitter

/**
 * Forwards a capture error to the emitter, if there is one and it is not disposed.
 * Used by getPicture().
 */
internal class PictureErrorHandler(
    private val emitter: SingleEmitter<Any>?
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        // Without an emitter, or with a disposed one, the error is dropped.
        if (emitter != null && !emitter.isDisposed) {
            emitter.onError(throwable)
        }
    }
}
