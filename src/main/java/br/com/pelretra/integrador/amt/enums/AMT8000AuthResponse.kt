/*
 * Maps the result code of an AMT8000 authentication reply to an enum value. Each entry overrides
 * toString with a Portuguese message, and messageResource gives the matching Android string
 * resource id. from looks up a code in a map built once from all entries.
 */
package br.com.pelretra.integrador.amt.enums

import br.com.pelretra.integrador.R

enum class AMT8000AuthResponse(val hexValue: Int) {
    ACCEPTED(0x00) {
        override fun toString(): String {
            return "Sucesso"
        }
    },
    INCORRECT_PASSWORD(0x01) {
        override fun toString(): String {
            return "Senha incorreta"
        }
    },
    INCORRECT_SOFTWARE_VERSION(0x02) {
        override fun toString(): String {
            return "Versão do software incorreta"
        }
    },
    ALARM_PANEL_WILL_CALL_BACK(0x03) {
        override fun toString(): String {
            return "Central de alarme irá retornar"
        }
    },
    WAITING_FOR_USER_PERMISSION(0x04) {
        override fun toString(): String {
            return "Esperando por permissão do usuário"
        }
    };

    val messageResource: Int
        get() {
            return when (this) {
                ACCEPTED -> R.string.amt8000_response_success
                INCORRECT_PASSWORD -> R.string.amt8000_auth_res_incorrect_password
                INCORRECT_SOFTWARE_VERSION -> R.string.amt8000_auth_res_incorrect_software
                ALARM_PANEL_WILL_CALL_BACK -> R.string.amt8000_auth_res_callback
                WAITING_FOR_USER_PERMISSION -> R.string.amt8000_auth_res_waiting_permission
            }
        }

    companion object {
        /**
         * associateBy keys each entry by hexValue; the codes 0x00 to 0x04 are distinct, so no
         * entry overwrites another.
         */
        private val map = AMT8000AuthResponse.values().associateBy(AMT8000AuthResponse::hexValue)
        /**
         * Any code outside 0x00 to 0x04 yields null.
         */
        fun from(hexValue: Int) = map[hexValue]
    }
}
