/*
 * Three plain alarm status constants: active, deactivated and partial, carrying no data.
 */
package br.com.pelretra.integrador.utils.enums

enum class AlarmStatus {
    ACTIVE,
    DEACTIVATED,
    PARTIAL
}
