/*
 * Maps the one-byte result code of an AMT8000 app connection request to a Portuguese text via
 * toString and to an Android string resource via messageResource.
 */
package br.com.pelretra.integrador.amt.enums

import br.com.pelretra.integrador.R

enum class AMT8000AppConnectionResponse(val hexValue: Int) {
    SUCCESS(0x00),
    NOT_CONNECTED(0x01),
    ALREADY_CONNECTED(0x02);

    override fun toString(): String {
        return when (this) {
            SUCCESS -> "Sucesso"
            NOT_CONNECTED -> "Central não está conectada"
            ALREADY_CONNECTED -> "Limite máximo de usuários conectados à central"
        }
    }

    val messageResource: Int
        get() {
            return when (this) {
                SUCCESS -> R.string.amt8000_response_success
                NOT_CONNECTED -> R.string.alarm_connection_res_not_connected
                ALREADY_CONNECTED -> R.string.amt8000_connection_res_already
            }
        }

    companion object {
        private val map = values().associateBy(AMT8000AppConnectionResponse::hexValue)
        /**
         * Returns null for a code with no matching entry, so callers must handle unknown values.
         */
        fun from(hexValue: Int) = map[hexValue]
    }
}
