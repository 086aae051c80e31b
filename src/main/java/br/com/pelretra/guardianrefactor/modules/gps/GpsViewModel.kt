/*
 * Subscribes each device listed in devices that VideoManager can resolve to GPS updates and turns
 * every update into a GpsData value or an error event. Fixes are set on the main thread through
 * scheduleDirect, while errors use postValue, so they can be sent from any thread. A device is
 * unsubscribed when its antenna reports off or when an update's id is no longer in devices. Every
 * subscription, including each unsubscribe request, goes into gpsDisposables, which onCleared
 * clears. devices must be filled before subscribeGpsCallback runs.
 */
package br.com.pelretra.guardianrefactor.modules.gps

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsInfo
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import timber.log.Timber

class GpsViewModel : ViewModel() {

    private val _gpsDataLiveData = MutableLiveData<GpsData>()
    /**
     * Each event pairs the device name with a string resource id for the message.
     */
    private val _gpsErrorLiveData = SingleLiveEvent<Pair<String, Int>>()

    val gpsDataLiveData: LiveData<GpsData> = _gpsDataLiveData
    val gpsErrorLiveData: LiveData<Pair<String, Int>> = _gpsErrorLiveData

    /**
     * Read once when subscribing and again on every update, so removing an id later ends that
     * device's updates on its next fix.
     */
    var devices = arrayListOf<String>()

    private fun getDevicesOnScreen(): List<VideoDevice> {
        // Ids that VideoManager cannot resolve are dropped, so they never get a subscription.
        return devices.mapNotNull { deviceId -> VideoManager.getVideoDeviceByDeviceId(deviceId) }
    }

    private var gpsDisposables = CompositeDisposable()

    override fun onCleared() {
        gpsDisposables.clear()
        super.onCleared()
    }

    fun subscribeGpsCallback() {
        getDevicesOnScreen().forEach { device ->
            device.channelOperation(operation = ChannelOperation.SUBSCRIBE_GPS_CALLBACK,
                subject = PublishSubject.create(),
                gpsCallback = { pair ->
                    if (!pair.second.antennaState)  {
                        // Execution still falls through, so this same update is still published
                        // below if its id is in devices.
                        _gpsErrorLiveData.postValue(Pair(device.getName, R.string.gps_error))
                        unsubscribeGpsCallback(device)
                    }

                    // devices no longer on screen stop receiving GPS updates
                    AndroidSchedulers.mainThread().scheduleDirect {
                        // The update's own id is checked, not the id of the device that was
                        // subscribed.
                        if (devices.contains(pair.first)) {
                            // Each fix is set on the main thread, so every device's fix is delivered.
                            _gpsDataLiveData.value =
                                GpsData(
                                    deviceId = pair.first,
                                    gpsInfo = GpsInfo(
                                        longitude = pair.second.longitude,
                                        latitude = pair.second.latitude,
                                        height = pair.second.height,
                                        speed = pair.second.speed,
                                        antennaState = pair.second.antennaState
                                    )
                                )
                        } else {
                            unsubscribeGpsCallback(device)
                        }
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({}, {
                    // A failure of the subscription stream itself raises the same error event as
                    // an antenna loss.
                    _gpsErrorLiveData.postValue(Pair(device.getName, R.string.gps_error))
                })
                .disposedBy(gpsDisposables)
        }
    }

    private fun unsubscribeGpsCallback(device: VideoDevice) {
        // The result is ignored and failures are only logged; clearing gpsDisposables also drops
        // any request still pending.
        device.channelOperation(operation = ChannelOperation.UNSUBSCRIBE_GPS_CALLBACK)
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .subscribe({}, Timber::e)
            .disposedBy(gpsDisposables)
    }
}
