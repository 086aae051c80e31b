/*
 * Drives a screen where the user sets a service port for a new video device, then connects to the
 * device through the Dahua SDK and registers it with the backend. Intent extras seed the device
 * and the entered info, and each port edit updates whether continue is enabled. On continue, any
 * existing connection is deleted and a new one opened. Cameras and type are copied from that
 * connection, and the device is created in the repository, after which the connection is deleted
 * again and the success screen opens. All subscriptions share one CompositeDisposable, and
 * LiveData fields carry loading, error and port state to the view.
 */
package br.com.pelretra.integrador.modules.addDeviceServicePort

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.helpers.ErrorHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

/*
 * View model of the add device service port screen.
 * The data in this viewModel is initialized from the view's outside intent extras.
 */
class AddDeviceServicePortViewModel : ViewModel() {
    private var videoDevice: VideoDevice? = null
    private var newDeviceInfo: NewDeviceInfo? = null

    var showLoadingDialogLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var continueEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var errorDialogLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    var servicePortLiveData: MutableLiveData<Int> = MutableLiveData()

    private val repository: DevicesApiRepository = DevicesApiRepositoryImpl()
    private val disposables: CompositeDisposable = CompositeDisposable()

    init {
        continueEnabledLiveData.value = false
    }

    /**
     * Has to run before the other public methods, because they read videoDevice and newDeviceInfo.
     * A null bundle leaves both fields null.
     */
    fun initWithExtras(activity: Activity, extras: Bundle?) {
        this.videoDevice = extras?.getParcelable("videoDevice")
        this.newDeviceInfo = extras?.getParcelable("newDeviceInfo")

        setupForDeviceInfo(activity)
    }

    private fun setupForDeviceInfo(activity: Activity) {
        // The let block yields Unit, so the elvis finishes the activity only when newDeviceInfo is
        // null. A missing port shows VideoDevice.Defaults.SERVICE_PORT.
        newDeviceInfo?.let { newDeviceInfo ->
            this.servicePortLiveData.value = newDeviceInfo.servicePort ?: VideoDevice.Defaults.SERVICE_PORT
        } ?: activity.finish()
    }

    fun onServicePortChanged(servicePort: Int?) {
        // A null port, for example from an empty field, is stored as null and so disables
        // continue.
        newDeviceInfo?.servicePort = servicePort

        updateContinueEnabledState()
    }

    private fun updateContinueEnabledState() {
        // Also false when newDeviceInfo is null, so continue stays disabled without device info.
        continueEnabledLiveData.value = newDeviceInfo?.servicePort != null
    }

    fun continueClicked(activity: Activity) {
        // With no videoDevice nothing happens, and no loading dialog is shown.
        videoDevice?.let { device ->
            showLoadingDialogLiveData.value = true
            connectToDevice(activity, device)
        }
    }

    fun loadingCancelled() {
        // clear() cancels in-flight work but leaves the container usable for a later continue. The
        // dispose() in onCleared instead disposes anything added afterwards.
        disposables.clear()
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    private fun connectToDevice(activity: Activity, videoDevice: VideoDevice) {
        // Copies the entered name, credentials and port onto the device before any SDK call uses
        // it.
        fillDeviceInfo(videoDevice)

        // Deletion runs first. The observeOn(io) puts getOrConnect on an IO thread, and the later
        // observeOn(main) is needed because LiveData.value may only be set on the main thread.
        val disposable = DahuaSDK.deleteConnection(videoDevice)
                .observeOn(Schedulers.io())
                .flatMap { DahuaSDK.getOrConnect(videoDevice) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( { connection ->
                    videoDevice.cameras = connection.device.cameras
                    // Example: 4 cameras gives DVR, while 1 or 0 cameras gives CAMERA.
                    videoDevice.type = if (connection.device.cameras.size > 1) VideoDevice.Type.DVR else VideoDevice.Type.CAMERA

                    registerNewDevice(activity, videoDevice)
                }, { error ->
                    onError(error.message ?: activity.getString(R.string.unable_to_connect_device))
                    showLoadingDialogLiveData.value = false
                    Timber.tag("DahuaConnection").e(error, error.localizedMessage)
                })
        disposables.add(disposable)
    }

    private fun registerNewDevice(activity: Activity, device: VideoDevice) {
        fillDeviceInfo(device)

        val placeId = PreferencesHelper.selectedPlaceId

        // Nullable chain. doOnNext replaces videoDevice with the repository's emitted device, so
        // the success screen and deviceRegistered pass that object. A failure in the later
        // deleteConnection is reported with the registration error text.
        val disposable = repository.createVideoDevice(device, placeId)
                ?.subscribeOn(Schedulers.io())
                ?.doOnNext { videoDevice = it }
                ?.flatMap {  DahuaSDK.deleteConnection(device) }
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe( {
                    showLoadingDialogLiveData.value = false
                    startSuccessScreen(activity)
                }, { error ->
                    onError(ErrorHelper.parseError(error) ?: activity.getString(R.string.unable_to_register_device))
                    Timber.tag("CreateDevice").e(error, error.localizedMessage)
                })
        disposable?.let { disposables.add(it) }
    }

    /**
     * Returns both extras so the caller can restore what was entered.
     */
    fun deviceRegistrationFailed(activity: Activity) {
        val intent = Intent()
        videoDevice?.let {
            intent.putExtra("videoDevice", it)
        }
        newDeviceInfo?.let {
            intent.putExtra("newDeviceInfo", it)
        }
        activity.setResult(ResultCodes.DEVICE_REGISTRATION_FAILED, intent)
        activity.finish()
    }

    private fun fillDeviceInfo(device: VideoDevice) {
        device.name = newDeviceInfo?.name
        // Missing credentials become empty strings, while a missing name stays null.
        device.user = newDeviceInfo?.username ?: ""
        device.password = newDeviceInfo?.password ?: ""
        device.servicePort = newDeviceInfo?.servicePort ?: VideoDevice.Defaults.SERVICE_PORT
        device.placeId = PreferencesHelper.selectedPlaceId.toString()
    }

    fun deviceRegistered(activity: Activity) {
        val intent = Intent()
        videoDevice?.let {
            intent.putExtra("videoDevice", it)
        }
        activity.setResult(ResultCodes.DEVICE_REGISTERED_SUCCESFULLY, intent)
        activity.finish()
    }

    private fun startSuccessScreen(activity: Activity) {
        val intent = Intent(activity, AddDeviceSuccessActivity::class.java)
        videoDevice?.let {
            intent.putExtra("videoDevice", it)
        }

        // The result arrives in the activity's onActivityResult with
        // RequestCodes.ADD_DEVICE_SUCCESS.
        activity.startActivityForResult(intent, RequestCodes.ADD_DEVICE_SUCCESS)
    }

    /**
     * Hides the loading dialog, then emits the message through SingleLiveEvent so it is delivered
     * once.
     */
    private fun onError(errorMessage: String) {
        showLoadingDialogLiveData.value = false
        errorDialogLiveData.value = errorMessage
    }
}
