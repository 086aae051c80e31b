/*
 * Notification payload that Moshi reads through NotificationJsonAdapter using the @Json key names,
 * and that Android can pass in a Parcel through writeToParcel and CREATOR; every property is
 * nullable and defaults to null.
 */
package br.com.pelretra.guardianrefactor.utils.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Notification(
        @Json(name = "title") var title: String? = null,
        @Json(name = "body") var body: String? = null,
        @Json(name = "code") var code: Int? = null,
        @Json(name = "mobile_name") var mobileName: String? = null,
        @Json(name = "mobile_model") var mobileModel: String? = null,
        @Json(name = "sound") var sound: String? = null,
        @Json(name = "android_channel_id") var androidChannelId: String? = null
) : Parcelable {
    /**
     * Fields are written in a fixed order that createFromParcel must read back in exactly the same
     * order, or values land in the wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeString(title)
            writeString(body)
            // Presence flag for the nullable code, followed by its value
            if (code == null) {
                writeInt(0)
            } else {
                writeInt(1)
                code?.let { writeInt(it) }
            }
            writeString(mobileName)
            writeString(mobileModel)
            writeString(sound)
            writeString(androidChannelId)
        }
    }

    override fun describeContents(): Int = 0

    class Creator : Parcelable.Creator<Notification> {
        override fun createFromParcel(parcel: Parcel): Notification =
                parcel.run {
                    // Arguments are positional and follow the write order; for code, a flag of 0
                    // yields null without reading further, while a flag of 1 is followed by the
                    // value, e.g. 1 then 42 gives code = 42.
                    Notification(
                            readString(),
                            readString(),
                            if (readInt() == 0) {
                                null
                            } else {
                                readInt()
                            },
                            readString(),
                            readString(),
                            readString(),
                            readString()
                    )
                }

        override fun newArray(size: Int): Array<Notification?> = arrayOfNulls(size)
    }

    companion object {
        /**
         * Exposed as a static field so that Android's Parcel machinery can find the creator under
         * the name CREATOR.
         */
        @JvmField val CREATOR: Parcelable.Creator<Notification> = Creator()
    }
}
