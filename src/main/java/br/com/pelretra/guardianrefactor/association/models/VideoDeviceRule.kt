/*
 * Carries a rule's id and camera id, mapped from the JSON keys id and camera, and sends them
 * through an Android Parcel as two ints whose write order and read order must match.
 */
package br.com.pelretra.guardianrefactor.association.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VideoDeviceRule(
            @Json(name = "id")
            override val id: Int,
            @Json(name = "camera") val cameraId: Int
        ): DeviceRule(id), Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(cameraId)
    }

    class Creator : Parcelable.Creator<VideoDeviceRule> {
        override fun createFromParcel(parcel: Parcel): VideoDeviceRule {
            // Kotlin evaluates arguments left to right, so the first int read becomes id, in the
            // order writeToParcel wrote it.
            return VideoDeviceRule(parcel.readInt(), parcel.readInt())
        }

        override fun newArray(size: Int): Array<VideoDeviceRule?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VideoDeviceRule> = Creator()
    }
}
