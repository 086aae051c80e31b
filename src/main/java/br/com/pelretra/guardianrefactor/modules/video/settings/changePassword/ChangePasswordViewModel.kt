/*
 * Changes a video device's password and then saves the device, with its new password, on the
 * cloud. changePassword runs the device steps; on their success updateOnCloud runs, and after a
 * cloud failure retryPasswordUpdate repeats only that step for the device kept in pendingDevice.
 * Each step replaces the one disposable, and onCleared ends it.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.changePassword

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.VideoRequestModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Changes the password on the device first, then stores it with the device on the cloud. A cloud
 * failure leaves the device with the new password, so the screen offers to retry only the cloud
 * update.
 */
class ChangePasswordViewModel : ViewModel() {
    private val videoDeviceRepository = VideoDeviceRepository()

    private val _successLiveData = SingleLiveEvent<Int>()
    private val _errorLiveData = SingleLiveEvent<Int>()
    /**
     * Fires when only the cloud step fails, so the screen can offer a retry.
     */
    private val _apiErrorLiveData = SingleLiveEvent<Unit>()
    private val _loadingLiveData = MutableLiveData(false)

    val successLiveData: LiveData<Int> = _successLiveData
    val errorLiveData: LiveData<Int> = _errorLiveData
    val apiErrorLiveData: LiveData<Unit> = _apiErrorLiveData
    val loadingLiveData: LiveData<Boolean> = _loadingLiveData

    /**
     * Set once the device holds the new password and cleared once the cloud has it too;
     * updateOnCloud does nothing while it is null.
     */
    private var pendingDevice: VideoDevice? = null
    private var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    /**
     * Null when no device has this id.
     */
    fun getUser(deviceId: String): String? = VideoManager.getVideoDeviceByDeviceId(deviceId)?.getUser

    fun changePassword(deviceId: String, currentPassword: String, newPassword: String) {
        // An unknown device does nothing and shows no loading.
        val device = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: return
        _loadingLiveData.value = true

        disposable?.dispose()
        disposable = device.channelOperation(
            ChannelOperation.CHANGE_PASSWORD,
            currentPassword = currentPassword,
            newPassword = newPassword
        ).flatMap {
            // The device now answers to the new password only, so the device is logged in again
            // with a model that carries it.
            val model = device.getVideoDeviceModel.apply { password = newPassword }
            // Only runs after the password change succeeds.
            device.channelOperation(ChannelOperation.UPDATE_DEVICE, deviceModel = model)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Kept so that a retry can resend the same device without touching the device
                // again.
                pendingDevice = device
                updateOnCloud()
            }, {
                _loadingLiveData.value = false
                // A wrong current password has its own message; other device errors carry theirs,
                // and anything else shows the default.
                _errorLiveData.value = when {
                    it is NetSDKException && it.netSDKError == NetSDKError.NET_USER_FALSE_PWD ->
                        R.string.invalid_current_password
                    it is VideoException -> it.messageResource
                    else -> R.string.default_error_message
                }
            })
    }

    /**
     * Shows loading and resends the device kept from the last successful device change.
     */
    fun retryPasswordUpdate() {
        _loadingLiveData.value = true
        updateOnCloud()
    }

    private fun updateOnCloud() {
        val device = pendingDevice ?: return
        disposable?.dispose()
        // Sends whatever model the device holds now, which carries the new password.
        disposable = videoDeviceRepository.updateVideoDevice(
            VideoRequestModel.fromDeviceModel(device.getVideoDeviceModel)
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Cleared so a later retry cannot send again.
                pendingDevice = null
                VideoManager.updateDevice(device)
                _loadingLiveData.value = false
                _successLiveData.value = R.string.success
            }, {
                _loadingLiveData.value = false
                // Only the retry signal is sent; loading stops and pendingDevice is kept.
                _apiErrorLiveData.value = Unit
            })
    }
}
