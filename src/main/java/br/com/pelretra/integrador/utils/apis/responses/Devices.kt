/*
 * Gson model for a response holding two lists, read from the JSON keys alarm_centrals and
 * video_devices; either list stays null when its key is absent.
 */
package br.com.pelretra.integrador.utils.apis.responses

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Devices
{
    @SerializedName("alarm_centrals")
    @Expose
    var alarmCentrals: List<AlarmCentral>? = null

    @SerializedName("video_devices")
    @Expose
    var videoDevices: List<VideoDevice>? = null
}
