/*
 * Turns a raw status reply into an AlarmCentral for the emitter. A successful parse is emitted as
 * the next item. A null parse becomes an AlarmException whose message comes from the response
 * decoded for the central's model.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.AMT4010ParseHelper
import io.reactivex.ObservableEmitter

class  RequestStatusResponseHandler(private val subscriber: RequestStatusSubscriber, private val emitter: ObservableEmitter<AlarmCentral>): (IntArray) -> Unit {
    override fun invoke(response: IntArray) {
        val alarmCentral = AMT4010ParseHelper.parseStatusResponse(subscriber.alarmCentral, response)
        when (alarmCentral){
            null -> subscriber.repository.run {
                if(!emitter.isDisposed){
                    // The central's model must be set, since !! throws when it is null.
                    emitter.onError(IPReceiverProtocol.parseResponse(response, subscriber.alarmCentral.model!!).let { AlarmException(it.messageResource) })
                }
            }
            else -> {
                if(!emitter.isDisposed){
                    emitter.onNext(alarmCentral)
                }
            }
        }
    }
}
