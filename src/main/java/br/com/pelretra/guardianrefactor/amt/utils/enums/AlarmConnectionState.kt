/*
 * Lists the possible states of a connection, starting from NOT_INITIALIZED.
 */
package br.com.pelretra.guardianrefactor.amt.utils.enums

enum class AlarmConnectionState {
    NOT_INITIALIZED,
    CONNECTING,
    CONNECTED,
    RECONNECTING,
    WAITING_RECONNECTION,
    DISCONNECTED
}
