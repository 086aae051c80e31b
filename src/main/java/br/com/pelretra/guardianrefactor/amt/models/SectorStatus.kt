/*
 * Holds five nullable sector state flags, each null unless set, in a Parcelable class built by
 * Parcelize.
 */
package br.com.pelretra.guardianrefactor.amt.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class SectorStatus(
    var isOpen: Boolean? = null,
    var isInAlarm: Boolean? = null,
    var isBypassed: Boolean? = null,
    var hasCommunicationError: Boolean? = null,
    var hasLowBattery: Boolean? = null
) : Parcelable
