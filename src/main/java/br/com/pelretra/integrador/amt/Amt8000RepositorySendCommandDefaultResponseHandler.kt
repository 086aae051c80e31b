/*
 * Maps a raw command reply to a Boolean on an RxJava emitter. Success emits the subscriber's
 * parsed value and completes, while a failed reply becomes an AlarmException carrying the error's
 * message resource.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter

internal class Amt8000RepositorySendCommandDefaultResponseHandler(
    private val subscriber: SendCommandSubscriber,
    private val emitter: ObservableEmitter<Boolean>
) : (IntArray) -> Unit {
    override fun invoke(response: IntArray) {
        if (AMT8000Protocol.isResponseSuccess(response)) {
            if (!emitter.isDisposed) {
                // Without a parser on the subscriber, any successful reply counts as true.
                val booleanValue = subscriber.parseSuccessResponse?.invoke(response) ?: true
                emitter.onNext(booleanValue)
            }
            if (!emitter.isDisposed) {
                emitter.onComplete()
            }
        } else {
            val error = AMT8000Protocol.parseErrorResponse(response)
            if (!emitter.isDisposed) {
                emitter.onError(AlarmException(error.messageResource))
            }
        }
    }
}
