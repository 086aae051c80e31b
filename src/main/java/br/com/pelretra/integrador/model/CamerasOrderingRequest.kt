/*
 * Wraps a list of CameraOrdering entries that Gson writes under the cameras key.
 */
package br.com.pelretra.integrador.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CamerasOrderingRequest (

    @Expose
    @SerializedName("cameras")
    var cameras: List<CameraOrdering>? = null
)
