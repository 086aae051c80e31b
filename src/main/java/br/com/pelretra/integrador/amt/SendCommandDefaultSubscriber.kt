/*
 * On subscription, sends a caller-built command for the central to the repository at the given
 * priority. A Boolean success flag or an error is emitted through the same emitter.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class SendCommandDefaultSubscriber(
        private val repository: AMT4010Repository,
        val alarmCentral: AlarmCentral,
        private val command: IntArray,
        private val priority: Int
): ObservableOnSubscribe<Boolean> {
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        repository.sendCommand(
                alarmCentral,
                command,
                priority,
                SendCommandDefaultResponseHandler(subscriber = this@SendCommandDefaultSubscriber, emitter = emitter),
                SendCommandDefaultErrorHandler(emitter = emitter)
        )
    }
}
