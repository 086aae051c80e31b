/*
 * Parses a raw panel reply as an arm response and reports whether it shows the alarm armed.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.amt8000.ArmResponse

internal object ActivateAlarmPredicate : (IntArray) -> Boolean {

    override fun invoke(response: IntArray) = ArmResponse.parseResponse(response).armed

}
