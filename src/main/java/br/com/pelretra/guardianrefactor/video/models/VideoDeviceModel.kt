/*
 * Models a video recording device that Moshi reads from and writes to JSON and that Android passes
 * between components as a Parcelable. Constructor properties make up the Parcel contents. The
 * @Transient ones are left out of JSON. The body properties are serialized to JSON but skipped by
 * Parcel. Getters derive multibox, local alarm and vehicle flags and an identifier from the stored
 * fields. deepCopy builds a new instance with fresh connection and channel objects.
 */
package br.com.pelretra.guardianrefactor.video.models

import android.os.Parcelable

import br.com.pelretra.guardianrefactor.amt.models.Copyable
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.models.DeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoType

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
@JsonClass(generateAdapter = true)
data class VideoDeviceModel(
    @Json(name = "id")
    var id: Int = -1,
    @Json(name = "name")
    override var name: String = "",
    @Json(name = "username")
    var user: String = "",
    @Json(name = "password")
    var password: String = "",
    @Json(name = "ip")
    var ip: String? = null,
    @Json(name = "ddns")
    var ddns: String? = null,
    @Json(name = "service_port")
    var servicePort: Int = Defaults.SERVICE_PORT,
    @Json(name = "http_port")
    val httpPort: Int = Defaults.HTTP_PORT,
    @Json(name = "serial")
    var serial: String = "",
    @Json(name = "group")
    override var groupId: Int? = -1,
    @Json(name = "connections")
    var connections: Connections = Connections(),
    @Json(name = "firmware_version")
    var firmwareVersion: String? = "",
    @Json(name = "model")
    var model: String? = "",
    @Json(name = "build_date")
    var buildDate: String? = "",
    @Json(name = "local_channels_count")
    var localChannelsCount: Int? = 0,
    @Json(name = "remote_channels_count")
    var remoteChannelsCount: Int? = 0,
    @Json(name = "multiboxes")
    var multiboxes: MutableList<MultiboxModel>? = ArrayList(),
    @Json(name = "local_alarm")
    var localAlarm: LocalAlarmModel? = LocalAlarmModel(),
    @Json(name = "compatibility_mode")
    var compatibilityMode: Boolean = false,
    @Transient
    var isCloudSupported: Boolean = true,
    @Transient
    var mac: String? = null,
    @Transient
    var initStatus: InitializationStatus = InitializationStatus.UNKNOWN
) : DeviceModel(name, groupId, DeviceType.VIDEO_DEVICE), Parcelable, Copyable<VideoDeviceModel> {

    // Not a constructor property, so it is not parcelled. deepCopy shares the same instance.
    @IgnoredOnParcel
    var firmwareUpdateInfo: FirmwareUpdateInfo? = null

    @IgnoredOnParcel
    @Json(name = "type")
    var videoType: VideoType = VideoType.DVR

    // Excluded from the Parcel, so a parcelled copy arrives with an empty channel list.
    @IgnoredOnParcel
    @Json(name = "channels")
    var channels: MutableList<ChannelModel> = ArrayList()

    val hasMultibox: Boolean
        get() = multiboxes?.isNotEmpty() ?: false

    val hasLocalAlarm: Boolean
        get() {
            return localAlarm?.let {
                // Non-empty inputs alone make this true. Otherwise the result depends on outputs,
                // and a null alarm or null outputs gives false.
                if (!it.inputs.isNullOrEmpty()) {
                    return true
                }

                return it.outputs?.isNotEmpty() ?: false
            } ?: false
        }

    val deviceId: String
        get() {
            return when {
                serial.isEmpty() -> {
                    return "$ip:$servicePort"
                }
                else -> {
                    return serial
                }
            }

        }

    // These constants supply the constructor defaults for the two ports.
    object Defaults {
        const val SERVICE_PORT = 37777
        const val HTTP_PORT = 8080
    }

    val isVehicle: Boolean
        get() {
            return model?.let {
                // Case-sensitive substring match on the model name, and a null model is never a
                // vehicle.
                it.contains("MVD") || it.contains("DCM") || it.contains("CDR82XX-C")
            } ?: false
        }

    override fun deepCopy(): VideoDeviceModel {
        val connection = connections.copy()
        // Arguments are positional, so their order must follow the constructor. The multiboxes
        // list and localAlarm object are passed on as the same objects.
        val model = VideoDeviceModel(
            this.id, this.name, this.user, this.password, this.ip, this.ddns, this.servicePort, this.httpPort, this.serial, this.groupId,
            connection, this.firmwareVersion, this.model, this.buildDate, this.localChannelsCount, this.remoteChannelsCount, this.multiboxes
                ?: ArrayList(),
            this.localAlarm ?: LocalAlarmModel()
        )

        model.videoType = this.videoType
        // Each channel is copied, so the new list holds separate ChannelModel instances.
        model.channels = this.channels.map { channel ->
            channel.copy()
        }.toMutableList()
        // Properties left out of the constructor call above are assigned here one by one.
        model.isCloudSupported = this.isCloudSupported
        model.mac = this.mac
        model.compatibilityMode = this.compatibilityMode
        model.firmwareUpdateInfo = this.firmwareUpdateInfo
        return model
    }

}
