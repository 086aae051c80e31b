/*
 * Holds three connection flags that Moshi maps to snake_case JSON keys and that Android can pass
 * between components as a Parcelable.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Connections(
        @Json(name = "is_ddns_enabled")
        var isDdnsEnabled: Boolean = false,
        @Json(name = "is_cloud_enabled")
        var isCloudEnabled: Boolean = false,
        @Json(name = "is_ip_enabled")
        var isIpEnabled: Boolean = false
): Parcelable {
        override fun describeContents(): Int {
                return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Each boolean is written as the int 1 or 0, in the order ddns, cloud, ip, and
                // createFromParcel must read them back in that same order.
                parcel.writeInt(if (isDdnsEnabled) 1 else 0)
                parcel.writeInt(if (isCloudEnabled) 1 else 0)
                parcel.writeInt(if (isIpEnabled) 1 else 0)
        }

        class Creator : Parcelable.Creator<Connections> {
                /**
                 * Any non-zero int reads back as true, and the three positional arguments follow
                 * the write order.
                 */
                override fun createFromParcel(parcel: Parcel) = Connections(
                        parcel.readInt() != 0,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                )

                override fun newArray(size: Int): Array<Connections?> {
                        return arrayOfNulls(size)
                }
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Connections> = Creator()
        }
}
