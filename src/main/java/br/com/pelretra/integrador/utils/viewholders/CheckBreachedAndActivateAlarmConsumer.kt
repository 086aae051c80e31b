/*
 * Handles a freshly fetched alarm central. It first stops the holder's status-check subscription
 * and gives the holder the captured central. If the fetched central reports breached or bypassed
 * sectors, it opens the bypass dialog with those sector lists; if not, it arms fully or partially
 * according to finalState.
 */
package br.com.pelretra.integrador.utils.viewholders

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.enums.AlarmState

import io.reactivex.functions.Consumer

class CheckBreachedAndActivateAlarmConsumer(
    private val alarmCentral: AlarmCentral,
    private val holder: AlarmControllerItemViewHolder,
    private val finalState: AlarmState
) : Consumer<AlarmCentral> {

    override fun accept(fetchedAlarmCentral: AlarmCentral) {
        //  Unsubscribe the check alarm status
        holder.checkAlarmStatusDisposable?.dispose()

        // The holder gets the captured alarmCentral, not fetchedAlarmCentral, which is only read
        // for its sector state.
        holder.setAlarmCentral(alarmCentral)

        if (fetchedAlarmCentral.isBreachedOrBypassed()) {
            holder.showBypassDialog(
                fetchedAlarmCentral.getOpenSectors(),
                fetchedAlarmCentral.getBypassedSectors(),
                fetchedAlarmCentral.manualBypassedSectorsList.orEmpty(),
                finalState
            )
        } else {
            // Any finalState other than ACTIVATED or PARTIAL does nothing.
            when (finalState) {
                AlarmState.ACTIVATED -> holder.activateAlarm()
                AlarmState.PARTIAL -> holder.partialAlarm()
                else -> Unit
            }
        }
    }
}
