/*
 * Holds one association that pairs a video-device rule with an alarm-central rule, plus an id and
 * an optional display name, and supports Parcel transfer and a deep copy. The parcel holds the id,
 * then the name, then the fields of each nested rule written inline, so createFromParcel has to
 * read them back in exactly that order.
 */
package br.com.pelretra.guardianrefactor.association.models

import android.os.Parcel
import android.os.Parcelable

import br.com.pelretra.guardianrefactor.amt.models.Copyable

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AssociationRule(
    @Json(name = "id")
    var id: Int = -1,
    @Json(name = "friendly_name")
    var friendlyName:  String?,
    @Json(name = "video_device")
    var videoDevice: VideoDeviceRule,
    @Json(name = "alarm_central")
    var alarmDevice: AlarmDeviceRule
): Parcelable, Copyable<AssociationRule> {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(friendlyName)
        videoDevice.writeToParcel(out, flags)
        alarmDevice.writeToParcel(out, flags)
    }

    /**
     * Gives the new rule its own copies of both nested rules instead of sharing the same instances
     * with the original.
     */
    override fun deepCopy() = AssociationRule(
        id = id,
        friendlyName = friendlyName,
        videoDevice = videoDevice.copy(),
        alarmDevice = alarmDevice.copy()
    )

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AssociationRule> {

        /**
         * The nested CREATORs read from the same parcel and continue from where the name ended.
         */
        override fun createFromParcel(parcel: Parcel): AssociationRule {
            return parcel.let {
                AssociationRule(
                    id = it.readInt(),
                    friendlyName = it.readString(),
                    videoDevice = VideoDeviceRule.CREATOR.createFromParcel(parcel),
                    alarmDevice = AlarmDeviceRule.CREATOR.createFromParcel(parcel)
                )
            }
        }

        override fun newArray(size: Int): Array<AssociationRule?> {
            return arrayOfNulls(size)
        }
    }

}
