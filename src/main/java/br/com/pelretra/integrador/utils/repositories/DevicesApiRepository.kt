/*
 * Declares the device calls for a place as RxJava streams. They cover listing all devices, create,
 * read, update and delete for video devices and alarm centrals, camera ordering, and linking or
 * unlinking devices. Reads and writes return Observables of the model, while deletes and unlink
 * return Completables that only signal success or failure.
 */
package br.com.pelretra.integrador.utils.repositories

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.model.CamerasOrderingRequest
import br.com.pelretra.integrador.model.DeviceLink
import br.com.pelretra.integrador.utils.apis.responses.Devices
import br.com.pelretra.integrador.utils.pokos.LinkDeviceRequest

import io.reactivex.Completable
import io.reactivex.Observable

/**
 * Every method is scoped by a place id. It is an Int everywhere except createAlarmCentral and
 * updateAlarmCentral, which take it as a String, and every return type is nullable.
 */
interface DevicesApiRepository {
    /**
     * Returns a single Devices value for the place, not a list like fetchVideoDevices and
     * fetchAlarmCentrals do.
     */
    fun fetchAllDevices(placeId: Int): Observable<Devices>?

    fun fetchVideoDevices(placeId: Int): Observable<List<VideoDevice>>?

    fun fetchDeviceForCamera(placeId: Int, cameraId: Int): Observable<VideoDevice>?

    fun fetchVideoDevice(placeId: Int, videoDeviceId: Int): Observable<VideoDevice>?

    fun createVideoDevice(videoDevice: VideoDevice, placeId: Int): Observable<VideoDevice>?

    fun updateVideoDevice(placeId: Int, videoDevice: VideoDevice): Observable<VideoDevice>?

    fun deleteVideoDevice(placeId: Int, videoDevice: VideoDevice): Completable?

    fun updateCamerasOrdering(
        placeId: Int,
        videoDeviceId: Int,
        cameras: CamerasOrderingRequest
    ): Observable<VideoDevice>?

    fun fetchAlarmCentral(placeId: Int, alarmCentralId: Int): Observable<AlarmCentral>?

    fun createAlarmCentral(
        placeId: String,
        alarmCentral: AlarmCentral,
    ): Observable<AlarmCentral>?

    fun updateAlarmCentral(
        placeId: String,
        alarmCentral: AlarmCentral,
    ): Observable<AlarmCentral>?

    fun deleteAlarmCentral(placeId: Int, alarmCentral: AlarmCentral): Completable?

    fun fetchAlarmCentrals(placeId: Int): Observable<List<AlarmCentral>>?

    fun linkDevices(placeId: Int, linkDeviceRequests: List<LinkDeviceRequest>): Observable<List<LinkDeviceRequest>>?

    fun unlinkDevices(
        placeId: Int,
        linkDeviceRequests: List<LinkDeviceRequest>
    ): Completable?

    fun fetchAllDeviceLinks(placeId: Int): Observable<List<DeviceLink>>?

}
