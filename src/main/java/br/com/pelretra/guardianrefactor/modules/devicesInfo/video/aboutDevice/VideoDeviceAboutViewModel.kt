/*
 * Backs the device-about screen. It finds the video device in VideoManager by the stored id and
 * runs channel operations on it (connect, read update state, check for updates) on the IO
 * scheduler, publishing the outcomes on the main thread through one-shot events. setDeviceId has
 * to come first: connect throws when the lookup finds nothing, while the two check methods then do
 * nothing. Each operation sets loading to true and clears it in both callbacks. The exception is
 * when checkIfIsUpdating hands off to checkUpdate, which keeps loading on until its own result
 * arrives. onCleared disposes every subscription.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.FirmwareUpdateStatus
import br.com.pelretra.guardianrefactor.video.utils.exceptions.ConnectionException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.FirmwareUpdateException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class VideoDeviceAboutViewModel : ViewModel() {
    /**
     * There is one handle per operation, so each can be replaced or cancelled on its own and all
     * of them released in onCleared.
     */
    private var connectDisposable: Disposable? = null
    private var checkUpdateStateDisposable: Disposable? = null
    private var checkUpdateDisposable: Disposable? = null

    private val _connectionLiveData = SingleLiveEvent<Boolean>()
    private val _loadingLiveData = SingleLiveEvent<Boolean>()
    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    private val _hasUpdateAvailableLiveData = SingleLiveEvent<Boolean>()

    /**
     * Carries no value; observers react only to the fact that an update is in progress.
     */
    private val _isUpdatingLiveData = SingleLiveEvent<Unit>()

    val connectionLiveData: LiveData<Boolean> = _connectionLiveData
    val loadingLiveData: LiveData<Boolean> = _loadingLiveData
    val errorMessageLiveData: LiveData<Int> = _errorMessageLiveData
    val hasUpdateAvailableLiveData: LiveData<Boolean> = _hasUpdateAvailableLiveData

    val isUpdatingLiveData: LiveData<Unit> = _isUpdatingLiveData

    private var deviceId: String = ""

    fun getVideoDevice(): VideoDevice? {
        return VideoManager.getVideoDeviceByDeviceId(deviceId)
    }

    fun getDeviceId() = deviceId
    fun setDeviceId(id: String) { deviceId = id }

    fun connect() {
        val videoDevice = getVideoDevice() ?: throw IllegalArgumentException("VideoDevice can't be null")

        _loadingLiveData.value = true

        // Cancels any previous connect, so repeated calls don't leave two subscriptions delivering
        // results.
        connectDisposable?.dispose()
        connectDisposable = videoDevice
            .channelOperation(ChannelOperation.CONNECT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    connectDisposable?.dispose()
                    _connectionLiveData.value = true
                    _loadingLiveData.value = false
                },
                {
                    connectDisposable?.dispose()
                    // Failure is reported as false rather than as an error message, so observers
                    // get a connection event either way.
                    _connectionLiveData.value = false
                    _loadingLiveData.value = false
                }
            )
    }

    fun checkIfIsUpdating() {
        val videoDevice = getVideoDevice()
        if (videoDevice != null) {
            _loadingLiveData.value = true

            // The result is cast to FirmwareUpdateStatus; any other value fails the cast and
            // arrives at the error callback below.
            checkUpdateStateDisposable = videoDevice
                .channelOperation(ChannelOperation.GET_UPDATE_STATE)
                .map { it as FirmwareUpdateStatus }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { firmwareUpdateStatus ->
                        checkUpdateStateDisposable?.dispose()
                        when (firmwareUpdateStatus) {
                            // SUCCESS is grouped with the in-progress states, so a finished update
                            // also triggers the updating event. Any other status falls through to
                            // checkUpdate, which leaves loading on.
                            FirmwareUpdateStatus.UPDATING,
                            FirmwareUpdateStatus.DOWNLOADING,
                            FirmwareUpdateStatus.PREPARING,
                            FirmwareUpdateStatus.SUCCESS -> {
                                _isUpdatingLiveData.call()
                                _loadingLiveData.value = false
                            }
                            else -> checkUpdate()
                        }
                    },
                    {
                        checkUpdateStateDisposable?.dispose()
                        Timber.e(it)
                        _loadingLiveData.value = false
                        // All failures here, whatever their type, map to the same check-failed
                        // message.
                        _errorMessageLiveData.value = R.string.check_new_updates_fail
                    }
                )
        }
    }

    fun checkUpdate() {
        val videoDevice = getVideoDevice()
        if (videoDevice != null) {
            _loadingLiveData.value = true

            checkUpdateDisposable = videoDevice
                .channelOperation(ChannelOperation.CHECK_UPDATE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        checkUpdateDisposable?.dispose()
                        _loadingLiveData.value = false
                        // The result is read from the device model after CHECK_UPDATE completes;
                        // without firmwareUpdateInfo the event carries null.
                        _hasUpdateAvailableLiveData.value = videoDevice.getVideoDeviceModel.firmwareUpdateInfo?.hasUpdateAvailable
                    },
                    {
                        checkUpdateDisposable?.dispose()
                        Timber.e(it)
                        _loadingLiveData.value = false
                        // Connection and firmware errors supply their own string resources; any
                        // other throwable gets the default message.
                        _errorMessageLiveData.value = when (it) {
                            is ConnectionException -> it.messageResource
                            is FirmwareUpdateException -> it.firmwareUpdateState.getMessageResource()
                            else -> R.string.default_error_message
                        }
                    }
                )
        }
    }

    override fun onCleared() {
        // Releases any subscription still in flight, so no callback posts to the LiveData fields
        // after the ViewModel is cleared.
        connectDisposable?.dispose()
        checkUpdateStateDisposable?.dispose()
        checkUpdateDisposable?.dispose()
        super.onCleared()
    }
}
