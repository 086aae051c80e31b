/*
 * Holds one device's group of alarm outputs, drawn either from a local output list or from a
 * multibox, along with its display flags, and packs it into and out of a Parcel. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. The nullable list
 * and multibox each carry a 0/1 presence flag first.
 */
package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils

import android.os.Parcel
import android.os.Parcelable
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import br.com.pelretra.guardianrefactor.video.models.MultiboxModel

data class AlarmOutputItem(
    var deviceId: String,
    var deviceName: String,
    var type: AlarmOutputType,
    var localAlarmOutputs: List<GenericOutputAlarm>? = null,
    var multibox: MultiboxModel? = null,
    var name: String,
    var hasPermission: Boolean = true,
    var hasError: Boolean = false,
    var isExpanded: Boolean = false
) : Parcelable {
    /**
     * Any shift in read order misaligns every later field. The non-null assertions throw if a
     * string slot holds null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        AlarmOutputType.valueOf(parcel.readString()!!),
        parcel.readInt().let {
            // A 0 flag restores null. Otherwise a count follows, then that many elements built by
            // GenericOutputAlarm's creator, so an empty list comes back empty rather than null.
            if (it == 0) null else ArrayList<GenericOutputAlarm>().apply {
                repeat(parcel.readInt()) {
                    add(GenericOutputAlarm.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt().let {
            // Reads the multibox with its own class loader only when the flag is nonzero.
            if (it == 0) null else parcel.readParcelable(MultiboxModel::class.java.classLoader)
        },
        parcel.readString()!!,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeString(deviceName)
        parcel.writeString(type.name)

        // The flag lets the reader tell a null list apart from an empty one, which is written as 1
        // followed by a size of 0.
        if (localAlarmOutputs == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(localAlarmOutputs!!.size)
            localAlarmOutputs!!.forEach { output ->
                output.writeToParcel(parcel, flags)
            }
        }

        if (multibox == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeParcelable(multibox, flags)
        }

        parcel.writeString(name)
        // Booleans are stored as 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(if (hasPermission) 1 else 0)
        parcel.writeInt(if (hasError) 1 else 0)
        parcel.writeInt(if (isExpanded) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The Parcelable framework looks up this CREATOR to rebuild instances and arrays.
     */
    companion object CREATOR : Parcelable.Creator<AlarmOutputItem> {
        override fun createFromParcel(parcel: Parcel): AlarmOutputItem {
            return AlarmOutputItem(parcel)
        }

        override fun newArray(size: Int): Array<AlarmOutputItem?> {
            return arrayOfNulls(size)
        }
    }
}
