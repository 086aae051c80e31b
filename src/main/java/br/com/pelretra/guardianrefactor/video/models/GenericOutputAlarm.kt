/*
 * Alarm output model whose index, name, timer and type map to JSON. state and alarmOutputType are
 * Transient, so Moshi leaves them out, yet they are still carried through the Parcel.
 * writeToParcel and createFromParcel must use the same field order and the same presence flags.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.os.Parcel
import android.os.Parcelable
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import com.squareup.moshi.Json

data class GenericOutputAlarm (
    @Json(name = "index")
    var index: Int,

    @Json(name = "name")
    var name: String? = null,

    @Json(name = "timer")
    var timer: Int? = null,

    @Json(name = "type")
    var type: Int? = null,

    @Transient
    var state: Int = 0,

    @Transient
    var alarmOutputType: AlarmOutputType? = null
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeInt(index)
            writeString(name)

            // Each nullable value is preceded by a flag: 1 followed by the value, or just 0. A
            // null timer therefore takes one int and a set timer takes two, and the reader checks
            // the flag before reading.
            timer?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            type?.let {
                writeInt(1)
                writeInt(it)
            } ?: writeInt(0)

            writeInt(state)

            // The enum travels by its name. valueOf on read throws if the name matches no
            // AlarmOutputType constant.
            alarmOutputType?.let {
                writeInt(1)
                writeString(it.name)
            } ?: writeInt(0)
        }
    }

    class Creator : Parcelable.Creator<GenericOutputAlarm> {
        override fun createFromParcel(parcel: Parcel): GenericOutputAlarm {
            // Kotlin evaluates these arguments left to right, so the flag-then-value reads happen
            // in the order writeToParcel used.
            return GenericOutputAlarm(
                parcel.readInt(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readInt(),
                if (parcel.readInt() == 0) null else AlarmOutputType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<GenericOutputAlarm?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Static CREATOR field that Android needs to rebuild GenericOutputAlarm from a Parcel.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<GenericOutputAlarm> = Creator()
    }
}
