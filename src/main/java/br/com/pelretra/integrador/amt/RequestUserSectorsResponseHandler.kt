/*
 * Parses user sectors from a raw reply into the subscriber's AlarmCentral and emits the result.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.AMT4010ParseHelper
import io.reactivex.ObservableEmitter

class RequestUserSectorsResponseHandler(private val subscriber: RequestUserSectorsSubscriber, private val emitter: ObservableEmitter<AlarmCentral>): (IntArray)->Unit {
    override fun invoke(response: IntArray) {
        val updatedAlarm = AMT4010ParseHelper.parseUserSectors(subscriber.alarmCentral, response)
        // Every reply is emitted; no empty-result check turns one into an error.
        if(!emitter.isDisposed){
            emitter.onNext(updatedAlarm)
        }
    }
}
