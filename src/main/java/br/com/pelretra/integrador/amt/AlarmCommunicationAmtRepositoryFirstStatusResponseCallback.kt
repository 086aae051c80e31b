/*
 * Handles the reply to the first status request. When ParseHelper turns the reply into an
 * AlarmCentral, that central is emitted. Otherwise the reply is classified and emitted as an
 * AlarmException error. Every emit checks isDisposed first, so a cancelled subscriber receives
 * nothing.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.enums.AlarmResponse
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.ParseHelper
import io.reactivex.ObservableEmitter

internal class AlarmCommunicationAmtRepositoryFirstStatusResponseCallback(
    private val subscriber: AlarmCommunicationAmtRepositoryRequestFirstStatusObservable,
    private val emitter: ObservableEmitter<AlarmCentral>
) : (IntArray) -> Unit {

    override fun invoke(response: IntArray) {
        ParseHelper.parseStatusResponse(subscriber.alarmCentral, response)
            ?.let { central ->
                if (!emitter.isDisposed) {
                    emitter.onNext(central)
                }
            }
            ?: run {
                var responseResult = IPReceiverProtocol
                    .parseResponse(response, subscriber.alarmCentral.model!!)

                // A reply that the protocol reports as SUCCESS still failed status parsing, so it
                // is turned into a generic error.
                if (responseResult == AlarmResponse.SUCCESS) {
                    responseResult = AlarmResponse.GENERIC_ADD_ERROR
                }

                // Byte 20 carries the model code of the answering central
                if (response.size > 20 && response[20] != AlarmModel.AMT_2018_E_EG.hexValue) {
                    responseResult = AlarmResponse.INVALID_MODEL
                }

                if (!emitter.isDisposed) {
                    emitter.onError(AlarmException(responseResult.messageResource))
                }
            }
    }

}
