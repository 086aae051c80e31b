/*
 * Stores the last connection method and an optional list of per-channel capabilities, and moves
 * them through Android Parcels. The enum is written by its name and restored with valueOf, so
 * reading fails if the stored name matches no constant. The list uses a 0/1 null flag followed by
 * a count prefix, the same layout that writeToParcel produces.
 */
package br.com.pelretra.guardianrefactor.utils.models

import android.os.Parcel
import android.os.Parcelable
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod

data class VideoCapabilities(
    var lastConnectionMethod: ConnectionMethod = ConnectionMethod.IP,
    var channelsCapabilities: ArrayList<ChannelCapabilities>? = null
) : Parcelable {
    constructor(parcel: Parcel) : this(
        ConnectionMethod.valueOf(parcel.readString()!!),
        if (parcel.readInt() == 0) null else mutableListOf<ChannelCapabilities>().run {
            repeat(parcel.readInt()) {
                add(ChannelCapabilities.CREATOR.createFromParcel(parcel))
            }

            // The cast holds because mutableListOf returns a java.util.ArrayList in Kotlin's JVM
            // standard library.
            this as ArrayList<ChannelCapabilities>
        }
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(lastConnectionMethod.name)
        if (channelsCapabilities != null) {
            parcel.writeInt(1)
            parcel.writeInt(channelsCapabilities!!.size)
            channelsCapabilities!!.forEach { channelCapabilities ->
                channelCapabilities.writeToParcel(parcel, flags)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    companion object CREATOR : Parcelable.Creator<VideoCapabilities> {
        override fun createFromParcel(parcel: Parcel): VideoCapabilities {
            return VideoCapabilities(parcel)
        }

        override fun newArray(size: Int): Array<VideoCapabilities?> {
            return arrayOfNulls(size)
        }
    }
}
