/*
 * Models a recording device or camera as a Gson-serialized, Parcelable object whose constructor
 * properties map to JSON keys; "place" is written out but ignored when reading JSON. Credentials
 * and ports fall back to Defaults when not given. Identity rests on the serial alone: equals and
 * hashCode both use only it.
 */
package br.com.pelretra.integrador.SDK.Models

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
class VideoDevice(@SerializedName("device_type") @Expose var type: Type?,
                       @SerializedName("name") @Expose var name: String? = null,
                       @SerializedName("username") @Expose var user: String = Defaults.USER,
                       @SerializedName("password") @Expose var password: String = Defaults.PASSWORD,
                       @SerializedName("ip") @Expose var ip: String = "",
                       @SerializedName("service_port") @Expose var servicePort: Int = Defaults.SERVICE_PORT,
                       @SerializedName("serial") @Expose var serial: String? = null,
                       @SerializedName("place") @Expose(deserialize = false) var placeId: String? = null,
                       @SerializedName("id") @Expose var id: Int? = null,
                       @SerializedName("http_min_port") @Expose var httpMinPort: Int = Defaults.HTTP_MIN_PORT,
                       @SerializedName("http_max_port") @Expose var httpMaxPort: Int = Defaults.HTTP_MAX_PORT,
                       @SerializedName("http_port") @Expose var httpPort: Int = Defaults.HTTP_PORT,
                       @SerializedName("is_p2p") @Expose var isP2P: Boolean = false,
                       @SerializedName("device_model") @Expose var model: String? = null,
                       @SerializedName("firmware_version") @Expose var firmwareVersion: String? = null
) : Parcelable {

    /**
     * Declared in the body rather than the constructor, so Parcelize does not write it to the
     * Parcel, though Gson still serializes it.
     */
    @SerializedName("cameras") @Expose var cameras: ArrayList<Camera> = ArrayList()

    // Always reflects the current min/max HTTP ports, regardless of what was assigned
    var httpPorts: Pair<Int, Int> = Pair(this.httpMinPort, this.httpMaxPort)
        get() = Pair(this.httpMinPort, this.httpMaxPort)

    override fun toString(): String {
        return "Name: $name - Serial: $serial - Type: $type - isP2P: $isP2P - IP: $ip"
    }

    // Sum of the serial's characters, 0 when there is no serial
    override fun hashCode(): Int {
        // For example, serial "AB" hashes to 65 + 66 = 131. Equal devices share a serial, so their
        // hashes match.
        return serial?.sumBy { it.toInt() } ?: 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        (other as? VideoDevice)?.let {
            // A null serial never matches, so two serial-less devices are unequal unless they are
            // the same instance, even though both hash to 0.
            return (it.serial == this.serial && this.serial != null)
        }
        return false
    }

    fun updateVideoDevice(name: String, ipOrAddress: String, port: String, user: String, password: String) {
        this.name = name
        this.user = user
        this.password = password
        this.ip = ipOrAddress
        // A non-numeric port throws NumberFormatException here, after name, credentials and ip
        // have already been overwritten.
        this.servicePort = port.toInt()
    }

    /**
     * value is a numeric code separate from the ordinal; Gson reads and writes the "dvr"/"camera"
     * names instead.
     */
    enum class Type(val value: Int) {
        @SerializedName("dvr") DVR(0) {
            override fun toString(): String {
                return "DVR"
            }

        },
        @SerializedName("camera") CAMERA(1) {
            override fun toString(): String {
                return "CAMERA"
            }
        }
    }

    /**
     * Private setters keep these values read-only outside this object; constructor defaults read
     * them when a device is built.
     */
    object Defaults {
        var HTTP_MIN_PORT: Int = 1024
            private set
        var HTTP_MAX_PORT: Int = 2000
            private set
        var HTTP_PORT: Int = 80
            private set
        var SERVICE_PORT: Int = 37777
            private set
        var USER: String = "admin"
            private set
        var PASSWORD: String = "admin"
            private set
        var LOCAL_HOST_IP: String = "127.0.0.1"
            private set
    }
}
