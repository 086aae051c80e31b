/*
 * Models one alarm sector in two forms. The JSON form holds only id, index, position, name and
 * friendly_name; the @Transient fields are left out of it. The Parcel form is written and read by
 * hand and carries every field. writeToParcel and Creator.createFromParcel must use the same field
 * order and the same presence flags, or a round trip will mix up the values. deepCopy gives a new
 * Sector whose status is a separate copy.
 */
package br.com.pelretra.guardianrefactor.amt.models

import android.os.Parcel
import android.os.Parcelable
import br.com.pelretra.guardianrefactor.utils.extensions.nullIfBlank
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Sector(
    @Json(name = "id") var id: Int? = null,
    @Json(name = "index") var index: Int = -1,
    @Json(name = "position") val position: Int = -1,
    @Json(name = "name") var name: String = "",
    @Json(name = "friendly_name") var friendlyName: String? = null,
    @Transient var isUserSector: Boolean = false,
    @Transient var status: SectorStatus? = null,
    @Transient var stayEnabled: Boolean = false,
    @Transient var bypassOnActivation: Boolean = false,
) : Parcelable, Copyable<Sector> {
    /**
     * Returns friendlyName unless it is null or nullIfBlank maps it to null; in those cases it
     * returns name.
     */
    val defaultName: String
        get() = friendlyName?.nullIfBlank() ?: name

    /**
     * status is the only reference field other than the strings. It is replaced with
     * status?.copy(), so changing the copy's status does not touch this instance's status object.
     */
    override fun deepCopy(): Sector {
        return Sector(
            id = id,
            index = index,
            position = position,
            name = name,
            friendlyName = friendlyName,
            isUserSector = isUserSector,
            status = status?.copy(),
            stayEnabled = stayEnabled,
            bypassOnActivation = bypassOnActivation,
        )
    }

    class Creator : Parcelable.Creator<Sector> {
        override fun createFromParcel(parcel: Parcel): Sector {
            // A leading 0 means the id was null, and no second int follows. Any other value means
            // the id itself comes next. This pairs with the two writes of id in writeToParcel.
            val sectorId = if (parcel.readInt() == 0) null else parcel.readInt()
            val sectorIndex = parcel.readInt()
            val sectorPosition = parcel.readInt()
            // The non-null assertion holds only because writeToParcel always writes the non-null
            // name in this slot.
            val sectorName = parcel.readString()!!
            val sectorFriendlyName = parcel.readString()
            val sectorIsUserSector = parcel.readInt() != 0
            // A leading flag of 0 means no status. Otherwise the status is read with the parcelize
            // creator, which has to accept what SectorStatus.writeToParcel produced.
            val sectorStatus =
                if (parcel.readInt() == 0) null else kotlinx.parcelize.parcelableCreator<SectorStatus>().createFromParcel(parcel)
            val sectorStayEnabled = parcel.readInt() != 0
            val sectorBypassOnActivation = parcel.readInt() != 0
            return Sector(
                id = sectorId,
                index = sectorIndex,
                position = sectorPosition,
                name = sectorName,
                friendlyName = sectorFriendlyName,
                isUserSector = sectorIsUserSector,
                status = sectorStatus,
                stayEnabled = sectorStayEnabled,
                bypassOnActivation = sectorBypassOnActivation,
            )
        }

        override fun newArray(size: Int): Array<Sector?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Sector> = Creator()
    }

    /**
     * Returns 0, which declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each write here lines up one-to-one with a read in Creator.createFromParcel. Nullable id and
     * status first get a 0/1 flag, and booleans are stored as 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(if (id == null) 0 else 1)
        id?.let { out.writeInt(it) }
        out.writeInt(index)
        out.writeInt(position)
        out.writeString(name)
        out.writeString(friendlyName)
        out.writeInt(if (isUserSector) 1 else 0)
        out.writeInt(if (status == null) 0 else 1)
        status?.writeToParcel(out, flags)
        out.writeInt(if (stayEnabled) 1 else 0)
        out.writeInt(if (bypassOnActivation) 1 else 0)
    }
}
