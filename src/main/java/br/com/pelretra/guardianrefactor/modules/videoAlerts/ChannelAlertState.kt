/*
 * Three-valued alert state; inverting swaps ON and OFF and leaves UNKNOWN unchanged.
 */
package br.com.pelretra.guardianrefactor.modules.videoAlerts

enum class ChannelAlertState {
    OFF,
    ON,
    UNKNOWN;

    fun isOn() = this == ON
    fun invertState() = when (this) {
        OFF -> ON
        ON -> OFF
        UNKNOWN -> UNKNOWN
    }
}
