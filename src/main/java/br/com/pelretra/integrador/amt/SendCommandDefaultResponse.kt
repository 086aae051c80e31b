/*
 * Turns a raw command reply into a Boolean emission: the success check's result goes to onNext. A
 * deactivation-denied reply instead fails the stream with an AlarmException carrying that
 * response's message resource.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmResponse
import io.reactivex.ObservableEmitter

class SendCommandDefaultResponse(private val emitter: ObservableEmitter<Boolean>) :
    ((IntArray) -> Unit) {

    override fun invoke(it: IntArray) {
        val response = IPReceiverProtocol.parseResponse(it)
        if (response == AlarmResponse.DEACTIVATION_DENIED) {
            if (!emitter.isDisposed) {
                emitter.onError(AlarmException(response.messageResource))
            }
        } else {
            if (!emitter.isDisposed) {
                // Any other unsuccessful reply yields onNext(false) rather than an error.
                emitter.onNext(IPReceiverProtocol.isResponseSuccess(it))
            }
        }
    }

}
