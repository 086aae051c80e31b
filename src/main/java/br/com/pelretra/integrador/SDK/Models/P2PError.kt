/*
 * Maps integer peer-to-peer connection result codes to named errors, each with a fixed Portuguese
 * toString text and a string resource id for localized messages; from turns a raw code into an
 * error.
 */
package br.com.pelretra.integrador.SDK.Models

import br.com.pelretra.integrador.R

enum class P2PError(val value: Int) {

    TRYING_TO_CONNECT(0) { override fun toString() = "Tentando conectar com o dispositivo" },
    TUNNEL_PORT_NOT_FOUND(-1) { override fun toString() = "Rota de conexão não encontrada" },
    CONNECTION_FAILED(-2) { override fun toString() = "Conexão falhou" },
    CONNECTION_INTERRUPTED(-3) { override fun toString() = "Conexão interrompida" },
    DEVICE_NOT_ONLINE(-4) { override fun toString() = "Dispositivo não está online" },
    WRONG_PASSWORD(-5) { override fun toString() = "Senha do P2P incorreta" },
    UNKNOWN_ERROR(-6) { override fun toString() = "Erro desconhecido" };

    /**
     * Resource id that P2PException uses to build its message.
     */
    val messageResource: Int get() = when (this) {

        TRYING_TO_CONNECT -> R.string.peer_connection_trying
        TUNNEL_PORT_NOT_FOUND -> R.string.peer_connection_route_not_found
        CONNECTION_FAILED -> R.string.peer_connection_failed
        CONNECTION_INTERRUPTED -> R.string.peer_connection_interrupted
        DEVICE_NOT_ONLINE -> R.string.peer_connection_not_online
        WRONG_PASSWORD -> R.string.peer_connection_wrong_password
        UNKNOWN_ERROR -> R.string.unknown_error

    }

    companion object {

        /**
         * Lookup built once from each constant's code, e.g. -5 to WRONG_PASSWORD.
         */
        private val map: Map<Int, P2PError> = values().associateBy(P2PError::value)

        /**
         * Codes outside 0 to -6, such as 7, fall back to UNKNOWN_ERROR instead of null.
         */
        fun from(code: Int) = map[code] ?: UNKNOWN_ERROR

    }

}
