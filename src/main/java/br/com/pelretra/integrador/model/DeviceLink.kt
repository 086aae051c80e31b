/*
 * Links a camera id to a sector id, which Gson maps to the camera and zone keys.
 */
package br.com.pelretra.integrador.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DeviceLink (

    @Expose
    @SerializedName("camera")
    var cameraId: Int?,

    @Expose
    @SerializedName("zone")
    var sectorId: Int?
)
