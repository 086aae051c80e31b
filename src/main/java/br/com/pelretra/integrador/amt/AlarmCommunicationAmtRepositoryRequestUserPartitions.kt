/*
 * Reads numberOfBytes of EEPROM starting at address, authenticated with the central's password, at
 * priority 1, and decodes the reply into user partitions. An empty decode fails the stream with an
 * AlarmException whose message is response.toString(). Otherwise the partitions are written onto
 * the given alarmCentral and that same object is emitted. Transport errors are forwarded to
 * onError.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.ParseHelper
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class AlarmCommunicationAmtRepositoryRequestUserPartitions(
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
                val userPartitions = ParseHelper.parseUserPartitions(response)
                if (userPartitions.isEmpty()) {
                    if (!emitter.isDisposed) {
                        emitter.onError(
                            AlarmException(response.toString())
                        )
                    }
                } else {
                    // Assigned before the disposal check, so the central is updated even when no
                    // subscriber is listening any more.
                    alarmCentral.userPartitions = userPartitions
                    if (!emitter.isDisposed) {
                        emitter.onNext(alarmCentral)
                    }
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
