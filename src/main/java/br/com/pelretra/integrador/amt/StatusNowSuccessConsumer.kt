/*
 * Runs after AlarmCommunicationAmtRepositoryStatusNowSubscribe's status request succeeds. It asks
 * the repository for user permissions with argument 0, using the subscriber's central rather than
 * the one received, and passes the outer emitter on.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import io.reactivex.ObservableEmitter
import io.reactivex.functions.Consumer

internal class StatusNowSuccessConsumer(
    private val subscriber: AlarmCommunicationAmtRepositoryStatusNowSubscribe,
    private val emitter: ObservableEmitter<AlarmCentral>) : Consumer<AlarmCentral> {

    override fun accept(central: AlarmCentral) {
        subscriber.repository.getUserPermissions(emitter, subscriber.alarmCentral, 0)
    }
}
