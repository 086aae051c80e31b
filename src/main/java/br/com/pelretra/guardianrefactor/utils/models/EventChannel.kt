package br.com.pelretra.guardianrefactor.utils.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

/**
 * The camera of an event (LocalEvent's "camera"): the channel's id on its video device.
 */
data class EventChannel(
    @Json(name = "id") var id: Int
) : Parcelable {

    constructor(parcel: Parcel) : this(parcel.readInt())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EventChannel> {
        override fun createFromParcel(parcel: Parcel): EventChannel = EventChannel(parcel)

        override fun newArray(size: Int): Array<EventChannel?> = arrayOfNulls(size)
    }
}
