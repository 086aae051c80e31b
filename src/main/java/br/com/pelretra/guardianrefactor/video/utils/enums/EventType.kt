/*
 * Defines event categories keyed by recording type codes, each with a color and an icon resource.
 * The type is parcelable: it writes the constant's name and reads it back through valueOf, so
 * renaming a constant breaks any parcel written before the rename.
 */
package br.com.pelretra.guardianrefactor.video.utils.enums

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes

import br.com.pelretra.guardianrefactor.R

enum class EventType(val type: Int) : Parcelable {
    GENERAL(0),
    ALARM(1),
    MOTION(2),
    /**
     * The type codes have gaps, so 3 and 4 have no constant.
     */
    IVS(5);

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EventType> = object : Parcelable.Creator<EventType> {
            override fun createFromParcel(parcel: Parcel): EventType {
                // Throws if the parcel holds null or a name with no matching constant, so it
                // expects exactly the string written by writeToParcel.
                return valueOf(parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<EventType?> {
                return arrayOfNulls(size)
            }
        }

        private val map = values().associateBy(EventType::type)
        /**
         * Returns null rather than a default for an unmapped code such as 3.
         */
        fun fromRecordType(value: Int) = map[value]

    }

    @ColorRes
    fun getColorRes(): Int {
        return when (this) {
            ALARM -> R.color.alarm_event
            MOTION -> R.color.motion_event
            IVS -> R.color.ivs_event
            else -> R.color.general_event
        }
    }

    @DrawableRes
    fun getIconRes(): Int {
        return when (this) {
            ALARM -> R.drawable.ic_alarm_event
            MOTION -> R.drawable.ic_run_event
            IVS -> R.drawable.ic_ivs_event
            else -> R.drawable.ic_videocam_event
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
    }
}
