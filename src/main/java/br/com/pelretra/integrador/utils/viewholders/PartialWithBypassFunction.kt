/*
 * RxJava mapping step that ignores the incoming Boolean and returns the partial-activation
 * Observable from the manager AlarmHelper picks for the captured alarm central.
 */
package br.com.pelretra.integrador.utils.viewholders

import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

import io.reactivex.Observable
import io.reactivex.functions.Function

internal class PartialWithBypassFunction(
    private val alarmCentral: AlarmCentral
) : Function<Boolean, Observable<Boolean>> {
    override fun apply(it: Boolean): Observable<Boolean> {
        return AlarmHelper.getAlarmManagerFor(alarmCentral).activatePartiallyAlarm(alarmCentral)
    }
}
