/*
 * Callback contract that found-device rows use to report which alarm or video device was tapped.
 */
package br.com.pelretra.guardianrefactor.modules.foundDevices.helpers

import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel

interface FoundDevicesListener {
    fun onAlarmDeviceClicked(device: AlarmDeviceModel)
    fun onVideoDeviceClicked(device: VideoDeviceModel)
}
