/*
 * Reads the user-partition block from the central's EEPROM and emits the same central with its
 * partitions replaced. Each subscription sends one read of numberOfBytes starting at address, at
 * priority 1, and parses the reply with ParseHelper.parseUserPartitions.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.ParseHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RequestUserPartitionsObservable(
    private val repository: AMT1016NETRepository,
    private val alarmCentral: AlarmCentral,
    private val address: Short,
    private val numberOfBytes: Int,
) : ObservableOnSubscribe<AlarmCentral> {

    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        repository.sendCommand(alarmCentral, IPReceiverProtocol.assembleGetEepromBytes(
                address, numberOfBytes, alarmCentral.password
            ), 1, { response ->
                val newPartitions = ParseHelper.parseUserPartitions(response)
                // An empty parse result counts as failure, and the raw reply's array contents
                // become the exception message.
                if (newPartitions.isEmpty()) {
                    if (!emitter.isDisposed) {
                        emitter.onError(AlarmException(response.contentToString()))
                    }
                } else {
                    // This mutates the caller's AlarmCentral before emitting it, so every holder
                    // of that instance sees the new partitions.
                    alarmCentral.userPartitions = newPartitions
                    if (!emitter.isDisposed) {
                        emitter.onNext(alarmCentral)
                    }
                }
            }) {
            if (!emitter.isDisposed) {
                emitter.onError(it)
            }
        }
    }
}
