/*
 * Connection status values; no transition rules or order between them are enforced here.
 */
package br.com.pelretra.integrador.amt.enums

enum class AlarmConnectionState {
    CONNECTED, CONNECTING, DISCONNECTED
}
