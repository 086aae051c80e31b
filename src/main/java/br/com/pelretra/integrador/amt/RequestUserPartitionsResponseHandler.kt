/*
 * Parses user partitions from a raw reply, stores them on the subscriber's AlarmCentral and emits
 * that central.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.AMT4010ParseHelper
import io.reactivex.ObservableEmitter

class RequestUserPartitionsResponseHandler(private val subscriber: RequestUserPartitionsSubscriber, private val emitter: ObservableEmitter<AlarmCentral>): (IntArray) -> Unit{
    override fun invoke(response: IntArray) {
        val partitions = AMT4010ParseHelper.parseUserPartitions(response)
        // An empty parse counts as failure, with the raw reply as the message, e.g. [1, 2].
        if(partitions.isEmpty() ){
            if(!emitter.isDisposed){
                emitter.onError(AlarmException(response.contentToString()))
            }
        }else{
            // The shared instance is changed before it is emitted, so subscribers receive the same
            // object.
            subscriber.alarmCentral.userPartitions = partitions
            if(!emitter.isDisposed){
                emitter.onNext(subscriber.alarmCentral)
            }
        }
    }
}
