/*
 * Sends a reboot command to a video device, then watches its connection state to report whether it
 * came back. rebootDevice looks the device up through VideoManager. If the REBOOT channel
 * operation succeeds, it hands the device to checkDeviceReconnection; if it fails, it fires a
 * one-shot error event. The reconnection check emits true on the first CONNECTED state. It emits
 * false on an error or when three minutes pass without that state. Each step keeps its own
 * Disposable, which is replaced on re-entry and released in onCleared.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.reboot

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoConnectionState
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RebootViewModel : ViewModel() {

    private var rebootDeviceDisposable: Disposable? = null
    private var deviceReconnectionDisposable: Disposable? = null

    private val _deviceRebootErrorLiveData = SingleLiveEvent<Unit>()
    /**
     * A plain MutableLiveData keeps the last result, so an observer attached later, for example
     * after rotation, still receives it.
     */
    private val _onReconnectionProcessFinishedLiveData = MutableLiveData<Boolean>()

    val deviceRebootErrorLiveData: LiveData<Unit> = _deviceRebootErrorLiveData
    val onReconnectionProcessFinishedLiveData: LiveData<Boolean> = _onReconnectionProcessFinishedLiveData

    fun rebootDevice(deviceId: String) {
        // For an unknown id this is null, nothing is subscribed and neither LiveData emits.
        VideoManager.getVideoDeviceByDeviceId(deviceId)?.let { videoDevice ->
            rebootDeviceDisposable?.dispose()
            rebootDeviceDisposable = videoDevice
                .channelOperation(ChannelOperation.REBOOT)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    rebootDeviceDisposable?.dispose()
                    // Reconnection monitoring starts only after the reboot command succeeds, and
                    // it runs on the main thread.
                    checkDeviceReconnection(videoDevice)
                }, {
                    rebootDeviceDisposable?.dispose()
                    _deviceRebootErrorLiveData.call()
                })
        }
    }

    private fun checkDeviceReconnection(videoDevice: VideoDevice) {
        deviceReconnectionDisposable?.dispose()
        // takeUntil completes the state stream when the three-minute timer fires, which runs the
        // completion handler below.
        deviceReconnectionDisposable = videoDevice.getConnectionState
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(Observable.timer(3, TimeUnit.MINUTES))
            .subscribe({
                // States other than CONNECTED are ignored. The first CONNECTED reports true and
                // disposes, so the timeout cannot later report false.
                if (VideoConnectionState.CONNECTED == it) {
                    _onReconnectionProcessFinishedLiveData.value = true
                    deviceReconnectionDisposable?.dispose()
                }
            }, {
                _onReconnectionProcessFinishedLiveData.value = false
                deviceReconnectionDisposable?.dispose()
            }, {
                // Completion means the stream ended or timed out before CONNECTED. postValue sets
                // false asynchronously on the main thread.
                _onReconnectionProcessFinishedLiveData.postValue(false)
                deviceReconnectionDisposable?.dispose()
            })
    }

    override fun onCleared() {
        // Disposing both subscriptions stops pending callbacks from writing to the LiveData after
        // the view model is cleared.
        rebootDeviceDisposable?.dispose()
        deviceReconnectionDisposable?.dispose()
        super.onCleared()
    }
}
