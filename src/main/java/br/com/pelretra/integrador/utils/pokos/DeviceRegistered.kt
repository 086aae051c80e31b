/*
 * Result of a device registration: an integer result code plus an optional alarm central, video
 * device and new-device info.
 */
package br.com.pelretra.integrador.utils.pokos

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

class DeviceRegistered(val resultCode: Int, val alarmCentral: AlarmCentral? = null, val videoDevice: VideoDevice? = null, val newDeviceInfo: NewDeviceInfo? = null)
