/*
 * Parses a raw panel reply as an arm response and reports whether it shows the alarm disarmed.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.amt8000.ArmResponse

internal object DeactivateAlarmPredicate : (IntArray) -> Boolean {

    override fun invoke(it: IntArray) = !ArmResponse.parseResponse(it).armed

}
