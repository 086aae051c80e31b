/*
 * Enumerates device types with a display string each, and is Parcelable by writing the constant's
 * name and reading it back through valueOf.
 */
package br.com.pelretra.guardianrefactor.utils.enums

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.StringRes
import br.com.pelretra.guardianrefactor.R

enum class DeviceType : Parcelable {
    ALARM_DEVICE, ELETRICFIER_DEVICE, VIDEO_DEVICE;

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }

    companion object {
        @StringRes
        fun getStringRes(deviceType: DeviceType) = when (deviceType) {
            ALARM_DEVICE -> R.string.alarm
            ELETRICFIER_DEVICE -> R.string.eletricfier
            VIDEO_DEVICE -> R.string.video
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<DeviceType> {
            override fun createFromParcel(parcel: Parcel): DeviceType {
                // Throws if the string read is null or names no constant.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<DeviceType?> {
                return arrayOfNulls(size)
            }
        }
    }
}
