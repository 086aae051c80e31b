/*
 * Enumerates bottom layout choices, each with a check that is true only for that one value.
 */
package br.com.pelretra.guardianrefactor.utils.enums

enum class BottomLayout {
    TIMELINE, PTZ, ALARM, PGM, GPS, ALERTS;

    fun isTimeline() = this == TIMELINE
    fun isPtz() = this == PTZ
    fun isAlarm() = this == ALARM
    fun isPgm() = this == PGM
    fun isGps() = this == GPS
    fun isAlerts() = this == ALERTS

}
