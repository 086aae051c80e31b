/*
 * Changes a video device's password, first on the device through DahuaSDK and then in the server
 * copy through the devices repository, and on success opens the success screen. The device comes
 * from the screen's Bundle, so initWithExtras must run before saveButtonClicked, which does
 * nothing past raising the loading flag when no device is set. Each SDK error is shown straight
 * away as a dialog picked from its message. A repository error goes to errorDialogLiveData
 * instead. The single disposable field holds whichever subscription started last and is disposed
 * when the ViewModel is cleared.
 */
package br.com.pelretra.integrador.modules.editVideoDevicePassword

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.editVideoDevicePasswordSuccess.EditVideoDevicePasswordSuccessActivity
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class EditVideoDevicePasswordViewModel : ViewModel() {
    /**
     * SingleLiveEvent is used for the loading flag and the error text so that each one is a
     * one-off signal for the observer.
     */
    var showLoadingDialogLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var errorDialogLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    var videoDeviceLiveData: MutableLiveData<VideoDevice> = MutableLiveData()
    /**
     * Each subscribe below overwrites this field, so it refers only to the most recent request.
     */
    private var disposable: Disposable? = null
    private val repository: DevicesApiRepository =
        DevicesApiRepositoryImpl()

    fun initWithExtras(extras: Bundle?) {
        // A missing Bundle or a missing "videoDevice" key leaves the device as null.
        val videoDevice = extras?.getParcelable<VideoDevice>("videoDevice")
        videoDeviceLiveData.value = videoDevice
    }

    fun saveButtonClicked(activity: Activity, currentPassword: String, newPassword: String) {
        showLoadingDialogLiveData.value = true

        videoDeviceLiveData.value?.let { videoDevice ->
            disposable = DahuaSDK
                .updateDevicePassword(videoDevice, currentPassword, newPassword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The new password is written to the local object before it is sent to the
                    // repository, so the server copy receives the password the device now has.
                    videoDevice.password = newPassword
                    updateVideoDevice(activity, videoDevice)

                }, {
                    // The message has to match exactly. Any other error, including one with a null
                    // message, falls through to the generic text.
                    if (it.message == "NET_USER_PWD_NOT_STRONG") {
                        DialogHelper.createErrorDialog(
                            activity,
                            activity.getString(R.string.edit_device_password_strength_error),
                            null
                        )
                            .show()
                    } else if (it.message == "NET_USER_FLASEPWD") {
                        DialogHelper.createErrorDialog(
                            activity,
                            activity.getString(R.string.edit_device_password_wrong_error),
                            null
                        )
                            .show()
                    } else if (it.message == "DISCONNECTED") {
                        DialogHelper.createErrorDialog(
                            activity,
                            activity.getString(R.string.edit_device_password_disconnected_error),
                            null
                        )
                            .show()
                    } else {
                        DialogHelper.createErrorDialog(
                            activity,
                            activity.getString(R.string.edit_device_password_generic_error),
                            null
                        )
                            .show()
                    }

                    // The loading flag is cleared only on the SDK failure path. On success,
                    // control passes to updateVideoDevice, and its own error path clears the flag.
                    showLoadingDialogLiveData.value = false
                })
        }
    }

    internal fun updateVideoDevice(activity: Activity, device: VideoDevice) {
        // The same selected place id is used for the request path and, as a string, on the device
        // record.
        val placeId = PreferencesHelper.selectedPlaceId
        device.placeId = placeId.toString()

        // subscribeOn(Schedulers.io()) keeps the repository call off the main thread, and the
        // results come back on the main thread so the LiveData and UI calls are made there.
        disposable = repository.updateVideoDevice(placeId, device)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                disposable?.dispose()
                startSuccessScreen(activity)
            }, {
                disposable?.dispose()
                // The failure is posted through LiveData for the observer to show, and the
                // throwable is logged under the "UpdateDevice" tag.
                onError(activity.getString(R.string.unable_to_edit_device))
                Timber.tag("UpdateDevice").e(it, it.localizedMessage)
            })
    }

    private fun startSuccessScreen(context: Activity) {
        context.startActivity(
            Intent(
                context,
                EditVideoDevicePasswordSuccessActivity::class.java
            )
        )
        // The edit screen finishes so that Back from the success screen cannot return to the form.
        context.finish()
    }

    private fun onError(message: String) {
        showLoadingDialogLiveData.value = false
        errorDialogLiveData.value = message
    }

    /**
     * Disposing here stops any pending callback from touching the Activity after the ViewModel is
     * gone.
     */
    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

}
