/*
 * Holds optional event search criteria (device, channel, type, filter and time range) and
 * implements Parcelable so they can be passed in an Android Parcel.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.os.Parcel
import android.os.Parcelable

import br.com.pelretra.guardianrefactor.video.utils.enums.EventFilter
import br.com.pelretra.guardianrefactor.video.utils.enums.EventTypeIvs

import java.util.Calendar

data class EventParams(
    var deviceId: String? = null,
    var channelIndex: Int? = null,
    var type: EventTypeIvs? = null,
    var filter: EventFilter? = null,
    var startTime: Calendar? = null,
    var endTime: Calendar? = null,
) : Parcelable {
    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        // Each nullable field except the strings and Calendars is written as a 1 or 0 presence
        // flag, followed by the value only when it is present. Enums are written by name.
        channelIndex?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
        type?.let { parcel.writeInt(1); parcel.writeString(it.name) } ?: parcel.writeInt(0)
        filter?.let { parcel.writeInt(1); parcel.writeString(it.name) } ?: parcel.writeInt(0)
        // Calendars go through Java serialization, which accepts null without a flag.
        parcel.writeSerializable(startTime)
        parcel.writeSerializable(endTime)
    }

    companion object CREATOR : Parcelable.Creator<EventParams> {
        /**
         * Reads must follow the exact order of writeToParcel. For example, a null channelIndex
         * writes only a 0, so the next read is the type flag. valueOf throws if a stored enum name
         * no longer exists.
         */
        override fun createFromParcel(parcel: Parcel): EventParams = EventParams(
            parcel.readString(),
            if(parcel.readInt() == 0) null else parcel.readInt(),
            if (parcel.readInt() == 0) null else EventTypeIvs.valueOf(parcel.readString()!!),
            if (parcel.readInt() == 0) null else EventFilter.valueOf(parcel.readString()!!),
            parcel.readSerializable() as Calendar?,
            parcel.readSerializable() as Calendar?
        )

        override fun newArray(size: Int): Array<EventParams?> = arrayOfNulls(size)
    }
}
