/*
 * ViewModel behind the screen that adds or edits a camera reached by IP or DDNS address.
 * onAddClicked checks the form values. In create mode it builds a new device and asks for
 * confirmation; in edit mode, entered through setVideoDevice, it updates the held device and calls
 * onAddConfirmationClicked at once. That method calls DahuaSDK.deleteConnection and then
 * createConnection, and on success registers or updates the device through the repository. Results
 * reach the UI through the LiveData fields, and every subscription sits in one CompositeDisposable
 * that is cleared before each new attempt and disposed in onCleared.
 */
package br.com.pelretra.integrador.modules.addmanually.ipddns

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.modules.editVideoDevicePassword.EditVideoDevicePasswordActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.helpers.ErrorHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class IpDdnsViewModel : ViewModel() {

    var isLoadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var errorLiveData: MutableLiveData<String> = MutableLiveData()
    var registeredSuccessfully: MutableLiveData<Boolean> = MutableLiveData()
    var videoDeviceLiveData: MutableLiveData<VideoDevice> = MutableLiveData()
    var showSuccessDialog: SingleLiveEvent<Boolean> = SingleLiveEvent()
    var showAddConfirmationLiveEvent: SingleLiveEvent<Boolean> = SingleLiveEvent()

    private val repository: DevicesApiRepository = DevicesApiRepositoryImpl()
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Device being created or edited; after a successful register or update it is replaced by the
     * device the repository emits.
     */
    private var videoDevice: VideoDevice? = null
    /**
     * Only setVideoDevice sets this to true, and nothing sets it back, so it picks the update path
     * over the register path for the rest of the ViewModel's life.
     */
    private var isEditing: Boolean = false

    fun setVideoDevice(videoDevice: VideoDevice) {
        this.videoDevice = videoDevice
        this.isEditing = true
        this.videoDeviceLiveData.value = videoDevice
    }

    fun onAddClicked(
        activity: Activity?,
        name: String?,
        ipOrAddress: String?,
        port: String?,
        user: String?,
        password: String?
    ) {
        if (activity == null || name == null || ipOrAddress == null || port == null || user == null || password == null) {
            errorLiveData.value = activity?.getString(R.string.default_error_message)
            return
        }

        if (isEditing) {
            // If videoDevice is null the update is skipped, and onAddConfirmationClicked then
            // posts the default error.
            videoDevice?.updateVideoDevice(name, ipOrAddress, port, user, password)
            onAddConfirmationClicked(activity)
        } else {
            // createDevice calls port.toInt(), so non-numeric text such as "80a" throws
            // NumberFormatException out of this method.
            videoDevice = createDevice(
                name,
                ipOrAddress,
                port,
                user,
                password,
                PreferencesHelper.selectedPlaceId
            )

            // Create mode stops here; nothing is sent until onAddConfirmationClicked is called.
            showAddConfirmationLiveEvent.value = true
        }
    }

    fun onAddConfirmationClicked(activity: Activity) {
        // The local copy allows a smart cast to non-null and gives the chain a stable reference
        // even if the field is reassigned later.
        val videoDevice = videoDevice
        if (videoDevice == null) {
            errorLiveData.value = activity.getString(R.string.default_error_message)
            return
        }

        isLoadingLiveData.value = true

        // Clearing drops any earlier attempt still running, so two chains cannot both post
        // results; unlike dispose, clear leaves the container usable.
        disposables.clear()

        // Because of flatMap, createConnection starts only after deleteConnection emits, and an
        // error from either step goes to the error lambda.
        val disposable = DahuaSDK.deleteConnection(videoDevice)
            .flatMap {
                DahuaSDK.createConnection(
                    videoDevice
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { connection ->
                    val placeId: Int = PreferencesHelper.selectedPlaceId
                    if (isEditing) {
                        updateVideoDevice(activity, connection.device, placeId)
                    } else {
                        registerDevice(activity, connection.device, placeId)
                    }
                },
                {
                    // localizedMessage can be null, so the string resource serves as the fallback.
                    val errorMessage: String = it.localizedMessage
                        ?: activity.getString(R.string.unable_to_connect_device)
                    onError(errorMessage)
                }
            )

        disposable?.let { disposables.add(it) }
    }

    fun updatePasswordButtonClicked(context: Context) =
        DialogHelper.createYesNoDialog(
            context,
            R.string.attention,
            R.string.edit_device_password_attention,
            { goToEditVideoDevicePasswordActivity(context) },
            null
        ).show()

    fun goToEditVideoDevicePasswordActivity(context: Context) {
        val intent = Intent(context, EditVideoDevicePasswordActivity::class.java)
        videoDeviceLiveData.value?.let {
            intent.putExtra("videoDevice", it)
        }
        context.startActivity(intent)
    }

    /**
     * Drops the running chain without resetting isLoadingLiveData.
     */
    fun cancelConnection() {
        disposables.clear()
    }

    override fun onCleared() {
        // dispose, not clear, because the container is not used again after onCleared.
        disposables.dispose()
        super.onCleared()
    }

    fun showSuccessScreen(activity: Activity) {
        // Stops any pending chain before leaving the screen; the intent carries the device last
        // stored in videoDevice.
        disposables.clear()
        val intent = Intent(activity, AddDeviceSuccessActivity::class.java)
        videoDevice?.let {
            intent.putExtra("videoDevice", it)
        }
        activity.startActivityForResult(intent, RequestCodes.ADD_DEVICE_SUCCESS)
    }

    fun onSuccessConfirmationDismiss(activity: Activity?) {
        activity?.finish()
    }

    private fun createDevice(
        name: String,
        ipOrAddress: String,
        port: String,
        user: String,
        password: String,
        placeId: Int
    ): VideoDevice =
        VideoDevice(
            VideoDevice.Type.CAMERA,
            name,
            user,
            password,
            ipOrAddress,
            port.toInt(),
            null,
            placeId.toString()
        ).apply {
            // Marks the device as address-based rather than P2P.
            isP2P = false
        }

    private fun registerDevice(activity: Activity, device: VideoDevice, placeId: Int) {
        // The safe calls mean nothing subscribes if the repository returns null. doOnNext stores
        // the server's device before the SDK connection is deleted, and success is posted only
        // after deleteConnection emits.
        val disposable = repository.createVideoDevice(device, placeId)
            ?.doOnNext { this.videoDevice = it }
            ?.flatMap {
                // Deletes the connection opened in onAddConfirmationClicked, and only after
                // registration has emitted.
                DahuaSDK.deleteConnection(device)
            }
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    isLoadingLiveData.value = false
                    registeredSuccessfully.value = true
                },
                {
                    // parseError's result is used when non-null; otherwise the generic
                    // registration message is used.
                    val errorMessage: String = ErrorHelper.parseError(it)
                        ?: activity.getString(R.string.unable_to_register_device)
                    onError(errorMessage)
                    Timber.tag("CreateDevice").e(it, it.localizedMessage)
                }
            )

        disposable?.let { disposables.add(it) }
    }

    private fun updateVideoDevice(activity: Activity, device: VideoDevice, placeId: Int) {
        val disposable = repository.updateVideoDevice(placeId, device)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    // Keeps the repository's returned copy, so showSuccessScreen passes the
                    // updated device.
                    this.videoDevice = it
                    isLoadingLiveData.value = false
                    showSuccessDialog.value = true
                },
                {
                    val errorMessage: String = ErrorHelper.parseError(it)
                        ?: activity.getString(R.string.unable_to_edit_device)
                    onError(errorMessage)
                    Timber.tag("CreateDevice").e(it.localizedMessage, it)
                }
            )

        disposable?.let { disposables.add(it) }
    }

    /**
     * Ends the loading state and posts the message together, so every failure path leaves the UI
     * in the same state.
     */
    private fun onError(message: String) {
        isLoadingLiveData.value = false
        errorLiveData.value = message
    }

}
