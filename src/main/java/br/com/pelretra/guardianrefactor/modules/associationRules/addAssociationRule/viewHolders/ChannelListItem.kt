/*
 * Pairs a ChannelPair with a selection flag and makes the pair Parcelable, so a list item can be
 * written to a Parcel and rebuilt from it.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.viewHolders

import android.os.Parcel
import android.os.Parcelable
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

data class ChannelListItem(var channelPair: ChannelPair, var isSelected: Boolean = false) :
    Parcelable {
    /**
     * Reads in the same order writeToParcel writes: the ChannelPair first, then the flag as an
     * int, where 0 means false and any other value means true.
     */
    constructor(parcel: Parcel) : this(
        ChannelPair.CREATOR.createFromParcel(parcel),
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        channelPair.writeToParcel(parcel, flags)
        // Written after the ChannelPair, and the constructor reads it back in that same order.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChannelListItem> {
        override fun createFromParcel(parcel: Parcel): ChannelListItem {
            return ChannelListItem(parcel)
        }

        override fun newArray(size: Int): Array<ChannelListItem?> {
            return arrayOfNulls(size)
        }
    }
}
