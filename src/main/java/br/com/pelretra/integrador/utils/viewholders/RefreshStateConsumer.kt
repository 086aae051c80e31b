/*
 * Takes the central returned after biometry, stops the holder's refresh subscription and passes
 * the received state to the holder. It then restarts status observation for the captured central,
 * not for the received one.
 */
package br.com.pelretra.integrador.utils.viewholders

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

import io.reactivex.functions.Consumer

class RefreshStateConsumer(
    private val alarmCentral: AlarmCentral,
    private val holder: AlarmControllerItemViewHolder
) : Consumer<AlarmCentral> {

    override fun accept(alarmCentralFromBiometry: AlarmCentral) {
        //  Unsubscribe the refresh alarm status
        holder.refreshAlarmStatusDisposable?.dispose()
        holder.stateReceived(alarmCentralFromBiometry)
        holder.observeStatus(alarmCentral)
    }
}
