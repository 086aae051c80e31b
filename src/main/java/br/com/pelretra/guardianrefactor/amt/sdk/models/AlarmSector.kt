/*
 * Immutable snapshot of one sector's index and its six status flags.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.models

data class AlarmSector(
    val index: Int,
    val isViolated: Boolean,
    val isOpen: Boolean,
    val isBypassed: Boolean,
    val stayEnabled: Boolean,
    val hasCommunicationError: Boolean,
    val hasLowBattery: Boolean
)
