/*
 * Describes one PGM's state and makes it Parcelable by writing four ints in a fixed order that
 * CREATOR reads back.
 */
package br.com.pelretra.guardianrefactor.amt.sdk.models

import android.os.Parcel
import android.os.Parcelable

/**
 * Class that represents one PGM of the AMT
 */
data class AlarmPgm(
    var index: Int,
    var activated: Boolean = false,
    var hasLowBattery: Boolean = false,
    var hasCommunicationError: Boolean = false
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Booleans are stored as 1/0 ints, and this field order must match the argument order in
        // createFromParcel.
        parcel.writeInt(index)
        parcel.writeInt(if(activated) 1 else 0)
        parcel.writeInt(if(hasLowBattery) 1 else 0 )
        parcel.writeInt(if(hasCommunicationError) 1 else 0 )
    }

    companion object CREATOR : Parcelable.Creator<AlarmPgm> {
        override fun createFromParcel(parcel: Parcel): AlarmPgm {
            // Reads the ints in write order, and any nonzero value becomes true.
            return AlarmPgm(
                parcel.readInt(),
                parcel.readInt() != 0,
                parcel.readInt() != 0,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<AlarmPgm?> = arrayOfNulls(size)
    }
}
