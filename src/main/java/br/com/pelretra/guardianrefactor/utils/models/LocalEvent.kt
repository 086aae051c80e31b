/*
 * LocalEvent holds one alarm event record that Moshi reads from and writes to JSON, and that
 * Android can pass between components as a Parcelable. Getters derive a reference time, a
 * recording time, a partition label and model checks from the stored fields, falling back to an
 * AlarmManager lookup when the embedded central has no model. deepCopy copies the nested objects,
 * and writeToParcel and Creator.createFromParcel must walk the fields in the same order.
 */
package br.com.pelretra.guardianrefactor.utils.models

import android.os.Parcel
import android.os.Parcelable
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmEvent
import br.com.pelretra.guardianrefactor.amt.models.Copyable
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.amt.models.SimplifiedAlarmCentral
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * Every field has a default except dvrTime, so every constructor call, including Moshi's generated
 * adapter, must supply dvrTime, even as null.
 */
@JsonClass(generateAdapter = true)
data class LocalEvent(
    @Json(name = "id") var id: Int = -1,
    @Json(name = "event") var event: AlarmEvent? = null,
    @Json(name = "timestamp") var timestamp: Date? = null,
    @Json(name = "event_real_time") var eventRealTime: Date? = null,
    @Json(name = "dvr_time") var dvrTime: Date?,
    @Json(name = "alarm_central") var alarmCentral: SimplifiedAlarmCentral? = null,
    @Json(name = "url_thumb") var urlThumb: String? = null,
    @Json(name = "zone") var sector: Sector? = null,
    @Json(name = "video_device_id") var videoDeviceId: Int? = null,
    @Json(name = "camera") var channel: EventChannel? = null,
    @Json(name = "alarm_partition") var alarmPartition: Int? = null,
    @Json(name = "notification") var notification: Notification? = null,
    @Json(name = "alarm_user") var alarmUser: String? = null,
    @Json(name = "zone_code") var sectorCode: Int? = null,
    @Json(name = "event_index") var eventIndex: Int? = null,
    @Json(name = "num_pictures") var numPictures: Int? = null,
    @Json(name = "created") var createdDate: Date? = null
) : Parcelable, Copyable<LocalEvent> {

    val referenceTime: Date?
        get() {
            // The first non-null value wins in this order, so an event with no real time but a
            // timestamp reports the timestamp, and all three null gives null.
            return eventRealTime ?: timestamp ?: createdDate
        }

    val recordTime: Date?
        get() {
            // DVR time takes priority over referenceTime, so footage lookups prefer the recorder's
            // clock when it is known.
            return dvrTime ?: referenceTime
        }

    /**
     * True only when a video device is set and the event has a non-null eventIdString that a
     * rebuilt AlarmEvent flags as an association; a null name is passed as an empty string, and a
     * null event or id yields false.
     */
    val isLinkedEvent: Boolean
        get() = videoDeviceId != null && event?.run { eventIdString?.let { AlarmEvent(id, name ?: "", it).isAssociationEvent() } } == true

    val partitionCharacter: String?
        get() {
            // Partition 0 gives no label on every model, even before the model check runs.
            if (alarmPartition == 0) {
                return null
            } else if (isAmt8000Model) {
                // AMT 8000 centrals show the partition as its decimal number, so 3 becomes "3".
                return alarmPartition?.toString()
            } else if (alarmPartition != null) {
                // Other models map the number to a letter by adding 64, so 1 becomes 'A' (65) and
                // 2 becomes 'B'.
                return alarmPartition!!.plus(64).toChar().toString()
            }
            return null
        }

    val isAmt8000Model: Boolean
        get() {
            // The model on the embedded central is tried first; if it is absent, the device is
            // looked up by the central's id, and false results when neither gives a model.
            return this.alarmCentral?.model?.isAmt8000Model()
                    ?: alarmCentral?.let { AlarmManager.getAlarmDeviceById(it.id) }?.getModel?.isAmt8000Model() ?: false
        }

    val isEletricfier: Boolean
        get() {
            // Uses the same two-step model resolution as isAmt8000Model, answering false when no
            // model is found.
            return this.alarmCentral?.model?.isEletricfier()
                    ?: alarmCentral?.let { AlarmManager.getAlarmDeviceById(it.id) }?.getModel?.isEletricfier() ?: false
        }

    /**
     * Nested objects are copied, but the Date fields pass the same instances, so mutating a Date
     * on the copy also changes the source.
     */
    override fun deepCopy(): LocalEvent {
        return LocalEvent(
            id = id,
            event = event?.copy(),
            timestamp = timestamp,
            eventRealTime = eventRealTime,
            dvrTime = dvrTime,
            alarmCentral = alarmCentral?.copy(),
            urlThumb = urlThumb,
            sector = sector?.deepCopy(),
            videoDeviceId = videoDeviceId,
            channel = channel?.copy(),
            alarmPartition = alarmPartition,
            notification = notification?.copy(),
            alarmUser = alarmUser,
            sectorCode = sectorCode,
            eventIndex = eventIndex,
            numPictures = numPictures,
            createdDate = createdDate
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable object or Int is preceded by a flag, 0 for null and 1 for present, and
     * createFromParcel reads the flags back in exactly this order; adding or moving a field here
     * without mirroring it there misaligns every later read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        if (this.event == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.event!!.writeToParcel(dest, flags)
        }
        // Dates go through writeSerializable, which accepts null, so they need no presence flag.
        dest.writeSerializable(this.timestamp)
        dest.writeSerializable(this.eventRealTime)
        dest.writeSerializable(this.dvrTime)
        if (this.alarmCentral == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.alarmCentral!!.writeToParcel(dest, flags)
        }
        // writeString stores null strings directly, so urlThumb and alarmUser also skip the flag.
        dest.writeString(this.urlThumb)
        if (this.sector == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.sector!!.writeToParcel(dest, flags)
        }
        if (this.videoDeviceId == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.videoDeviceId!!)
        }
        if (this.channel == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.channel!!.writeToParcel(dest, flags)
        }
        if (this.alarmPartition == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.alarmPartition!!)
        }
        if (this.notification == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            this.notification!!.writeToParcel(dest, flags)
        }
        dest.writeString(this.alarmUser)
        if (this.sectorCode == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.sectorCode!!)
        }
        if (this.eventIndex == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.eventIndex!!)
        }
        if (this.numPictures == null) {
            dest.writeInt(0)
        } else {
            dest.writeInt(1)
            dest.writeInt(this.numPictures!!)
        }
        dest.writeSerializable(this.createdDate)
    }

    class Creator : Parcelable.Creator<LocalEvent> {
        override fun createFromParcel(source: Parcel): LocalEvent {
            // Named arguments are evaluated in the order written, which matches the write order; a
            // flag of 0 skips the nested read and yields null.
            return LocalEvent(
                id = source.readInt(),
                event = (if (source.readInt() == 0) null else AlarmEvent.CREATOR.createFromParcel(source)),
                timestamp = source.readSerializable() as Date?,
                eventRealTime = source.readSerializable() as Date?,
                dvrTime = source.readSerializable() as Date?,
                alarmCentral = (if (source.readInt() == 0) null else (SimplifiedAlarmCentral::class.java.getField("CREATOR").get(null) as Parcelable.Creator<*>).createFromParcel(source) as SimplifiedAlarmCentral),
                urlThumb = source.readString(),
                sector = (if (source.readInt() == 0) null else Sector.CREATOR.createFromParcel(source)),
                videoDeviceId = (if (source.readInt() == 0) null else source.readInt()),
                channel = (if (source.readInt() == 0) null else EventChannel.CREATOR.createFromParcel(source)),
                alarmPartition = (if (source.readInt() == 0) null else source.readInt()),
                notification = (if (source.readInt() == 0) null else Notification.CREATOR.createFromParcel(source)),
                alarmUser = source.readString(),
                sectorCode = (if (source.readInt() == 0) null else source.readInt()),
                eventIndex = (if (source.readInt() == 0) null else source.readInt()),
                numPictures = (if (source.readInt() == 0) null else source.readInt()),
                createdDate = source.readSerializable() as Date?
            )
        }

        /**
         * Returns an array filled with nulls, as Parcelable.Creator expects for typed array reads.
         */
        override fun newArray(size: Int): Array<LocalEvent?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LocalEvent> = LocalEvent.Creator()
    }
}
