/*
 * Runs a firmware update on the video device found by the stored device id and reports its
 * progress and errors through two LiveData streams. executeUpdate sends the update command, and a
 * true result starts checkUpdateStatus, which polls the update state every second. Download and
 * install states are published with an estimated remaining time. SUCCESS starts
 * checkDeviceReconnection, which polls the connection state every three seconds until the device
 * is CONNECTED, then stores the new build date and posts FINISHED. setDeviceId must be called
 * first, because every step looks the device up by that id.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video.aboutDevice.firmwareUpdate

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.extensions.getDeviceNewVersionDateFormat
import br.com.pelretra.guardianrefactor.utils.extensions.getDeviceVersionDateFormat
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.FirmwareUpdateStatus
import br.com.pelretra.guardianrefactor.video.utils.enums.FirmwareUpdateStatus.*
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoConnectionState
import br.com.pelretra.guardianrefactor.video.utils.exceptions.FirmwareUpdateException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import java.nio.charset.Charset
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

import timber.log.Timber

class FirmwareUpdateViewModel : ViewModel() {

    private val _stateLiveData = MutableLiveData<FirmwareUpdateStatus>()
    /**
     * Holds string resource ids, not text, so the view resolves the message.
     */
    private val _errorMessageLiveData = MutableLiveData<Int>()

    val stateLiveData: LiveData<FirmwareUpdateStatus>
        get() = _stateLiveData

    val errorMessageLiveData: LiveData<Int>
        get() = _errorMessageLiveData


    private var deviceId: String = ""

    /**
     * Counts consecutive polls with an unchanged status and progress; checkIfDownloadIsStuck reads
     * and resets it.
     */
    private var timeOutCounter: Int = 0
    private var lastStatusProgress: Int = 0
    /**
     * Start of the current phase in epoch milliseconds, used for the remaining-time estimate.
     */
    private var updateStartTime: Long = 0

    private var checkDeviceReconnectionDisposable: Disposable? = null
    private var checkUpdateStatusDisposable: Disposable? = null
    private var executeUpdateDisposable: Disposable? = null

    fun getDeviceId() = deviceId

    fun setDeviceId(deviceId: String) {
        this.deviceId = deviceId
    }

    fun getVideoDevice() = VideoManager.getVideoDeviceByDeviceId(deviceId)

    fun executeUpdate() {
        // If no device is found for the id, no request is made and nothing is posted.
        getVideoDevice()?.let { videoDevice ->
            executeUpdateDisposable = videoDevice.channelOperation(ChannelOperation.EXECUTE_UPDATE, skipConnectionTest = true)
                .map { (it as Boolean) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    executeUpdateDisposable?.dispose()
                    if (it) {
                        checkUpdateStatus()
                    }
                }, {
                    executeUpdateDisposable?.dispose()
                    Timber.e(it)
                    // Maps each failure type to a string resource id, falling back to the default
                    // message for any other throwable.
                    _errorMessageLiveData.value = when (it) {
                        is NetSDKException -> it.messageResource
                        is FirmwareUpdateException -> it.firmwareUpdateState.getMessageResource()
                        else -> R.string.default_error_message
                    }
                })
        }

    }

    /**
     * Each emission is delayed one second, then the source is resubscribed until the state holds
     * SUCCESS, which gives a one-second polling loop.
     */
    fun checkUpdateStatus() {
        getVideoDevice()?.let { videoDevice ->
            checkUpdateStatusDisposable = videoDevice.channelOperation(ChannelOperation.GET_UPDATE_STATE, skipConnectionTest = true)
                .subscribeOn(Schedulers.io())
                .delay(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .repeatUntil { _stateLiveData.value == SUCCESS }
                .doOnComplete {
                    checkUpdateStatusDisposable?.dispose()
                }
                .map { (it as FirmwareUpdateStatus) }
                .subscribe({
                    when (it) {
                        DOWNLOADING, UPDATING -> handleDownloadAndInstallStatus(it)
                        SUCCESS -> handleSuccessStatus(it)
                        // In RxJava, an exception thrown in the success callback is routed to the
                        // error callback below. That turns these terminal states into their own
                        // error messages and ends the polling.
                        UNKNOWN, NO_UPDATE, INVALID_PACKAGE, DOWNLOAD_FAILED, TIMEOUT, UPDATE_FAILED, ALREADY_IN_PROGRESS, POLLING_FAIL -> throw FirmwareUpdateException(
                            it
                        )
                        else -> Unit
                    }
                }, {
                    checkUpdateStatusDisposable?.dispose()
                    Timber.e(it)
                    _errorMessageLiveData.postValue(
                        when (it) {
                            is NetSDKException -> it.messageResource
                            is FirmwareUpdateException -> it.firmwareUpdateState.getMessageResource()
                            else -> R.string.default_error_message
                        }
                    )

                })
        }
    }

    private fun handleDownloadAndInstallStatus(updateStatus: FirmwareUpdateStatus) {
        // No stuck check runs while no state has been published yet, because the safe call then
        // yields null.
        if (updateStatus == DOWNLOADING && _stateLiveData.value?.let { checkIfDownloadIsStuck(it, lastStatusProgress, updateStatus) } == true) {
            _errorMessageLiveData.postValue(R.string.firmware_download_failed)
            checkUpdateStatusDisposable?.dispose()
        }

        // When the state changes, for example from DOWNLOADING to UPDATING, the clock restarts so
        // the estimate covers only the current phase.
        if (_stateLiveData.value != updateStatus) {
            updateStartTime = System.currentTimeMillis()
        }


        // Estimates the remaining time from the elapsed time and the reported progress percentage
        var elapsedTime = 0L
        updateStatus.remainingTime = if (updateStatus.progress > 0) {
            lastStatusProgress = updateStatus.progress
            elapsedTime = System.currentTimeMillis() - updateStartTime

            (100 * elapsedTime / updateStatus.progress) - elapsedTime
        } else 0L

        // Posts the status object whose remainingTime was just set.
        _stateLiveData.postValue(updateStatus)
    }

    private fun handleSuccessStatus(updateStatus: FirmwareUpdateStatus) {
        getVideoDevice()?.getVideoDeviceModel?.firmwareUpdateInfo?.hasUpdateAvailable = false
        // Assigning with value instead of postValue makes SUCCESS visible to the repeatUntil check
        // in checkUpdateStatus straight away.
        _stateLiveData.value = updateStatus
        checkDeviceReconnection()
    }

    // The download counts as stuck after 20 consecutive polls without a change in progress
    private fun checkIfDownloadIsStuck(
        lastStatus: FirmwareUpdateStatus,
        lastStatusProgress: Int,
        currentStatus: FirmwareUpdateStatus
    ): Boolean {
        // Once the counter reaches 20 it is no longer reset, so every later call returns true.
        return if (timeOutCounter < 20) {
            // Progress is compared with lastStatusProgress, the value saved on the previous poll,
            // not with a progress read from lastStatus.
            if ((lastStatus == currentStatus) && (lastStatusProgress == currentStatus.progress)) {
                timeOutCounter++
            } else
                timeOutCounter = 0
            false
        } else
            true
    }

    private fun checkDeviceReconnection() {
        // Each emission is delayed three seconds before the connection state is read again, until
        // FINISHED is set.
        getVideoDevice()?.let { videoDevice ->
            checkDeviceReconnectionDisposable = videoDevice.getConnectionState
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .delay(3L, TimeUnit.SECONDS)
                .repeatUntil { _stateLiveData.value == FINISHED }
                .doOnComplete {
                    checkDeviceReconnectionDisposable?.dispose()
                }.subscribe({
                    if (it == VideoConnectionState.CONNECTED) {
                        // If date parsing throws here, RxJava routes it to the error callback,
                        // which posts the default error message.
                        updateBuildDate(videoDevice)
                        _stateLiveData.postValue(FINISHED)
                    }
                }, {
                    checkDeviceReconnectionDisposable?.dispose()
                    Timber.e(it)
                    _errorMessageLiveData.postValue(R.string.default_error_message)
                })
        }
    }

    private fun updateBuildDate(device: VideoDevice) {
        val newVersionDate: Date? = device
            .getVideoDeviceModel
            .firmwareUpdateInfo?.newVersion
            ?.let {
                // The new version arrives as bytes and is decoded as UTF-8 before it is parsed.
                val newVersion = String(it, Charset.forName("UTF-8"))
                // The extension chooses the date pattern from the version string itself, and the
                // same string is then parsed with it.
                SimpleDateFormat()
                    .getDeviceNewVersionDateFormat(newVersion)
                    .parse(newVersion)
            }
        // Passes null when the device reports no new version; otherwise the date is reformatted
        // with the device version format.
        device.updateDeviceBuildDate(
            newVersionDate?.let {
                SimpleDateFormat()
                    .getDeviceVersionDateFormat()
                    .format(it)
            }
        )
    }

    /**
     * Disposing all three subscriptions stops any polling loop that is still running once the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        checkDeviceReconnectionDisposable?.dispose()
        checkUpdateStatusDisposable?.dispose()
        executeUpdateDisposable?.dispose()
        super.onCleared()
    }

}
