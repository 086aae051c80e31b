/*
 * Holds a panel's arm state as seven flags, which parseResponse unpacks from one status byte of a
 * raw reply.
 */
package br.com.pelretra.integrador.amt.models.amt8000

import br.com.pelretra.integrador.amt.utils.parseToBooleanList

data class ArmResponse(
    var armed: Boolean,
    var armStayMode: Boolean,
    var partitionInArm: Boolean,
    var alarmOccurred: Boolean,
    var readyToArm: Boolean,
    var inExitDelay: Boolean,
    var inEntryDelay: Boolean
) {
    companion object {
        // The arm status flags are packed as bits in byte 9 of the response
        fun parseResponse(response: IntArray): ArmResponse {
            // Needs a reply of at least ten entries or this throws; flags 0 to 6 fill the fields
            // in declaration order.
            val flags = parseToBooleanList(response[9])
            return ArmResponse(
                flags[0],
                flags[1],
                flags[2],
                flags[3],
                flags[4],
                flags[5],
                flags[6]
            )
        }
    }
}
