/*
 * Turns the raw reply to the first status request into either an emitted AlarmCentral or an
 * AlarmException. When parsing fails, the failure is classified into a specific error message.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.enums.AlarmResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.ParseHelper
import io.reactivex.ObservableEmitter

internal class RequestFirstStatusResponseHandler(
    private val observable: RequestFirstStatusObservable,
    private val emitter: ObservableEmitter<AlarmCentral>
) : (IntArray) -> Unit {

    override fun invoke(response: IntArray) {
        // A non-null parse result is emitted with onNext only, and the stream is not completed
        // here.
        ParseHelper.parseStatusResponse(observable.alarmCentral, response)?.let { central ->
            if (!emitter.isDisposed) {
                emitter.onNext(central)
            }
        } ?: run {
            // The central's model must be non-null here. If the protocol still reports SUCCESS
            // even though status parsing failed, GENERIC_ADD_ERROR is used so that an error is
            // always raised.
            val error = IPReceiverProtocol.parseResponse(
                response,
                observable.alarmCentral.model!!
            ).takeIf { it != AlarmResponse.SUCCESS } ?: AlarmResponse.GENERIC_ADD_ERROR

            // In a reply longer than 20 entries, entry 20 is compared with the AMT_1016_NET model
            // code, and a mismatch replaces the error with INVALID_MODEL, which
            // AuthenticateRetryFunction does not retry. A 15-entry reply keeps the parsed error.
            val modelError = if (response.size > 20 && response[20] != AlarmModel.AMT_1016_NET.hexValue) { AlarmResponse.INVALID_MODEL } else { error }

            if (!emitter.isDisposed) {
                emitter.onError(AlarmException(modelError.messageResource))
            }
        }
    }
}
