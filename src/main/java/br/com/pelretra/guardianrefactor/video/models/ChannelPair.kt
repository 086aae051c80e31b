/*
 * Carries a device id and a channel index between Android components as a Parcelable. The two
 * fields are written in order and read back in the same order through Creator.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.os.Parcel
import android.os.Parcelable

data class ChannelPair(
    val deviceId: String,
    val channelIndex: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeInt(channelIndex)
    }

    class Creator : Parcelable.Creator<ChannelPair> {
        /**
         * Reads must follow writeToParcel's order, and a null string in the parcel throws here
         * because of the non-null assertion.
         */
        override fun createFromParcel(parcel: Parcel) = ChannelPair(
            parcel.readString()!!,
            parcel.readInt()
        )

        override fun newArray(size: Int): Array<ChannelPair?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ChannelPair> = Creator()
    }
}
