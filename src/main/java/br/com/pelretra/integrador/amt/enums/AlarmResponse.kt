/*
 * Maps each reply code a panel sends back to a result, with fixed Portuguese text from toString
 * and a localized string resource from messageResource. The from function turns a raw code into an
 * entry and returns null for codes not listed.
 */
package br.com.pelretra.integrador.amt.enums

import br.com.pelretra.integrador.R

enum class AlarmResponse(val hexValue: Int) {
    SUCCESS(0xFE) {
        override fun toString(): String {
            return "Comando recebido com sucesso"
        }
    },
    INVALID_PACKAGE(0xE0) {
        override fun toString(): String {
            return "Formato de pacote inválido"
        }
    },
    INCORRECT_PASSWORD(0xE1) {
        override fun toString(): String {
            return "Senha incorreta"
        }
    },
    INVALID_COMMAND(0xE2) {
        override fun toString(): String {
            // The accent here is a separate combining character after the letter, so this string
            // does not equal the same word typed with a precomposed letter.
            return "Comando inva\u0301lido"
        }
    },
    CENTRAL_DOESNT_HAVE_PARTITIONS(0xE3) {
        override fun toString(): String {
            // Uses the same combining-mark form as INVALID_COMMAND.
            return "Central na\u0303o particionada"
        }
    },
    OPEN_ZONES(0xE4) {
        override fun toString(): String {
            return "Setores abertos"
        }
    },
    COMMAND_DEPRECATED(0xE5) {
        override fun toString(): String {
            return "Comando descontinuado"
        }
    },
    INVALID_MODEL(0xFF) {
        override fun toString(): String {
            return "Verifique se modelo da Central está correto"
        }
    },
    /**
     * Shares code 0x00 with GENERIC_ADD_ERROR.
     */
    UNKOWN_ERROR(0x00) {
        override fun toString(): String {
            return "Erro desconhecido"
        }
    },

    BYPASS_DENIED(0xE6) {
        override fun toString(): String {
            return "Usuário sem permissão para bypass"
        }
    },

    DEACTIVATION_DENIED(0xE7) {
        override fun toString(): String {
            return "Usuário não tem permissão para desativar"
        }
    },

    GENERIC_ADD_ERROR(0x00) {
        override fun toString(): String {
            return "Erro ao adicionar a central. Verifique os dados de conexão"
        }
    }
    ;

    /**
     * The when has no else branch, so every new entry needs its own branch here or the code will
     * not compile.
     */
    val messageResource: Int get() {
        return when (this) {
            SUCCESS -> R.string.alarm_response_success
            INVALID_PACKAGE -> R.string.alarm_response_invalid_package
            INCORRECT_PASSWORD -> R.string.alarm_response_incorrect_password
            INVALID_COMMAND -> R.string.alarm_response_invalid_command
            CENTRAL_DOESNT_HAVE_PARTITIONS -> R.string.alarm_response_no_partitions
            OPEN_ZONES -> R.string.alarm_response_open_zones
            COMMAND_DEPRECATED -> R.string.alarm_response_command_deprecated
            INVALID_MODEL -> R.string.alarm_response_invalid_model
            UNKOWN_ERROR -> R.string.unknown_error
            BYPASS_DENIED -> R.string.alarm_response_bypass_denied
            DEACTIVATION_DENIED -> R.string.alarm_response_deactivation_denied
            GENERIC_ADD_ERROR -> R.string.alarm_response_generic_add_error
        }
    }

    companion object {
        /**
         * A code is found only if it is unique. associateBy keeps the last entry for a repeated
         * key, so from(0x00) returns GENERIC_ADD_ERROR and never UNKOWN_ERROR.
         */
        private val map = values().associateBy { it.hexValue }

        fun from(hexValue: Int) = map[hexValue]
    }

}
