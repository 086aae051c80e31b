/*
 * Validates the form values, then connects to the video device received in the intent extras and
 * registers it with the devices API for the selected place. continueClicked checks the fields and
 * calls createDevice, which writes the credentials into the device. connectToDevice then opens a
 * connection through DahuaSDK, and on success registerDevice sends the device to the repository.
 * Results reach the activity only through the three live data fields, and one disposable field
 * holds whichever request is running.
 */
package br.com.pelretra.integrador.modules.addVideoDevice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.utils.helpers.ErrorHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class AddVideoDeviceViewModel: ViewModel() {

    private var repository: DevicesApiRepository = DevicesApiRepositoryImpl()
    /**
     * This holds the connection subscription first and is then overwritten by the registration
     * subscription. onCleared disposes whichever one is current.
     */
    private var disposable: Disposable? = null
    /**
     * Read from the "videoDevice" extra and returned by successConfirmed under the same key.
     * createDevice edits it in place.
     */
    private var videoDevice: VideoDevice? = null

    var showLoadingDialogLiveData: SingleLiveEvent<Boolean> =
        SingleLiveEvent()

    var errorDialogLiveData: SingleLiveEvent<String> =
        SingleLiveEvent()

    /**
     * A plain MutableLiveData keeps its last value, so a new observer, such as a recreated
     * activity, receives true again and shows the dialog once more.
     */
    var deviceRegisteredLiveData: MutableLiveData<Boolean> =
        MutableLiveData()

    fun initWithExtras(extras: Bundle?) {
        videoDevice = extras?.getParcelable("videoDevice")
    }

    fun continueClicked(
        activity: Activity,
        deviceName: String,
        username: String,
        password: String,
        servicePort: Int?
    ) {

        // The checks run in a fixed order and stop at the first failure. With a blank name and a
        // blank password, only the name message is posted.
        if (deviceName.isBlank()) {
            errorDialogLiveData.value =
                activity.getString(R.string.null_device_name_error_message)

            return
        }

        if (username.isBlank()) {
            errorDialogLiveData.value =
                activity.getString(R.string.null_username_error_message)

            return
        }

        if (password.isBlank()) {
            errorDialogLiveData.value =
                activity.getString(R.string.null_password_error_message)

            return
        }

        if (servicePort == null) {
            errorDialogLiveData.value =
                activity.getString(R.string.null_service_port_error_message)

            return
        }

        createDevice(activity, deviceName, username, password, servicePort)
    }

    fun successConfirmed(activity: Activity) {
        //Return the created device to the caller
        val resultData = Intent().apply {
            putExtra("videoDevice", videoDevice)
        }

        activity.setResult(Activity.RESULT_OK, resultData)
        activity.finish()
    }

    private fun createDevice(
        activity: Activity,
        deviceName: String,
        username: String,
        password: String,
        servicePort: Int
    ) {
        // The credentials are written into the device from the extras in place, and isP2P is
        // always set to true here.
        videoDevice?.let {
            it.user = username
            it.password = password
            it.servicePort = servicePort
            it.isP2P = true
        }

        val placeId = PreferencesHelper.selectedPlaceId

        // Loading is shown and the connection started only when a device came in through the
        // extras.
        videoDevice?.let {
            showLoadingDialogLiveData.value = true
            connectToDevice(activity, it, placeId, deviceName)
        }
    }

    private fun connectToDevice(
        activity: Activity,
        videoDevice: VideoDevice,
        placeId: Int,
        deviceName: String
    ) {
        // The work runs on the IO scheduler and the callbacks run on the main thread, so they can
        // set live data values directly.
        disposable = DahuaSDK.getOrConnect(videoDevice)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                disposable?.dispose()
                // The device emitted by the connection is the one that gets registered.
                registerDevice(activity, it.device, placeId, deviceName)
            }, {
                disposable?.dispose()
                onError(activity.getString(R.string.error_connecting_to_device))
                Timber.tag("DahuaConnection").e(it, it.localizedMessage)
            })
    }

    private fun registerDevice(
        activity: Activity,
        device: VideoDevice,
        placeId: Int,
        deviceName: String
    ) {

        // The place id is stored on the device as a string but passed to the repository as an Int;
        // for example, 7 becomes "7".
        device.placeId = placeId.toString()
        device.name = deviceName

        disposable = repository.createVideoDevice(device, placeId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                disposable?.dispose()
                showLoadingDialogLiveData.value = false
                deviceRegisteredLiveData.value = true
            }, {
                disposable?.dispose()

                // Uses the message that ErrorHelper extracts from the error, or falls back to the
                // generic registration message when it returns null.
                val errorMessage = ErrorHelper.parseError(it)
                    ?: activity.getString(R.string.unable_to_register_device)

                onError(errorMessage)
                Timber.tag("CreateDevice").e(it, it.localizedMessage)
            })
    }

    /**
     * Both failure paths go through here, so loading is hidden before the error is posted.
     */
    private fun onError(message: String) {
        showLoadingDialogLiveData.value = false
        errorDialogLiveData.value = message
    }

    /**
     * Stops a request that is still running when the view model is discarded, so its callbacks no
     * longer update live data or the activity.
     */
    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
