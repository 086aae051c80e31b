/*
 * When the status request succeeds, starts the repository's user-permissions fetch and leaves all
 * further signalling of the emitter to it. The received central is ignored, and the observable's
 * original alarmCentral is passed instead.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class GetStatusNowSuccessConsumer(private val observable: GetStatusNowObservable, private val emitter: ObservableEmitter<AlarmCentral>) :
    Consumer<AlarmCentral> {
    override fun accept(central: AlarmCentral) {
        observable.repository.getUserPermissions(emitter, observable.alarmCentral, 0)
    }
}
