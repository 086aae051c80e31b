/*
 * Holds two device lists that Gson maps from the "video_devices" and "alarm_centrals" keys; each
 * list stays null when its key is absent.
 */
package br.com.pelretra.guardianrefactor.utils.network.models

import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Devices {

    @SerializedName("video_devices")
    @Expose
    var videoDevices: MutableList<VideoDeviceModel>? = null

    @SerializedName("alarm_centrals")
    @Expose
    var alarmCentrals: MutableList<AlarmDeviceModel>? = null
}
