/*
 * Asks a VideoDevice for one channel's siren and light alert status, and sends siren or light
 * alert operations to it. Each request runs on the IO scheduler, and its outcome is posted on the
 * main thread to its own single-event LiveData. Callers must set device and channelModel before
 * calling; while device is null, no request starts and no event is posted. Each request keeps its
 * own Disposable, which is released when it finishes or when the ViewModel is cleared.
 */
package br.com.pelretra.guardianrefactor.modules.videoAlerts

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.models.ChannelModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class ChannelAlertsViewModel : ViewModel() {

    /**
     * Each field holds only the latest subscription of its kind, so a repeated call replaces the
     * earlier handle.
     */
    private var alertStatusDisposable: Disposable? = null
    private var sendSirenAlertDisposable: Disposable? = null
    private var sendLightAlertDisposable: Disposable? = null

    private val _alertStatusResultLiveEvent = SingleLiveEvent<ChannelAlertsStates>()
    private val _sirenAlertOperationResultLiveEvent = SingleLiveEvent<Boolean>()
    private val _lightAlertOperationResultLiveEvent = SingleLiveEvent<Boolean>()

    /**
     * Observers get read-only views, and only this class posts values.
     */
    val alertStatusResultLiveEvent: LiveData<ChannelAlertsStates> = _alertStatusResultLiveEvent
    val sirenAlertOperationResultLiveEvent:LiveData<Boolean> = _sirenAlertOperationResultLiveEvent
    val lightAlertOperationResultLiveEvent:LiveData<Boolean> = _lightAlertOperationResultLiveEvent

    var channelModel: ChannelModel? = null
    var device: VideoDevice? = null

    var sirenState = ChannelAlertState.UNKNOWN
    var lightState = ChannelAlertState.UNKNOWN

    fun getAlertsStatus() {
        // Safe calls make the whole chain null when device is null; a null channelModel passes a
        // null index through to the device.
        alertStatusDisposable = device?.channelOperation(
            ChannelOperation.GET_VIDEO_CHANNEL_ALERT_STATUS,
            channelModel?.index
        )
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                alertStatusDisposable?.dispose()
                _alertStatusResultLiveEvent.value = it as ChannelAlertsStates
            }, {
                alertStatusDisposable?.dispose()
                // On error, observers receive a default object with both states UNKNOWN instead of
                // an error.
                _alertStatusResultLiveEvent.value = ChannelAlertsStates()
            })
    }

    /**
     * The flag is passed on to the device unchanged; the result event carries only true for
     * success or false for an error.
     */
    fun sendLightAlertOperation(isAlreadyActivated:Boolean) {
        sendLightAlertDisposable = device?.channelOperation(
            ChannelOperation.OPERATE_CAM_LIGHT_ALERT,
            channelModel?.index,
            isAlreadyActivated = isAlreadyActivated
        )
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                sendLightAlertDisposable?.dispose()
                _lightAlertOperationResultLiveEvent.value = true
            }, {
                sendLightAlertDisposable?.dispose()
                _lightAlertOperationResultLiveEvent.value = false
            })
    }

    fun sendSirenAlertOperation(isAlreadyActivated:Boolean) {
        // Reports results the same way as the light send, and stores its subscription in the
        // sendSirenAlertDisposable field.
        sendSirenAlertDisposable = device?.channelOperation(
            ChannelOperation.OPERATE_CAM_SIREN_ALERT,
            channelModel?.index,
            isAlreadyActivated = isAlreadyActivated
        )
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                sendSirenAlertDisposable?.dispose()
                _sirenAlertOperationResultLiveEvent.value = true
            }, {
                sendSirenAlertDisposable?.dispose()
                _sirenAlertOperationResultLiveEvent.value = false
            })
    }

    override fun onCleared() {
        // Disposing any request still running stops its callbacks from posting to LiveData after
        // the ViewModel is gone.
        alertStatusDisposable?.dispose()
        sendSirenAlertDisposable?.dispose()
        sendLightAlertDisposable?.dispose()
        super.onCleared()
    }

}
