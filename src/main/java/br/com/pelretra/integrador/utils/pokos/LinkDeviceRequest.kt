/*
 * Holds a camera id and a zone id, which Gson writes under the keys camera and zone.
 */
package br.com.pelretra.integrador.utils.pokos

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class LinkDeviceRequest(
    @Expose
    @SerializedName("camera")
    var cameraId: Int? = null,
    @Expose
    @SerializedName("zone")
    var zoneId: Int? = null
) {
    override fun toString(): String {
        // An id that is null shows up as the text null.
        return "Câmera: $cameraId | Setor: $zoneId"
    }
}
