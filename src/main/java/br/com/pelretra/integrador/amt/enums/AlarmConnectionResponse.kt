/*
 * Maps the one-byte reply to a connection attempt to a result, each with a Portuguese toString
 * text and a string resource. The companion object builds a map keyed by hexValue when the class
 * is initialized, and from() reads that map. DIFFERENT_CHECKSUM and UNKOWN_ERROR show the same
 * generic connection-error resource.
 */
package br.com.pelretra.integrador.amt.enums

import br.com.pelretra.integrador.R

enum class AlarmConnectionResponse(val hexValue: Int) {

    /**
     * Three different codes, 0xFE, 0x45 and 0x47, all count as success and share one message
     * resource.
     */
    SUCCESS(0xFE) {
        override fun toString(): String = "Sucesso"
    },

    SUCCESS2(0x45) {
        override fun toString(): String = "Sucesso"
    },

    SUCCESS3(0x47) {
        override fun toString(): String = "Sucesso"
    },

    DIFFERENT_CHECKSUM(0xE6) {
        override fun toString(): String = "Não foi possível conectar ao seu dispositivo"
    },

    CENTRAL_NOT_CONNECTED(0xE4) {
        override fun toString(): String = "Central não conectada"
    },

    CONNECTED_TO_OTHER_DEVICE(0xE8) {
        override fun toString(): String = "Central já está conectada à outro dispositivo"
    },

    UNKOWN_ERROR(0x0) {
        override fun toString(): String = "Não foi possível conectar ao seu dispositivo"
    };

    val messageResource: Int
        get() = when (this) {
            SUCCESS -> R.string.alarm_connection_res_success
            SUCCESS2 -> R.string.alarm_connection_res_success
            SUCCESS3 -> R.string.alarm_connection_res_success
            DIFFERENT_CHECKSUM -> R.string.error_connecting_to_device
            CENTRAL_NOT_CONNECTED -> R.string.alarm_connection_res_not_connected
            CONNECTED_TO_OTHER_DEVICE -> R.string.alarm_connection_res_other_device
            UNKOWN_ERROR -> R.string.error_connecting_to_device
        }

    companion object {
        private val map = HashMap<Int, AlarmConnectionResponse>()

        init {
            for (response in values()) {
                map[response.hexValue] = response
            }
        }

        /**
         * Returns null for unlisted codes; UNKOWN_ERROR comes back only for code 0, so callers
         * must handle null themselves.
         */
        fun from(hexValue: Int): AlarmConnectionResponse? {
            return map[hexValue]
        }
    }
}
