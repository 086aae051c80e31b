/*
 * Four plain alarm state constants, with UNKNOWN besides deactivated, activated and partial.
 */
package br.com.pelretra.integrador.utils.enums

enum class AlarmState {
    DEACTIVATED,
    ACTIVATED,
    PARTIAL,
    UNKNOWN
}
