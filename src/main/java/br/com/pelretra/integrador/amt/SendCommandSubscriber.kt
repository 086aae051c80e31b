/*
 * Sends one command per subscription, with the reply going to the default Boolean response handler
 * and failures to SendCommandDefaultErrorHandler, both bound to the same emitter.
 */
package br.com.pelretra.integrador.amt

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SendCommandSubscriber(
    val repository: Amt8000Repository,
    val command: IntArray,
    val priority: Int,
    val parseSuccessResponse: ((IntArray) -> Boolean)?) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        repository.sendCommand(command, priority,
            Amt8000RepositorySendCommandDefaultResponseHandler(this, emitter),
            SendCommandDefaultErrorHandler(emitter)
        )
    }
}
