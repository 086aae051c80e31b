/*
 * Turns a command reply into a Boolean stream item. The reply is parsed first. DEACTIVATION_DENIED
 * fails the stream with an AlarmException holding its message resource, and every other reply is
 * emitted as isResponseSuccess(data).
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmResponse
import io.reactivex.ObservableEmitter

internal class AlarmCommunicationAmtRepositorySendCommandDefaultResponse(
    private val emitter: ObservableEmitter<Boolean>,
) : (IntArray) -> Unit {
    override fun invoke(data: IntArray) {
        val alarmResponse = IPReceiverProtocol.parseResponse(data)
        if (alarmResponse == AlarmResponse.DEACTIVATION_DENIED) {
            if (!emitter.isDisposed) {
                emitter.onError(
                    AlarmException(
                        alarmResponse.messageResource
                    )
                )
            }
        } else {
            // Other unsuccessful replies arrive as false, not as errors.
            if (!emitter.isDisposed) {
                emitter.onNext(IPReceiverProtocol.isResponseSuccess(data))
            }
        }
    }
}
