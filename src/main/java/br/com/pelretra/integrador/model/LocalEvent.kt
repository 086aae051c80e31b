/*
 * Carries one alarm event as Gson reads it from JSON, with every field nullable. Note that sector
 * comes from the key zone and sectorCode from zone_code. It nests an EventCamera, an alarm central
 * summary, a sector and a notification, and it is Parcelable so the whole object can move between
 * Android components. A computed getter turns the numeric alarm partition into a letter.
 */
package br.com.pelretra.integrador.model

import android.annotation.SuppressLint
import android.os.Parcelable

import br.com.pelretra.integrador.amt.models.sector.Sector

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.Date

import kotlinx.android.parcel.Parcelize

/**
 * The Parcelize plugin generates the CREATOR, so the lint check that asks for a hand-written one
 * is silenced.
 */
@SuppressLint("ParcelCreator")
@Parcelize
class LocalEvent (
    @Expose
    @SerializedName("id")
    var id: Int?,

    @Expose
    @SerializedName("timestamp")
    var timestamp: Date?,

    @Expose
    @SerializedName("dvr_time")
    var dvrTime: Date?,

    @Expose
    @SerializedName("event_real_time")
    var eventRealTime: Date?,

    @Expose
    @SerializedName("event")
    var event: AlarmEvent?,

    @Expose
    @SerializedName("alarm_central_id")
    var alarmCentralId: Int?,

    @Expose
    @SerializedName("alarm_central")
    var alarmCentral: SimplifiedAlarmCentral?,

    @Expose
    @SerializedName("video_device_id")
    var videoDeviceId: Int?,

    @Expose
    @SerializedName("place_id")
    var placeId: Int?,

    @Expose
    @SerializedName("url_video")
    var urlVideo: String?,

    @Expose
    @SerializedName("url_thumb")
    var urlThumb: String?,

    @Expose
    @SerializedName("camera")
    var camera: EventCamera?,

    @Expose
    @SerializedName("zone")
    var sector: Sector?,

    @Expose
    @SerializedName("alarm_partition")
    var alarmPartition: Int?,

    @Expose
    @SerializedName("created")
    var creationDate: Date?,

    @Expose
    @SerializedName("event_index")
    var eventIndex: Int?,

    @Expose
    @SerializedName("num_pictures")
    var numPictures: Int?,

    @Expose
    @SerializedName("notification")
    var notification: Notification?,

    @Expose
    @SerializedName("alarm_user")
    var alarmUser: String?,

    @Expose
    @SerializedName("zone_code")
    var sectorCode: Int?
): Parcelable {

    // Partition 1 maps to "A", 2 to "B", and so on; partition 0 has no letter
    var partitionCharacter: String? = null
        get() {
            // Zero is caught first, because the arithmetic below would turn 0 into 0 - 1 + 65 =
            // 64, which is '@' rather than no letter.
            return if (alarmPartition != null && (alarmPartition == 0)) {
                null
            } else {
                // The safe calls make a null partition give null; for example, 3 becomes 3 - 1 +
                // 65 = 67, which is 'C'.
                alarmPartition
                    ?.minus(1)
                    ?.plus(65)
                    ?.toChar()
                    ?.toString()
            }
        }

    // Lists every constructor property by hand, so a field added to the class must also be added
    // here to show up in logs.
    override fun toString(): String {
        return "LocalEvent(id=$id, timestamp=$timestamp, dvrTime=$dvrTime, eventRealTime=$eventRealTime, " +
                "event=$event, alarmCentralId=$alarmCentralId, alarmCentral=$alarmCentral, " +
                "videoDeviceId=$videoDeviceId, placeId=$placeId, urlVideo=$urlVideo, urlThumb=$urlThumb, " +
                "camera=$camera, sector=$sector, alarmPartition=$alarmPartition, creationDate=$creationDate, " +
                "eventIndex=$eventIndex, numPictures=$numPictures, notification=$notification, " +
                "alarmUser=$alarmUser, sectorCode=$sectorCode)"
    }
}
