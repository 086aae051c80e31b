/*
 * Turns numeric error codes reported for AMT8000 commands into enum constants. Each constant
 * carries a fixed Portuguese text through toString and an Android string resource through
 * messageResource, and the two are set apart from each other. The companion object fills a lookup
 * map keyed by hexValue once, when the class is initialized, and from() reads it. Any code not in
 * the table falls back to UNKNOWN_ERROR, so callers never get null.
 */
package br.com.pelretra.integrador.amt.enums

import br.com.pelretra.integrador.R

/**
 * hexValue is the key for from(), so codes must stay unique: when two constants share one, the map
 * keeps only the later one in declaration order.
 */
enum class AMT8000ErrorResponse(val hexValue: Int) {

    /**
     * Each constant overrides toString, so string templates and logs show this Portuguese text
     * instead of the constant name.
     */
    DIGITS_NUMBER(0x17) {
        override fun toString(): String = "Número de dígitos incorreto"
    },

    PASSWORD_DIGITS_NUMBER(0x18) {
        override fun toString(): String = "Senha com número de dígitos incorreto"
    },

    WRONG_PASSWORD(0x19) {
        override fun toString(): String = "Senha incorreta"
    },

    NONEXISTENT_PARTITION(0x1A) {
        override fun toString(): String = "Partição inexistente"
    },

    PARTITION_PERMISSION_DENIED(0x1B) {
        override fun toString(): String = "Usuário sem permissão na partição"
    },

    DEACTIVATION_DENIED(0x1E) {
        override fun toString(): String = "Usuário sem permissão para desativar"
    },

    PARTITION_WITHOUT_ZONES(0x20) {
        override fun toString(): String = "Partição sem setores habilitados"
    },

    COMMAND_DENIED(0x21) {
        override fun toString(): String = "Usuário sem permissão para o comando"
    },

    USER_WITH_NO_PARTITIONS(0x22) {
        override fun toString(): String = "Usuário sem partições definidas"
    },

    CENTRAL_NOT_PARTITIONED(0x26) {
        override fun toString(): String = "Central de alarme não particionada"
    },

    OPEN_ZONES(0x27) {
        override fun toString(): String = "Setores abertos"
    },

    MOBILE_ACCESS_DEACTIVATED(0x29) {
        override fun toString(): String = "Acesso mobile desativado"
    },

    NOT_ALLOWED(0x2A) {
        override fun toString(): String = "Operação não permitida"
    },

    REPEATED_PASSWORD(0x2D) {
        override fun toString(): String = "Senha repetida"
    },

    ACTIVATION_DEACTIVATION_FAIL(0x2E) {
        override fun toString(): String = "Falha ao ativar/desativar"
    },

    ARM_STAY_DENIED(0x2F) {
        override fun toString(): String = "Usuário sem permissão para ativação parcial"
    },

    DEACTIVATE_ALARM_CENTRAL(0x30) {
        override fun toString(): String = "Desative a central"
    },

    CENTRAL_NOT_CONNECTED(0x34) {
        override fun toString(): String = "Central de alarme não conectada ao servidor"
    },

    PARTITION_WITHOUT_STAY_ZONES(0x36) {
        override fun toString(): String = "Partição sem setores com ativação parcial"
    },

    BYPASS_DENIED(0x37) {
        override fun toString(): String = "Usuário sem permissão para anular setores"
    },

    CORRUPTED_FIRMWARE(0x38) {
        override fun toString(): String = "Firmware corrompido"
    },

    INVALID_COMMAND(0xFE) {
        override fun toString(): String = "Comando inválido"
    },

    /**
     * Code 0x0 and every code missing from this table both resolve to this constant through
     * from(), so the two cases can't be told apart afterwards.
     */
    UNKNOWN_ERROR(0x0) {
        override fun toString(): String = "Erro desconhecido"
    },

    // Erros de fotos

    EVENT_WITH_NO_PICTURE(0x23) {
        override fun toString(): String = "Evento sem foto associada"
    },

    INVALID_PICTURE_INDEX(0x24) {
        override fun toString(): String = "Índice da foto inválido"
    },

    INVALID_FRAGMENT_INDEX(0x25) {
        override fun toString(): String = "Fragmento da foto inválido"
    },

    RECORDING_PICTURE(0x28) {
        override fun toString(): String = "Gravando foto"
    },

    CENTRAL_WITHOUT_ZONES(0x3F) {
        override fun toString(): String = "Central sem setores cadastrados"
    };

    /**
     * The when has no else branch, so it must name every constant; adding a constant without a
     * branch here stops compilation.
     */
    val messageResource: Int
        get() = when (this) {
            DIGITS_NUMBER -> R.string.amt8000_error_digits_number
            PASSWORD_DIGITS_NUMBER -> R.string.amt8000_error_password_digits
            WRONG_PASSWORD -> R.string.amt8000_error_wrong_password
            NONEXISTENT_PARTITION -> R.string.amt8000_error_nonexistent_partition
            PARTITION_PERMISSION_DENIED -> R.string.amt8000_error_partition_denied
            DEACTIVATION_DENIED -> R.string.amt8000_error_deactivation_denied
            PARTITION_WITHOUT_ZONES -> R.string.amt8000_error_partition_without_zones
            COMMAND_DENIED -> R.string.amt8000_error_command_denied
            USER_WITH_NO_PARTITIONS -> R.string.amt8000_error_user_without_partitions
            CENTRAL_NOT_PARTITIONED -> R.string.amt8000_error_central_not_partitioned
            OPEN_ZONES -> R.string.amt8000_error_open_zones
            MOBILE_ACCESS_DEACTIVATED -> R.string.amt8000_error_mobile_deactivated
            NOT_ALLOWED -> R.string.amt8000_error_not_allowed
            REPEATED_PASSWORD -> R.string.amt8000_error_repeated_password
            ACTIVATION_DEACTIVATION_FAIL -> R.string.amt8000_error_activation_fail
            ARM_STAY_DENIED -> R.string.amt8000_error_amr_stay_denied
            DEACTIVATE_ALARM_CENTRAL -> R.string.amt8000_error_deactivate_central
            CENTRAL_NOT_CONNECTED -> R.string.amt8000_error_not_connected
            // This branch and the next share one resource, so the two errors show the same message
            // on screen, even though their toString texts differ.
            PARTITION_WITHOUT_STAY_ZONES -> R.string.amt8000_error_without_zones
            CENTRAL_WITHOUT_ZONES -> R.string.amt8000_error_without_zones
            BYPASS_DENIED -> R.string.amt8000_error_bypass_denied
            CORRUPTED_FIRMWARE -> R.string.amt8000_error_corrupted_firmware
            INVALID_COMMAND -> R.string.alarm_response_invalid_command
            UNKNOWN_ERROR -> R.string.unknown_error
            EVENT_WITH_NO_PICTURE -> R.string.amt8000_error_event_without_picture
            INVALID_PICTURE_INDEX -> R.string.amt8000_error_invalid_picture
            INVALID_FRAGMENT_INDEX -> R.string.amt8000_error_invalid_fragment
            RECORDING_PICTURE -> R.string.amt8000_error_recording_picture
        }

    companion object {
        /**
         * Filled only in the init block below, which runs once during class initialization, before
         * from() can read it.
         */
        private val map = HashMap<Int, AMT8000ErrorResponse>()

        init {
            for (response in values()) {
                map[response.hexValue] = response
            }
        }

        /**
         * For example, from(0x19) gives WRONG_PASSWORD, from(0x20) gives PARTITION_WITHOUT_ZONES,
         * and from(0x1C), which no constant uses, gives UNKNOWN_ERROR.
         */
        fun from(hexValue: Int): AMT8000ErrorResponse {
            return map[hexValue] ?: UNKNOWN_ERROR
        }
    }
}
