/*
 * Lists the two association kinds and makes them Parcelable by writing each constant's name.
 * CREATOR restores a value by that name, while from() looks one up by its declaration position.
 */
package br.com.pelretra.guardianrefactor.association.enums

import android.os.Parcel
import android.os.Parcelable

/**
 *@description: Enumerados de tipos de associação
 */

enum class AssociationType : Parcelable {
    VIDEO_LINK, FIRED_SECTOR;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssociationType> = object : Parcelable.Creator<AssociationType> {

            override fun createFromParcel(source: Parcel): AssociationType {
                // A null string fails at the !!, and a name that matches no constant makes valueOf
                // throw.
                return AssociationType.valueOf(source.readString()!!)
            }

            override fun newArray(size: Int): Array<AssociationType?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Keys are ordinals, so 0 gives VIDEO_LINK and 1 gives FIRED_SECTOR.
         */
        private val map = values().associateBy(AssociationType::ordinal)

        // Tipo correspondente ao ordinal informado, ou null se não existir
        fun from(value: Int) = map[value]
    }

}
