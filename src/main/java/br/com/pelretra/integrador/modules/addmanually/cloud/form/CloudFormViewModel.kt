/*
 * Drives a form that connects to a video device over P2P through DahuaSDK and then either
 * registers it or updates it, for the place id stored in PreferencesHelper. addButtonClicked
 * builds the device, and connectToDevice drops any old connection and opens a new one. It then
 * goes to updateVideoDevice when the LiveData device has an id, or to registerNewDevice otherwise.
 * Results reach the screen through the loading, error and success LiveData fields. One disposable
 * field holds whichever chain is running; each callback disposes it, and onCleared disposes it if
 * still active. initWithExtras must run before the add button so that an edited device's id is
 * known.
 */
package br.com.pelretra.integrador.modules.addmanually.cloud.form

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.modules.editVideoDevicePassword.EditVideoDevicePasswordActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.helpers.ErrorHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class CloudFormViewModel : ViewModel() {

    /**
     * Set to true when the connection starts and back to false in each success and error callback
     * below.
     */
    var showLoadingDialogLiveData = SingleLiveEvent<Boolean>()
    var errorDialogLiveData = SingleLiveEvent<String>()
    var videoDeviceLiveData = MutableLiveData<VideoDevice>()
    var showSuccessDialog = SingleLiveEvent<Boolean>()

    private var isEditing: Boolean = false

    private var repository: DevicesApiRepository = DevicesApiRepositoryImpl()
    private var disposable: Disposable? = null

    /**
     * Null extras or a missing key leave the value null and isEditing false, so the form will
     * register a new device.
     */
    fun initWithExtras(extras: Bundle?) {
        videoDeviceLiveData.value = extras?.getParcelable("videoDevice")
        isEditing = videoDeviceLiveData.value != null
    }

    fun addButtonClicked(
        activity: Activity,
        name: String,
        serial: String,
        port: Int,
        httpPort: Int = 80,
        minPort: Int = 1024,
        maxPort: Int = 2000,
        user: String,
        password: String
    ) {

        // The id starts null; an existing id is copied in only after connecting, when an edited
        // device is present. Unless the caller passes others, the ports default to 80, 1024 and
        // 2000.
        val videoDevice = VideoDevice(
            null,
            name,
            user,
            password,
            VideoDevice.Defaults.LOCAL_HOST_IP,
            port,
            serial
        )

        videoDevice.httpMaxPort = maxPort
        videoDevice.httpMinPort = minPort
        videoDevice.httpPort = httpPort
        videoDevice.isP2P = true

        // Loading is shown before any async work begins; every error path hides it again through
        // onError.
        showLoadingDialogLiveData.value = true
        connectToDevice(activity, videoDevice)
    }

    /**
     * The password screen opens only through the confirm action of the dialog.
     */
    fun updatePasswordButtonClicked(context: Activity) {
        DialogHelper.createYesNoDialog(
            context,
            R.string.attention,
            R.string.edit_device_password_attention,
            { goToEditVideoDevicePasswordActivity(context) } ,
            null).show()
    }

    /**
     * With no device in the LiveData, the intent is sent without the extra.
     */
    private fun goToEditVideoDevicePasswordActivity(context: Activity) {
        val intent = Intent(context, EditVideoDevicePasswordActivity::class.java)
        videoDeviceLiveData.value?.let {
            intent.putExtra("videoDevice", it)
        }
        context.startActivity(intent)
    }

    fun onSuccessConfirmationDismiss(activity: Activity) {
        activity.finish()
    }

    /**
     * Returns the current device to the caller without opening the success screen.
     */
    fun deviceRegistered(activity: Activity) {
        val results = Intent()
        videoDeviceLiveData.value?.let { results.putExtra("videoDevice", it) }
        activity.setResult(ResultCodes.DEVICE_REGISTERED_SUCCESFULLY, results)
        activity.finish()
    }

    private fun connectToDevice(activity: Activity, videoDevice: VideoDevice) {
        // deleteConnection runs first, so createConnection starts from a clean state. The switch
        // to io before flatMap runs connection creation off the main thread. The switch back to
        // main before subscribe lets the callbacks set LiveData values.
        disposable = DahuaSDK.deleteConnection(videoDevice)
            .observeOn(Schedulers.io())
            .flatMap { DahuaSDK.createConnection(videoDevice) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { dahuaDVRConnection ->
                    disposable?.dispose()
                    videoDevice.cameras = dahuaDVRConnection.device.cameras
                    // For example, a device reporting 4 cameras becomes DVR; one reporting 1 or 0
                    // becomes CAMERA.
                    videoDevice.type = if (dahuaDVRConnection.device.cameras.size > 1) {
                        VideoDevice.Type.DVR
                    } else {
                        VideoDevice.Type.CAMERA
                    }

                    // An id from the device being edited means update. Otherwise this device is
                    // registered and, once saved, becomes the LiveData value, so the success screen
                    // and deviceRegistered carry the newly built device.
                    val id = videoDeviceLiveData.value?.id
                    id?.let {
                        videoDevice.id = id
                        updateVideoDevice(activity, videoDevice)
                    } ?: run {
                        registerNewDevice(activity, videoDevice)
                    }
                },
                { error ->
                    disposable?.dispose()
                    // Tears down the failed connection; errors from this cleanup are only logged.
                    DahuaSDK.deleteConnection(videoDevice)
                        .subscribe({ }, { Timber.tag("DahuaConnection").e(it) })
                    // Falls back to a resource string when the error has no localized message.
                    onError(error.localizedMessage ?: activity.getString(R.string.unable_to_connect_device))
                    Timber.tag("DahuaConnection").e(error.localizedMessage, error)
                }
            )
    }

    private fun registerNewDevice(activity: Activity, videoDevice: VideoDevice) {
        val selectedPlaceId = PreferencesHelper.selectedPlaceId
        // The place id is stored on the device as a string, and the same preference value goes to
        // the repository call.
        videoDevice.placeId = selectedPlaceId.toString()

        // If the repository returns null, nothing is subscribed and the disposable becomes null.
        disposable = repository.createVideoDevice(videoDevice, selectedPlaceId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    disposable?.dispose()
                    showLoadingDialogLiveData.value = false
                    // The saved device replaces the LiveData value before startSuccessScreen reads
                    // it for the intent.
                    videoDeviceLiveData.value = videoDevice
                    startSuccessScreen(activity)
                },
                { error ->
                    disposable?.dispose()
                    onError(ErrorHelper.parseError(error) ?: activity.getString(R.string.unable_to_register_device))
                    Timber.tag("CreateDevice").e(error, error.localizedMessage)
                })
    }

    private fun updateVideoDevice(activity: Activity, videoDevice: VideoDevice) {
        val selectedPlaceId = PreferencesHelper.selectedPlaceId
        videoDevice.placeId = selectedPlaceId.toString()

        disposable = repository.updateVideoDevice(selectedPlaceId, videoDevice)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    disposable?.dispose()
                    showLoadingDialogLiveData.value = false
                    // Editing ends with a dialog and keeps this screen open; registration leaves
                    // for the success screen instead.
                    showSuccessDialog.value = true
                },
                { error ->
                    disposable?.dispose()
                    // Unlike registration, a fixed message is shown whatever the error was.
                    onError(activity.getString(R.string.unable_to_edit_device))
                    Timber.tag("CreateDevice").e(error, error.localizedMessage)
                })
    }

    private fun startSuccessScreen(activity: Activity) {
        val intent = Intent(activity, AddDeviceSuccessActivity::class.java)
        videoDeviceLiveData.value?.let {
            intent.putExtra("videoDevice", it)
        }

        // The success screen starts and this activity finishes in the same step. The same intent,
        // carrying the device, is also set as the result data with DEVICE_REGISTERED_SUCCESFULLY
        // for the caller.
        activity.startActivityForResult(intent, RequestCodes.ADD_DEVICE_SUCCESS)
        activity.setResult(ResultCodes.DEVICE_REGISTERED_SUCCESFULLY, intent)
        activity.finish()
    }


    private fun onError(message: String) {
        showLoadingDialogLiveData.value = false
        errorDialogLiveData.value = message
    }

    override fun onCleared() {
        // Stops any connection or repository chain still running, so its callbacks do not reach an
        // activity that is gone.
        disposable?.dispose()
        super.onCleared()
    }

}
