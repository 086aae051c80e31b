/*
 * Models a group with an id, a name and an optional hex color string. Moshi's generated adapter
 * reads it from JSON, and it can be passed in a Parcel. Its display color is derived from the hex
 * string each time it is read.
 */
package br.com.pelretra.guardianrefactor.group

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Group(@Json(name = ID) var id: Int = -1,
                 @Json(name = NAME) val name: String,
                 @Json(name = TAG_COLOR) val colorHex: String? = null) : Parcelable {
    /**
     * Looks up the matching enum constant on every access. A null or unmatched hex string falls
     * back to GREEN.
     */
    val groupColor: GroupColor
        get() = colorHex?.let { GroupColor.fromHexColor(it) } ?: GroupColor.GREEN


    companion object CREATOR : Parcelable.Creator<Group> {
        private const val ID = "id"
        private const val NAME = "name"
        private const val TAG_COLOR = "tag_color"

        override fun createFromParcel(parcel: Parcel): Group {
            return Group(parcel)
        }

        override fun newArray(size: Int): Array<Group?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads the fields in the same order writeToParcel writes them. A null name throws at the !!
     * check.
     */
    private constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString())

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(colorHex)
    }
}
