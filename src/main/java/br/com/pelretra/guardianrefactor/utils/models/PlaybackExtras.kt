/*
 * Carries the playback selection state (time, chosen channels, bookmark, view flags, timeline
 * interval and last grid size) through Android Parcels. The Parcel constructor must read the
 * fields in exactly the order writeToParcel writes them. Each nullable field is preceded by an int
 * flag: 0 means null and 1 means a value follows.
 */
package br.com.pelretra.guardianrefactor.utils.models

import android.os.Parcel
import android.os.Parcelable
import br.com.pelretra.guardianrefactor.utils.view.timeline.TimelineInterval
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

data class PlaybackExtras(
    var selectedPlaybackTime: Long,
    var selectedChannels: ArrayList<ChannelPair>?,
    var bookmarkId: Int,
    var isSingleView: Boolean,
    var isFromAdvancedSearch: Boolean,
    var timelineInterval: TimelineInterval?,
    var lastGridSize: Int
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        if (parcel.readInt() == 0) null else ArrayList<ChannelPair>().apply {
            // The repeat count must match the size written by writeToParcel, or every later field
            // is read from the wrong position.
            repeat(parcel.readInt()) {
                add(ChannelPair.CREATOR.createFromParcel(parcel))
            }
        },
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else TimelineInterval.CREATOR.createFromParcel(parcel),
        parcel.readInt()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(selectedPlaybackTime)
        if (selectedChannels != null) {
            dest.writeInt(1)
            dest.writeInt(selectedChannels!!.size)
            selectedChannels!!.forEach { channelPair ->
                channelPair.writeToParcel(dest, flags)
            }
        } else {
            dest.writeInt(0)
        }

        dest.writeInt(bookmarkId)
        // Booleans travel as ints 1 or 0, and the constructor treats any nonzero value as true.
        dest.writeInt(if (isSingleView) 1 else 0)
        dest.writeInt(if (isFromAdvancedSearch) 1 else 0)
        if (timelineInterval != null) {
            dest.writeInt(1)
            timelineInterval!!.writeToParcel(dest, flags)
        } else {
            dest.writeInt(0)
        }

        dest.writeInt(lastGridSize)
    }

    companion object CREATOR : Parcelable.Creator<PlaybackExtras> {
        override fun createFromParcel(parcel: Parcel): PlaybackExtras {
            return PlaybackExtras(parcel)
        }

        override fun newArray(size: Int): Array<PlaybackExtras?> {
            return arrayOfNulls(size)
        }
    }
}
