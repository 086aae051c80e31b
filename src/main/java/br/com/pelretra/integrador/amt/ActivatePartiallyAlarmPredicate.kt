/*
 * Parses a raw panel reply as an arm response and reports true only when the alarm is both armed
 * and in stay mode, so full arming alone gives false.
 */
package br.com.pelretra.integrador.amt

import br.com.pelretra.integrador.amt.models.amt8000.ArmResponse

internal object ActivatePartiallyAlarmPredicate : (IntArray) -> Boolean {

    override fun invoke(it: IntArray): Boolean {
        val response = ArmResponse.parseResponse(it)
        return response.armed && response.armStayMode
    }

}
