/*
 * Classifies home items as one of three device types or a bookmark, and is Parcelable by writing
 * the constant's name and restoring it with valueOf.
 */
package br.com.pelretra.guardianrefactor.utils.enums

import android.os.Parcel
import android.os.Parcelable

enum class HomeItemType : Parcelable {
    ALARM_DEVICE, ELETRICFIER_DEVICE, BOOKMARK, VIDEO_DEVICE;

    /**
     * All constants but BOOKMARK are devices; a newly added constant falls to else and counts as
     * not a device.
     */
    fun isDeviceType() = when (this) {
        ALARM_DEVICE, VIDEO_DEVICE, ELETRICFIER_DEVICE -> true
        else -> false
    }

    fun isBookmark() = when (this) {
        BOOKMARK -> true
        else -> false
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<HomeItemType> {
            override fun createFromParcel(parcel: Parcel): HomeItemType {
                // Throws on a null or unknown name.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<HomeItemType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
