/*
 * Holds logout flags and device strings, read from snake_case JSON by a Moshi-generated adapter
 * and passed between Android components as a Parcelable. Writing and reading the parcel must use
 * the same field order.
 */
package br.com.pelretra.guardianrefactor.utils.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Missing JSON keys fall back to the defaults: false for the flags and null for the strings.
 */
@JsonClass(generateAdapter = true)
data class LogoutData(
        @Json(name="token_expired")
        var tokenExpired: Boolean = false,
        @Json(name="account_deleted")
        var accountDeleted: Boolean = false,
        @Json(name="another_login")
        var anotherLogin: Boolean = false,
        @Json(name="mobile_name")
        var mobileName: String? = null,
        @Json(name="mobile_model")
        var mobileModel: String? = null
) : Parcelable {

    /**
     * Booleans are stored as the ints 1 or 0 in constructor order, because createFromParcel reads
     * them by position.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(if (tokenExpired) 1 else 0)
        parcel.writeInt(if (accountDeleted) 1 else 0)
        parcel.writeInt(if (anotherLogin) 1 else 0)
        parcel.writeString(mobileName)
        parcel.writeString(mobileModel)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LogoutData> {
        /**
         * Reads back in writeToParcel's order; any nonzero int counts as true, and null strings
         * come back as null.
         */
        override fun createFromParcel(parcel: Parcel): LogoutData {
            return LogoutData(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<LogoutData?> {
            return arrayOfNulls(size)
        }
    }
}
