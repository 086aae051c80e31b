/*
 * On subscription, asks the repository to read numberOfBytes EEPROM bytes starting at address,
 * using the central's password. The reply goes to the partition handler, and errors go to the
 * emitter.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class RequestUserPartitionsSubscriber(
        private val repository: AMT4010Repository,
        val alarmCentral: AlarmCentral,
        private val address: Short,
        private val numberOfBytes: Int
): ObservableOnSubscribe<AlarmCentral> {
    override fun subscribe(emitter: ObservableEmitter<AlarmCentral>) {
        // Priority is fixed at 1 here, while the status and default-command requests take it from
        // the caller.
        repository.sendCommand(
                alarmCentral,
                IPReceiverProtocol.assembleGetEepromBytes(address, numberOfBytes, alarmCentral.password),
                1,
                RequestUserPartitionsResponseHandler(subscriber = this@RequestUserPartitionsSubscriber, emitter = emitter),
                RequestUserPartitionsErrorHandler(emitter)
        )
    }
}
