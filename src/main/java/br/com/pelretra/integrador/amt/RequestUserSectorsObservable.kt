/*
 * Reads the user-sector EEPROM block of a central (numberOfBytes at address, priority 1) through
 * the repository. It emits that central after handing the reply to ParseHelper.parseUserSectors,
 * and send failures go to onError.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.ParseHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RequestUserSectorsObservable(
    private val repository: AMT1016NETRepository,
    private val alarmCentral: AlarmCentral,
    private val address: Short,
    private val numberOfBytes: Int,
) : ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        repository.sendCommand(
            alarmCentral, IPReceiverProtocol.assembleGetEepromBytes(
                address, numberOfBytes, alarmCentral.password
            ), 1, { response ->
                ParseHelper.parseUserSectors(alarmCentral, response)
                // The return of parseUserSectors is discarded, and the same alarmCentral instance
                // is emitted whatever the reply held.
                if (!emitter.isDisposed) {
                    emitter.onNext(alarmCentral)
                }
            }) {
            if (!emitter.isDisposed) {
                emitter.onError(it)
            }
        }
    }
}
