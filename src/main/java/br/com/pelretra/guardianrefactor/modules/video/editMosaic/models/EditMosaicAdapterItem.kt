/*
 * A row in the mosaic editor list, made of a row type and an optional channel, and parcelable so
 * that the list can be saved and restored. The companion's extensions group the types: both header
 * kinds count as headers, both content kinds as content, and EMPTY alone as empty.
 */
package br.com.pelretra.guardianrefactor.modules.video.editMosaic.models

import android.os.Parcel
import android.os.Parcelable

data class EditMosaicAdapterItem(
    var type: EditMosaicItemType,
    val channelInfo: EditMosaicChannelItem? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(type.name)
        // writeTypedObject writes 0 for null, or 1 followed by the channel's fields.
        // createFromParcel reads that int before delegating, so both sides must change together.
        parcel.writeTypedObject(channelInfo, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        fun EditMosaicAdapterItem.isHeader(): Boolean =
            when (type) {
                EditMosaicItemType.PAGE_HEADER -> true
                EditMosaicItemType.HIDDEN_CONTENT_HEADER -> true
                else -> false
            }

        fun EditMosaicAdapterItem.isContent(): Boolean =
            when (type) {
                EditMosaicItemType.CONTENT -> true
                EditMosaicItemType.HIDDEN_CONTENT -> true
                else -> false
            }

        fun EditMosaicAdapterItem.isEmpty(): Boolean =
            type == EditMosaicItemType.EMPTY

        @JvmField
        val CREATOR = object : Parcelable.Creator<EditMosaicAdapterItem> {
            override fun createFromParcel(parcel: Parcel): EditMosaicAdapterItem {
                return EditMosaicAdapterItem(
                    EditMosaicItemType.valueOf(parcel.readString()!!),
                    if (parcel.readInt() == 0) null else EditMosaicChannelItem.CREATOR.createFromParcel(parcel)
                )
            }

            override fun newArray(size: Int): Array<EditMosaicAdapterItem?> {
                return arrayOfNulls(size)
            }
        }
    }
}
