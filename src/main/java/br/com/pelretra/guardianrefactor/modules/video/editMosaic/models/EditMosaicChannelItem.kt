/*
 * Parcelable description of one channel in the mosaic editor: its device, channel id, index,
 * display name and a visibility flag that can change in place.
 */
package br.com.pelretra.guardianrefactor.modules.video.editMosaic.models

import android.os.Parcel
import android.os.Parcelable

data class EditMosaicChannelItem(
    val deviceId: String,
    val channelId: Int,
    val channelIndex: Int,
    val channelName: String,
    var isVisible: Boolean
) : Parcelable {

    /**
     * Fields are written in a fixed order that createFromParcel reads back in the same order.
     * Reordering either side corrupts the values that are read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeInt(channelId)
        parcel.writeInt(channelIndex)
        parcel.writeString(channelName)
        // The boolean is stored as an int, 1 or 0, and read back as nonzero meaning visible.
        parcel.writeInt(if (isVisible) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EditMosaicChannelItem> {
            override fun createFromParcel(parcel: Parcel): EditMosaicChannelItem {
                return EditMosaicChannelItem(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<EditMosaicChannelItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
