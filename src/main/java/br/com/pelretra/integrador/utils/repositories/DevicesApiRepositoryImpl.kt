/*
 * Wraps the place-scoped device endpoints of PelretraClient in RxJava streams for video devices,
 * alarm centrals and device links. Every method builds a client from RetrofitHelper.getRetrofit().
 * If that yields null, the method returns null instead of a stream, so callers must handle a null
 * result as well as stream errors. Fetch results are reworked in map steps before they reach
 * subscribers: each camera gets a back-reference to its video device, and alarm central sectors
 * are reordered by numeric position.
 */
package br.com.pelretra.integrador.utils.repositories

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.model.CamerasOrderingRequest
import br.com.pelretra.integrador.model.DeviceLink
import br.com.pelretra.integrador.utils.apis.PelretraClient
import br.com.pelretra.integrador.utils.apis.responses.Devices
import br.com.pelretra.integrador.utils.helpers.RetrofitHelper
import br.com.pelretra.integrador.utils.pokos.LinkDeviceRequest

import io.reactivex.Completable
import io.reactivex.Observable

import timber.log.Timber

class DevicesApiRepositoryImpl : DevicesApiRepository {

    override fun fetchDeviceForCamera(placeId: Int, cameraId: Int): Observable<VideoDevice>? {
        // A new PelretraClient proxy is created on every call, and no client is kept between
        // methods.
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        return client?.fetchVideoDeviceByCameraId(placeId, cameraId)
    }

    /**
     * The lock covers only building the Observable. The map step runs later, on subscription,
     * outside the lock.
     */
    @Synchronized
    override fun fetchAllDevices(placeId: Int): Observable<Devices>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)

        // Either device list may be null in the response and is then skipped. The map changes the
        // same Devices object and passes it on.
        return client?.fetchDevices(placeId)
            ?.map { devices ->

                devices.videoDevices?.forEach { videoDevice ->
                    videoDevice.cameras.forEach { it?.device = videoDevice }
                }

                // sortedBy with toLongOrNull orders sectors numerically, and a position that is
                // not a number becomes a null key that sorts first. For example, positions "10",
                // "2" and "x" end up as "x", "2", "10". Equal keys keep their original order.
                devices.alarmCentrals?.forEach { alarmCentral ->
                    alarmCentral.sectors = alarmCentral.sectors.sortedBy { it.position.toLongOrNull() }
                }

                devices
            }
    }

    override fun fetchVideoDevices(placeId: Int): Observable<List<VideoDevice>>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        // Links each camera back to its VideoDevice, the same step that fetchAllDevices applies to
        // the combined response. Null camera entries are skipped.
        return client?.fetchVideoDevices(placeId)?.map { videoDevices ->
            videoDevices.forEach { videoDevice ->
                videoDevice.cameras.forEach { it?.device = videoDevice }
            }
            videoDevices
        }
    }

    override fun createVideoDevice(videoDevice: VideoDevice, placeId: Int): Observable<VideoDevice>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)

        Timber.tag("PlaceId").d(placeId.toString())
        // The place id is written into the request body as well as passed as the path argument,
        // both as strings.
        videoDevice.placeId = placeId.toString()
        return client?.createVideoDevice(placeId.toString(), videoDevice)
    }

    override fun updateVideoDevice(placeId: Int, videoDevice: VideoDevice): Observable<VideoDevice>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)

        // A device without an id goes to createVideoDevice instead, so this acts as an upsert. In
        // that path placeId is not copied into the body.
        return if (videoDevice.id != null) {
            client?.updateVideoDevice(placeId.toString(), videoDevice.id!!, videoDevice)
        } else {
            client?.createVideoDevice(placeId.toString(), videoDevice)
        }
    }

    override fun deleteVideoDevice(placeId: Int, videoDevice: VideoDevice): Completable? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        // Without an id, nothing is sent and null is returned, the same result as when no client
        // could be built.
        if (videoDevice.id != null) {
            return client
                ?.deleteVideoDevice(placeId, videoDevice.id!!)
        }
        return null
    }

    override fun fetchVideoDevice(placeId: Int, videoDeviceId: Int): Observable<VideoDevice>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        return client?.fetchVideoDevice(placeId, videoDeviceId)
    }

    override fun updateCamerasOrdering(placeId: Int, videoDeviceId: Int, cameras: CamerasOrderingRequest): Observable<VideoDevice>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        return client?.updateCamerasOrdering(placeId, videoDeviceId, cameras)
    }

    // Alarm central
    override fun fetchAlarmCentrals(placeId: Int): Observable<List<AlarmCentral>>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        // Applies the same numeric sector ordering as fetchAllDevices, with non-numeric positions
        // first.
        return client?.fetchAlarmCentrals(placeId)?.map { alarmCentrals ->
            alarmCentrals.forEach { alarmCentral ->
                alarmCentral.sectors = alarmCentral.sectors.sortedBy { it.position.toLongOrNull() }
            }
            alarmCentrals
        }
    }

    override fun createAlarmCentral(placeId: String, alarmCentral: AlarmCentral): Observable<AlarmCentral>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        return client?.createAlarmCentral(placeId, alarmCentral)
    }

    override fun updateAlarmCentral(placeId: String, alarmCentral: AlarmCentral): Observable<AlarmCentral>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        // The numeric id is passed as a string path value. A central without an id yields null and
        // no request.
        return alarmCentral.id?.toString()?.let { client?.updateAlarmCentral(placeId, it, alarmCentral) }
    }

    override fun deleteAlarmCentral(placeId: Int, alarmCentral: AlarmCentral): Completable? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        // A central without an id yields null and no delete request.
        return alarmCentral.id?.let { id ->
            client?.deleteAlarmCentral(placeId, id)
        }
    }

    override fun fetchAlarmCentral(placeId: Int, alarmCentralId: Int): Observable<AlarmCentral>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        // A single central gets the same sector ordering as the list fetches.
        return client?.fetchAlarmCentral(placeId, alarmCentralId)
            ?.map { central ->
                central.sectors = central.sectors.sortedBy { it.position.toLongOrNull() }
                central
            }
    }

    override fun linkDevices(
        placeId: Int,
        linkDeviceRequests: List<LinkDeviceRequest>
    ): Observable<List<LinkDeviceRequest>>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        return client?.createDeviceLink(placeId, linkDeviceRequests)
    }

    override fun unlinkDevices(
        placeId: Int,
        linkDeviceRequests: List<LinkDeviceRequest>
    ): Completable? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        return client?.deleteDeviceLink(placeId, linkDeviceRequests)
    }

    override fun fetchAllDeviceLinks(placeId: Int): Observable<List<DeviceLink>>? {
        val client = RetrofitHelper.getRetrofit()?.create(PelretraClient::class.java)
        return client?.fetchDeviceLinks(placeId)
    }
}
