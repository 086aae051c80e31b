/*
 * Click callbacks for found devices, one method per kind: alarm central or video device.
 */
package br.com.pelretra.integrador.utils.listeneres

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

interface FoundDevicesListener {

    fun onAlarmCentralClicked(alarmCentral: AlarmCentral)
    fun onVideoDeviceClicked(videoDevice: VideoDevice)

}
