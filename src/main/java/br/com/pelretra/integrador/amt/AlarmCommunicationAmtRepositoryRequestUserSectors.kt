/*
 * Reads numberOfBytes of EEPROM from address with the central's password at priority 1 and hands
 * the reply, together with alarmCentral, to ParseHelper.parseUserSectors. The same alarmCentral
 * object is then emitted, and transport errors go to onError.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.ParseHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AlarmCommunicationAmtRepositoryRequestUserSectors(
    private val repository: AlarmCommunicationAmtRepository,
    private val alarmCentral: AlarmCentral,
    private val address: Short,
    private val numberOfBytes: Int
) : ObservableOnSubscribe<AlarmCentral> {
    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        repository.sendCommand(
            alarmCentral = alarmCentral,
            command = IPReceiverProtocol.assembleGetEepromBytes(
                address,
                numberOfBytes,
                alarmCentral.password
            ),
            priority = 1,
            callback = { response ->
                ParseHelper.parseUserSectors(alarmCentral, response)
                if (!emitter.isDisposed) {
                    // The return value of parseUserSectors is unused and the reply content is
                    // never checked, so any reply that arrives leads to onNext unless the emitter
                    // is disposed.
                    emitter.onNext(alarmCentral)
                }
            },
            errorCallback = { throwable ->
                if (!emitter.isDisposed) {
                    emitter.onError(throwable)
                }
            }
        )
    }
}
