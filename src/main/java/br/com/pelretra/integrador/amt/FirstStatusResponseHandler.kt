/*
 * Turns a complete-status reply into an AlarmCentral event by parsing it into the given central.
 * If the parse fails, the same reply is interpreted by IPReceiverProtocol and emitted as an
 * AlarmException.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.AMT4010ParseHelper
import io.reactivex.ObservableEmitter

class FirstStatusResponseHandler(
    private val alarmCentral: AlarmCentral,
    private val emitter: ObservableEmitter<AlarmCentral>
) : (IntArray) -> Unit {

    override fun invoke(response: IntArray) {
        val central = AMT4010ParseHelper.parseStatusResponse(alarmCentral, response)
        // A null result from the parse is the failure case.
        if (central != null) {
            if (!emitter.isDisposed) {
                emitter.onNext(central)
            }
        } else {
            if (!emitter.isDisposed) {
                // model must be non-null here, or the !! throws instead of emitting the error.
                emitter.onError(
                    AlarmException(IPReceiverProtocol
                        .parseResponse(response, alarmCentral.model!!).messageResource)
                )
            }
        }
    }
}
