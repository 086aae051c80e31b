/*
 * Lists peer-to-peer connection states by integer value, from 0 for an attempt in progress down to
 * -6, each with an English text and a string resource id. `from` looks up a raw value in a map
 * built once from all constants. Any unlisted value, such as 1 or -7, becomes UNKNOWN_ERROR.
 * P2PException reads both properties.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums.errors

import br.com.pelretra.guardianrefactor.R

enum class P2PError(val value: Int) {
    TRYING_TO_CONNECT(0),
    TUNNEL_PORT_NOT_FOUND(-1),
    CONNECTION_FAILED(-2),
    CONNECTION_INTERRUPTED(-3),
    DEVICE_NOT_ONLINE(-4),
    WRONG_PASSWORD(-5),
    UNKNOWN_ERROR(-6);

    companion object {
        private val map = values().associateBy(P2PError::value)
        fun from(code: Int) = map[code] ?: UNKNOWN_ERROR
    }

    /**
     * This `when` names every constant and has no else. Adding a constant without a branch here or
     * in `messageResource` fails to compile.
     */
    val message
        get() = when (this) {
            TRYING_TO_CONNECT -> "Trying to connect with device"
            TUNNEL_PORT_NOT_FOUND -> "Tunnel port not found"
            CONNECTION_FAILED -> "Connection failed"
            WRONG_PASSWORD -> "Wrong password. Can't connect with device"
            CONNECTION_INTERRUPTED -> "Connection interrupted"
            DEVICE_NOT_ONLINE -> "Device is not online"
            UNKNOWN_ERROR -> "Unknown error"
        }

    val messageResource
        get() = when(this) {
            TRYING_TO_CONNECT -> R.string.peer_connection_trying
            TUNNEL_PORT_NOT_FOUND -> R.string.peer_connection_route_not_found
            CONNECTION_FAILED -> R.string.peer_connection_failed
            // WRONG_PASSWORD shows the generic cannot-connect resource, not a password-specific
            // one.
            WRONG_PASSWORD -> R.string.cant_connect_with_device
            CONNECTION_INTERRUPTED -> R.string.peer_connection_interrupted
            DEVICE_NOT_ONLINE -> R.string.peer_connection_not_online
            UNKNOWN_ERROR -> R.string.unknown_error
        }
}
