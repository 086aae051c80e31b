/*
 * Lists the timeline's zoom intervals, each keyed by an integer position, and derives their length
 * in minutes, milliseconds and microseconds. Parceling writes only the constant name, which
 * Creator reads back.
 */
package br.com.pelretra.guardianrefactor.utils.view.timeline

import android.os.Parcel
import android.os.Parcelable

enum class TimelineInterval(val position: Int) : Parcelable {
    ONE_MINUTE(0),
    FIVE_MINUTES(1),
    FIFTEEN_MINUTES(2),
    THIRTY_MINUTES(3),
    ONE_HOUR(4);

    val minutes
        get() = when (this) {
            ONE_MINUTE -> 1
            FIVE_MINUTES -> 5
            FIFTEEN_MINUTES -> 15
            THIRTY_MINUTES -> 30
            ONE_HOUR -> 60
        }

    /**
     * ONE_HOUR gives 60 * 60 * 1000 = 3,600,000 ms, computed as Int before widening to Long.
     */
    val milliseconds
        get() = (minutes * 60 * 1000).toLong()

    val microseconds
        get() = milliseconds * 1000

    companion object {
        private val map = TimelineInterval.values().associateBy(TimelineInterval::position)
        /**
         * An unknown position returns FIVE_MINUTES instead of failing, e.g. from(9).
         */
        fun from(position: Int) = map[position] ?: FIVE_MINUTES
        @JvmField
        val CREATOR: Parcelable.Creator<TimelineInterval> = Creator()
    }

    class Creator : Parcelable.Creator<TimelineInterval> {
        override fun createFromParcel(parcel: Parcel): TimelineInterval {
            // Reads the name stored by writeToParcel; valueOf throws on a name matching no
            // constant.
            return TimelineInterval.valueOf(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TimelineInterval?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(name)
    }
}
