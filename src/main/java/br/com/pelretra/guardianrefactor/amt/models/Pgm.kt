/*
 * Holds one panel PGM output. The id, name, index and friendly name go through Moshi JSON, while
 * the five @Transient flags hold live state and take their defaults when read from JSON. The
 * object also travels in Parcels, where writeToParcel and CREATOR must keep the same field order.
 */
package br.com.pelretra.guardianrefactor.amt.models

import android.os.Parcel
import android.os.Parcelable
import br.com.pelretra.guardianrefactor.utils.extensions.nullIfBlank
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * One PGM output of a panel as the cloud stores it, with its live state kept out of JSON.
 */
@JsonClass(generateAdapter = true)
data class Pgm(
    @Json(name = "id") var id: Int? = null,
    @Json(name = "name") var name: String = "",
    @Json(name = "index") var index: Int?,
    @Json(name = "friendly_name") var friendlyName: String? = null,
    @Transient var isUserPgm: Boolean = false,
    @Transient var activated: Boolean = false,
    @Transient var hasLowBattery: Boolean = false,
    @Transient var hasCommunicationError: Boolean = false,
    @Transient var processingCommand: Boolean = false,
) : Parcelable, Copyable<Pgm> {
    val isActivated get() = activated

    val isProcessingCommand get() = processingCommand

    /**
     * Uses friendlyName unless it is null or nullIfBlank drops it, in which case name is used.
     */
    val defaultName: String
        get() = friendlyName?.nullIfBlank() ?: name

    /**
     * copy() gives a separate object, and since every property is an immutable value, the copy
     * shares nothing that could change.
     */
    override fun deepCopy(): Pgm = copy()

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // writeValue keeps null for the nullable Ints, and readValue gives it back.
        out.writeValue(id)
        out.writeString(name)
        out.writeValue(index)
        out.writeString(friendlyName)
        // Each flag is written as 1 or 0 and read back as != 0.
        out.writeInt(if (isUserPgm) 1 else 0)
        out.writeInt(if (activated) 1 else 0)
        out.writeInt(if (hasLowBattery) 1 else 0)
        out.writeInt(if (hasCommunicationError) 1 else 0)
        out.writeInt(if (processingCommand) 1 else 0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Pgm> = object : Parcelable.Creator<Pgm> {
            override fun createFromParcel(parcel: Parcel) = Pgm(
                id = parcel.readValue(Int::class.java.classLoader) as Int?,
                name = parcel.readString().orEmpty(),
                index = parcel.readValue(Int::class.java.classLoader) as Int?,
                friendlyName = parcel.readString(),
                isUserPgm = parcel.readInt() != 0,
                activated = parcel.readInt() != 0,
                hasLowBattery = parcel.readInt() != 0,
                hasCommunicationError = parcel.readInt() != 0,
                processingCommand = parcel.readInt() != 0,
            )

            override fun newArray(size: Int): Array<Pgm?> = arrayOfNulls(size)
        }
    }
}
