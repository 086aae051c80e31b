/*
 * Maps numeric connection result codes to enum constants. Each constant carries a Portuguese text
 * through toString and an Android string resource id through messageResource. Lookup goes through
 * from, which returns null for any code not listed, such as 6 or 7.
 */
package br.com.pelretra.integrador.SDK.Models

import br.com.pelretra.integrador.R

enum class ConnectionError(val value: Int) {
    NO_ERROR(0) { override fun toString() = "Nenhum erro" },
    WRONG_PASSWORD(1) { override fun toString() = "Senha incorreta" },
    WRONG_USER(2) { override fun toString() = "Usuário incorreto" },
    CONNECTION_OVERTIME(3) { override fun toString() = "Excedido tempo máximo de conexão" },
    ALREADY_LOGGED(4) { override fun toString() = "Usuário já conectado" },
    ACCOUNT_BLOCKED(5) { override fun toString() = "Conta bloqueada" },
    CONNECTION_FAILURE(9) { override fun toString() = "Falha de conexão" },
    EXCEED_MAX_USERS(10) { override fun toString() = "Limite máximo de usuário conectados" },
    INVALID_SOFTWARE_VERSION(20) { override fun toString() = "Dispositivo não suportado" };

    companion object {
        /**
         * Built once from values(). Each code appears on only one constant, so no entry is
         * overwritten by another.
         */
        private val map = values().associateBy(ConnectionError::value)
        fun from(index: Int) = map[index]
    }

    /**
     * The when covers every constant, so adding a constant without a matching branch stops the
     * build.
     */
    val messageResource: Int get() = when (this) {
        NO_ERROR -> R.string.dvr_connection_no_error
        WRONG_PASSWORD -> R.string.dvr_connection_wrong_password
        WRONG_USER -> R.string.dvr_connection_wrong_user
        CONNECTION_OVERTIME -> R.string.dvr_connection_overtime
        ALREADY_LOGGED -> R.string.dvr_connection_already_logged
        ACCOUNT_BLOCKED -> R.string.dvr_connection_blocked
        CONNECTION_FAILURE -> R.string.connection_failed
        EXCEED_MAX_USERS -> R.string.dvr_connection_exceed_users
        INVALID_SOFTWARE_VERSION -> R.string.device_not_supported
    }
}
