/*
 * Decodes a generic command's reply for the central's model. The decoded result either ends the
 * stream with an AlarmException or emits whether the reply succeeded.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmResponse
import io.reactivex.ObservableEmitter

class SendCommandDefaultResponseHandler(private val subscriber: SendCommandDefaultSubscriber, private val emitter: ObservableEmitter<Boolean>): (IntArray) -> Unit {
    override fun invoke(response: IntArray) {
        // The central's model must be set, since !! throws when it is null.
        val alarmResponse = IPReceiverProtocol.parseResponse(response, subscriber.alarmCentral.model!!)
        when (alarmResponse){
            // Only DEACTIVATION_DENIED becomes an error; any other decoded value emits
            // isResponseSuccess on the raw reply.
            AlarmResponse.DEACTIVATION_DENIED -> {
                if(!emitter.isDisposed){
                    emitter.onError(AlarmException(alarmResponse.messageResource))
                }
            }else -> {
            if(!emitter.isDisposed){
                emitter.onNext(IPReceiverProtocol.isResponseSuccess(response))
            }
                }

        }
    }
}
