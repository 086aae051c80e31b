/*
 * Parses PGM names from the panel reply into the given alarm central, emits the resulting central
 * once and then completes the stream. Each step is skipped if the emitter has been disposed.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.AMT8000ParseHelper

import io.reactivex.ObservableEmitter

internal class RequestPgmsNameResponseHandler(
        private val alarmCentral: AlarmCentral,
        private val emitter: ObservableEmitter<AlarmCentral>
) : (IntArray) -> Unit {

    override fun invoke(response: IntArray) {
        val central = AMT8000ParseHelper.parsePgmsNames(alarmCentral, response)
        if (!emitter.isDisposed) {
            emitter.onNext(central)
        }
        // Disposal is checked again because the subscriber may dispose while handling the emitted
        // central.
        if (!emitter.isDisposed) {
            emitter.onComplete()
        }
    }

}
