/*
 * Immutable record of one alarm operation on the device identified by macAddress, with its sector
 * lists.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models

import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.models.Sector

/**
 * Every sector list may be null, and partition defaults to null.
 */
data class IgnoreBypassInfo(
    val macAddress: String,
    val openSectors: List<Sector>?,
    val bypassedSectors: List<Sector>?,
    val flaggedToBypass: List<Sector>?,
    val operation: AlarmDevice.AlarmOperation,
    val partition: Int? = null
)
