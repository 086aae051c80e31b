package br.com.pelretra.integrador.amt.enums

/**
 * Battery level reported in the panel status (parseBatteryLevel of the parse helpers).
 */
enum class AlarmBatteryLevel {
    VERY_LOW,
    LOW,
    MEDIUM,
    HIGH,
    CRITICAL
}
