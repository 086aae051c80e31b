/*
 * Holds the cloud and IP receiver flags, which Moshi maps from snake_case JSON keys and Android
 * can pass through a Parcel.
 */
package br.com.pelretra.guardianrefactor.amt.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AlarmConnections(
    @Json(name = "is_cloud_enabled")
    var isCloudEnabled: Boolean,
    @Json(name = "is_ip_receiver_server_enabled")
    var isIpReceiverEnabled: Boolean
): Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each Boolean is written as an int (1 or 0) in this order. createFromParcel reads them
        // back in the same order and treats any nonzero value as true.
        dest.writeInt(if (isCloudEnabled) 1 else 0)
        dest.writeInt(if (isIpReceiverEnabled) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it the static CREATOR field that Android looks up.
     */
    companion object CREATOR: Parcelable.Creator<AlarmConnections> {
        override fun createFromParcel(parcel: Parcel): AlarmConnections {
            return AlarmConnections(parcel.readInt() != 0, parcel.readInt() != 0)
        }

        override fun newArray(size: Int): Array<AlarmConnections?> {
            return arrayOfNulls(size)
        }
    }
}
