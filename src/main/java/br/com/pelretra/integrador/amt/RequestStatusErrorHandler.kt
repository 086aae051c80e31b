/*
 * Passes a failed status request to the emitter as an error; the disposed check stops RxJava from
 * reporting it as undeliverable.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter

class RequestStatusErrorHandler(private val emitter: ObservableEmitter<AlarmCentral>) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        if(!emitter.isDisposed){
            emitter.onError(throwable)
        }
    }
}
