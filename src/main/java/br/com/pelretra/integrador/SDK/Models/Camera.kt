/*
 * Parcelable model of one channel on a video device, with Gson annotations naming its JSON fields.
 * Two cameras are equal when their channel and device serial match, and hashCode mixes the same
 * two values. thumbnailId builds a per-channel key for stored thumbnails from the serial, or from
 * the device address when there is no serial.
 */
package br.com.pelretra.integrador.SDK.Models

import android.annotation.SuppressLint
import android.os.Parcelable
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.model.ChannelState
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class Camera(
    @Expose
    @SerializedName("name")
    var name: String,

    @Expose
    @SerializedName("channel")
    var channel: Long,

    var device: VideoDevice,

    @Expose
    @SerializedName("id")
    var id: Int? = null,

    @Expose
    @SerializedName("url_thumbnail")
    var urlThumbnail: String? = null,

    @Expose
    @SerializedName("order")
    var order: Int? = null,

    var channelState: ChannelState? = ChannelState.UNKNOWN,

    @Transient
    var streamQuality: DahuaStreamPlayer.VideoQuality? = DahuaStreamPlayer.VideoQuality.LOW
    ) : Parcelable {

    override fun toString(): String {
        return "$name - channel $channel - id $id - device { $device }"
    }

    /**
     * Name, id, thumbnail and order are ignored, so two cameras on the same channel whose devices
     * both have a null serial count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Camera) return channel == other.channel && device.serial == other.device.serial
        else return false
    }

    override fun hashCode(): Int {
        return 31 * channel.hashCode() + (device.serial?.hashCode() ?: 0)
    }

    // Thumbnail Id tem como objetivo criar chaves únicas para armazenar os thumbnails de cada canal
    val thumbnailId: String get() {
        // The first argument is ignored. An empty ucSerial makes the key fall back to the IP
        // without dots plus the service port.
        val validate: (String, String) -> String =
            { _, anUcSerial -> if (anUcSerial.isNullOrEmpty()) "${device.ip?.replace(".", "")}${device.servicePort}" else anUcSerial}
        // Character codes of the serial, concatenated
        val ucSerial = device.serial?.map { it.toInt() }?.joinToString("") ?: ""
        // Serial AB on channel 3 gives 6566 followed by 3, so 65663.
        return "${validate(device.serial ?: "", ucSerial)}$channel"
    }
}
