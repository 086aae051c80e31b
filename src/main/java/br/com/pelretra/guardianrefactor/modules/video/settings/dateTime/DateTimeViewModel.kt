/*
 * Drives a screen that reads and changes a video device's clock. setDevice must succeed first,
 * because connectAndPolling, modifyNtp and setTimeManual all read the lateinit device.
 * connectAndPolling opens the device channel on an io thread and, on success, starts a poll that
 * fetches the device time every 4 seconds and publishes it on the main thread. modifyNtp and
 * setTimeManual share one disposable, so starting one cancels the other's pending request.
 * Outcomes reach the screen as loading flags, string resource ids and one-shot events, and
 * unauthorized NetSDK errors get their own message.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.dateTime

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.DahuaDeviceTimeModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.util.Calendar
import java.util.concurrent.TimeUnit

import timber.log.Timber

class DateTimeViewModel : ViewModel() {
    /**
     * Shared by modifyNtp and setTimeManual; each call disposes whatever request is still held
     * here before starting its own.
     */
    private var disposable: Disposable? = null
    private var pollDisposable: Disposable? = null
    private var connectDisposable: Disposable? = null

    /**
     * Assigned only when setDevice finds a matching device, so later calls that read it need an
     * earlier successful setDevice.
     */
    lateinit var device: VideoDevice
        private set

    private val _isLoadingLiveData = MutableLiveData<Boolean>()
    private val _errorMessageLiveData = MutableLiveData<Int>()
    private val _dateTimeLiveData = MutableLiveData<DahuaDeviceTimeModel>()
    private val _editTimeLiveData = SingleLiveEvent<Unit>()
    private val _editNtpLiveData = SingleLiveEvent<Unit>()
    private val _isLoadingTimer = MutableLiveData<Boolean>()
    private val _connectionErrorLiveData = MutableLiveData<Int>()
    /**
     * Stays true until the first poll value or error arrives; onErrorResumeNext reads it to decide
     * whether an error is passed on to the error handler.
     */
    private var firstPolling = true

    val isLoadingLiveData: MutableLiveData<Boolean>
        get() = _isLoadingLiveData

    val errorMessageLiveData: MutableLiveData<Int>
        get() = _errorMessageLiveData

    val dateTimeLiveData: MutableLiveData<DahuaDeviceTimeModel>
        get() = _dateTimeLiveData

    val editTimeLiveData: SingleLiveEvent<Unit>
        get() = _editTimeLiveData

    val editNtpLiveData: SingleLiveEvent<Unit>
        get() = _editNtpLiveData

    val isLoadingTimer: MutableLiveData<Boolean>
        get() = _isLoadingTimer

    val connectionErrorLiveData: MutableLiveData<Int>
        get() = _connectionErrorLiveData

    /**
     * An unknown id does not throw here: it clears the loading flag and posts the generic
     * connection error, leaving device unassigned.
     */
    fun setDevice(deviceId: String) {
        VideoManager.getVideoDeviceByDeviceId(deviceId)?.let {
            device = it
        } ?: run {
            _isLoadingLiveData.value = false
            _errorMessageLiveData.value = R.string.error_connecting_to_device
        }
    }

    fun connectAndPolling() {
        _isLoadingLiveData.value = true

        connectDisposable?.dispose()

        // The value emitted by the connect operation is not used; success only serves as the
        // trigger for polling.
        connectDisposable = device.channelOperation(ChannelOperation.CONNECT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    connectDisposable?.dispose()
                    startDeviceTimePolling()
                },
                {
                    connectDisposable?.dispose()
                    _isLoadingLiveData.value = false
                    // Connection failures go to connectionErrorLiveData rather than
                    // errorMessageLiveData, so the screen can tell them apart from read and write
                    // failures.
                    _connectionErrorLiveData.value = if (it.isNotAuthorizedError()) {
                        R.string.user_not_authorized
                    } else {
                        R.string.error_connecting_to_device
                    }
                }
            )
    }

    private fun startDeviceTimePolling() {
        // Disposing first means a repeated connect replaces the previous interval stream instead
        // of running two polls side by side.
        pollDisposable?.dispose()
        pollDisposable = null
        firstPolling = true

        _isLoadingTimer.value = true

        // With no initial delay, the first fetch starts at once and later ones follow every 4000
        // ms (at 0, 4 and 8 seconds). flatMapSingle subscribes to each fetch as its tick arrives,
        // so a fetch slower than 4 seconds can overlap the next one.
        pollDisposable = Observable.interval(0, 4000, TimeUnit.MILLISECONDS)
            .flatMapSingle { device.channelOperation(ChannelOperation.GET_DEVICE_TIME) }
            // Only an error on the first poll is reported; later errors end the polling silently
            .onErrorResumeNext {
                if (firstPolling) {
                    Observable.error(it)
                } else {
                    // The Boolean emitted here fails the DahuaDeviceTimeModel check in onNext, so
                    // it changes no LiveData before the stream completes.
                    Observable.just(true)
                }
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // firstPolling is set back to true on each polling start, so the first polling
                    // error of each start is reported.
                    if (firstPolling) {
                        _isLoadingLiveData.value = false
                        firstPolling = false
                    }

                    // channelOperation results arrive untyped, so only a time model updates the
                    // shown time and clears both loading flags.
                    if (it is DahuaDeviceTimeModel) {
                        _dateTimeLiveData.value = it
                        _isLoadingTimer.value = false
                        _isLoadingLiveData.value = false
                    }
                },
                {
                    // This handler only receives errors that occur before any poll value has
                    // arrived, because later errors are replaced in onErrorResumeNext.
                    Timber.tag(TAG).e(it)
                    _isLoadingLiveData.value = false
                    _errorMessageLiveData.value = if (it.isNotAuthorizedError()) {
                        R.string.user_not_authorized
                    } else {
                        R.string.error_datetime_config
                    }
                    _isLoadingTimer.value = false
                    firstPolling = false
                    stopDeviceTimePolling()
                }
            )
    }

    /**
     * Public so the screen can stop the poll; connectAndPolling starts it again.
     */
    fun stopDeviceTimePolling() {
        pollDisposable?.dispose()
        pollDisposable = null
    }

    /**
     * Disposing all three subscriptions stops callbacks from writing LiveData after the ViewModel
     * is cleared.
     */
    override fun onCleared() {
        disposable?.dispose()
        connectDisposable?.dispose()
        stopDeviceTimePolling()
        super.onCleared()
    }

    /**
     * Sends the NTP switch and timeZone unchanged to the device. On success it fires
     * editNtpLiveData once, and on failure it posts an error id.
     */
    fun modifyNtp(isEnabled: Boolean, timeZone: Int) {
        _isLoadingLiveData.value = true
        _isLoadingTimer.value = true

        disposable?.dispose()

        disposable = device.channelOperation(
            ChannelOperation.SET_NTP,
            ntpEnabled = isEnabled,
            timeZone = timeZone
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    disposable?.dispose()
                    _isLoadingLiveData.value = false
                    _editNtpLiveData.call()
                },
                {
                    disposable?.dispose()
                    Timber.tag(TAG).e(it)
                    _isLoadingLiveData.value = false
                    _errorMessageLiveData.value = if (it.isNotAuthorizedError()) {
                        R.string.user_not_authorized
                    } else {
                        R.string.error_datetime_config
                    }
                }
            )
    }

    /**
     * The possibly null calendar is passed to the device as is; the result is reported the same
     * way as in modifyNtp, through editTimeLiveData.
     */
    fun setTimeManual(dateTime: Calendar?) {
        _isLoadingLiveData.value = true
        _isLoadingTimer.value = true

        disposable?.dispose()

        disposable = device.channelOperation(
            ChannelOperation.SET_DEVICE_TIME,
            calendar = dateTime
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    disposable?.dispose()
                    // The one-shot edit event is fired before the loading flag is cleared.
                    _editTimeLiveData.call()
                    _isLoadingLiveData.value = false
                },
                {
                    disposable?.dispose()
                    Timber.tag(TAG).e(it)
                    _isLoadingLiveData.value = false
                    _errorMessageLiveData.value = if (it.isNotAuthorizedError()) {
                        R.string.user_not_authorized
                    } else {
                        R.string.error_datetime_config
                    }
                }
            )
    }

    /**
     * Matching is by numeric error code, so any NetSDKException whose error code equals that of
     * NET_NOT_AUTHORIZED counts as unauthorized.
     */
    private fun Throwable.isNotAuthorizedError(): Boolean {
        return this is NetSDKException && this.netSDKError.code == NetSDKError.NET_NOT_AUTHORIZED.code
    }

    companion object {
        private const val TAG = "DateTimeViewModel"
    }
}
