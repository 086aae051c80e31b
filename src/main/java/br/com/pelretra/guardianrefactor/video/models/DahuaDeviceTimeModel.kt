/*
 * Immutable holder for a device's NTP flag, time zone value and date and time parts.
 */
package br.com.pelretra.guardianrefactor.video.models

data class DahuaDeviceTimeModel(val isNtpEnable: Boolean, val timeZone: Int, val day: Long,
                                val month: Long,
                                val year: Long,
                                val hour: Long,
                                val minute: Long)
