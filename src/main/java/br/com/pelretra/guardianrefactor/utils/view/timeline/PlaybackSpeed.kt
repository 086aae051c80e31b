/*
 * Lists the timeline playback speeds, each pairing a slot in the speed order (position), a
 * drawable, and a multiplier exposed through value. Parceling writes only the constant's name, and
 * Creator reads it back with valueOf, so names must match between writer and reader. Companion
 * lookups map a position or a name back to a constant.
 */
package br.com.pelretra.guardianrefactor.utils.view.timeline

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import br.com.pelretra.guardianrefactor.R

enum class PlaybackSpeed(val position: Int, @DrawableRes val imgRes: Int): Parcelable {
    X0125(0, R.drawable.ic_forward_0125x),
    X025(1, R.drawable.ic_forward_025x),
    X05(2, R.drawable.ic_forward_05x),
    X1(3, R.drawable.ic_advance),
    X2(4, R.drawable.ic_forward_2x),
    X4(5, R.drawable.ic_forward_4x),
    X8(6, R.drawable.ic_forward_8x),
    X16(7, R.drawable.ic_forward_16x);

    val value: Float
        get() = when (this) {
            X0125 -> 0.125f
            X025 -> 0.25f
            X05 -> 0.5f
            X1 -> 1f
            X2 -> 2f
            X4 -> 4f
            X8 -> 8f
            X16 -> 16f
        }

    override fun describeContents(): Int = 0
    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.writeString(name)

    class Creator : Parcelable.Creator<PlaybackSpeed> {
        // A null string fails at !! and an unknown name makes valueOf throw
        // IllegalArgumentException.
        override fun createFromParcel(parcel: Parcel): PlaybackSpeed = PlaybackSpeed.valueOf(parcel.readString()!!)
        override fun newArray(size: Int): Array<PlaybackSpeed?> = arrayOfNulls(size)
    }

    companion object {

        private val map: Map<Int, PlaybackSpeed> = values().associateBy { it.position }

        fun from(position: Int): PlaybackSpeed {
            // Unknown positions fall back to normal speed, e.g. from(9) returns X1 because
            // positions run only from 0 to 7.
            return map[position] ?: X1
        }

        fun fromName(name: String): PlaybackSpeed? {
            // The name map is rebuilt on each call, and an unknown name yields null rather than a
            // default.
            return values().associateBy { it.name }[name]
        }

        fun getAll(): List<PlaybackSpeed> = values().asList().sortedBy { it.position }

        @JvmField
        val CREATOR: Parcelable.Creator<PlaybackSpeed> = Creator()
    }
}
