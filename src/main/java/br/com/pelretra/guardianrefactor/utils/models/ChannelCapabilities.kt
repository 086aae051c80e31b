package br.com.pelretra.guardianrefactor.utils.models

import android.os.Parcel
import android.os.Parcelable
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality

/**
 * What the app remembers about one channel of a video device: its live and playback quality and
 * whether it is shown in the mosaic.
 */
data class ChannelCapabilities(
    var channelIndex: Int,
    var videoQuality: VideoQuality,
    var playbackVideoQuality: VideoQuality?,
    var isVisible: Boolean
) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        VideoQuality.valueOf(parcel.readString()!!),
        parcel.readString()?.let { VideoQuality.valueOf(it) },
        parcel.readInt() == 1
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(channelIndex)
        parcel.writeString(videoQuality.name)
        parcel.writeString(playbackVideoQuality?.name)
        parcel.writeInt(if (isVisible) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ChannelCapabilities> {
        override fun createFromParcel(parcel: Parcel): ChannelCapabilities = ChannelCapabilities(parcel)

        override fun newArray(size: Int): Array<ChannelCapabilities?> = arrayOfNulls(size)
    }
}
