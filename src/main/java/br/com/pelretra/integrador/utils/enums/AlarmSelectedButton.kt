/*
 * Names three alarm choices (activated, deactivated, partial), with no data or behaviour.
 */
package br.com.pelretra.integrador.utils.enums

enum class AlarmSelectedButton {
    ACTIVATED,
    DEACTIVATED,
    PARTIAL
}
