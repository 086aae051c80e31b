/*
 * Holds nullable per-sector flags parcelled via @Parcelize, plus a companion list of pairs shared
 * across every instance, which the methods read and edit.
 */
package br.com.pelretra.integrador.amt.models.sector

import android.annotation.SuppressLint
import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class SectorStatus(
    var isOpen: Boolean? = null,
    var isInAlarm: Boolean? = null,
    var isBypassed: Boolean? = null,
    var hasLowBattery: Boolean? = null,
    var hasCommunicationError: Boolean? = null,
    var isUserSector: Boolean? = null
) : Parcelable {
    companion object {
        // Shared by all instances, not written to the parcel
        var isManualBypassed: MutableList<Pair<Int?, Boolean>>? = mutableListOf()
    }

    fun getIsManualBypassed(): MutableList<Pair<Int?, Boolean>>? {
        return isManualBypassed
    }

    /**
     * Appends without checking for duplicates, so the same pair can appear more than once.
     */
    fun setIsManualBypassed(manualBypass: Pair<Int?, Boolean>) {
        isManualBypassed?.add(manualBypass)
    }

    /**
     * Removes only the first pair equal to the argument, matching both elements.
     */
    fun clearIsManualBypassed(manualBypass: Pair<Int?, Boolean>){
        isManualBypassed?.remove(manualBypass)
    }

    fun removeAllManualBypass(){
        isManualBypassed?.clear()
    }
}
