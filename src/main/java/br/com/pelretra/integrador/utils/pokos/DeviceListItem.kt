/*
 * One row of a device list: type tags the entry, which may carry an alarm central or a video
 * device, both null by default.
 */
package br.com.pelretra.integrador.utils.pokos

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.enums.DeviceItemType

data class DeviceListItem(var type: DeviceItemType, var alarmCentral: AlarmCentral? = null, var videoDevice: VideoDevice? = null)
