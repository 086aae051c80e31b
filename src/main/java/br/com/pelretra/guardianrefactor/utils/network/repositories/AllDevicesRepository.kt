/*
 * Builds one device list from both device kinds. Alarm devices come first, then video devices.
 */
package br.com.pelretra.guardianrefactor.utils.network.repositories

import br.com.pelretra.guardianrefactor.utils.models.DeviceModel
import io.reactivex.rxjava3.core.Single

class AllDevicesRepository {
    fun getDevices(): Single<List<DeviceModel>> {

        val alarmDeviceRequest = AlarmDeviceRepository().getAlarmCentrals()

        val videoDevicesRequest = VideoDeviceRepository().getVideoDevices()

        // zip waits for both requests, and either failing fails the whole result.
        return Single.zip(alarmDeviceRequest, videoDevicesRequest) { alarmDevices, videoDevices ->
            ArrayList<DeviceModel>().apply {
                addAll(alarmDevices)
                addAll(videoDevices)
            }
        }
    }
}
