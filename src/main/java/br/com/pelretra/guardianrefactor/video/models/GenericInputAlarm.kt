/*
 * Alarm input model whose JSON names are set by Moshi annotations. Its hand-written Parcelable
 * writes index, name and the notification flag, and reads them back in the same order.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json

data class GenericInputAlarm (
    @Json(name = "index")
    var index: Int,

    @Json(name = "name")
    var name: String? = "",

    @Json(name = "notification_enabled")
    var notificationEnabled: Boolean = false
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(index)
            writeString(name)
            // The Boolean goes out as 1 or 0; createFromParcel treats any nonzero int as true.
            writeInt(if (notificationEnabled) 1 else 0)
        }
    }

    class Creator : Parcelable.Creator<GenericInputAlarm> {
        override fun createFromParcel(parcel: Parcel) = GenericInputAlarm(
            parcel.readInt(),
            parcel.readString(),
            parcel.readInt() != 0
        )

        override fun newArray(size: Int): Array<GenericInputAlarm?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup needs.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GenericInputAlarm> = Creator()
    }
}
