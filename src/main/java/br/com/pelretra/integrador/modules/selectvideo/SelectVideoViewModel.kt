/*
 * Holds the state of the camera selection screen: it loads the place's video devices, tracks
 * single or multiple selection, and ends the host activity with the picked cameras as its result.
 * initWithExtras must be called first, because it reads the launch options and starts the fetch,
 * whose outcome is published through videoDevicesLiveData. A click either returns one camera at
 * once or, after a long click turns on multiple selection, toggles the camera in a list that
 * finishSelection returns. The only background work is the fetch subscription, which is disposed
 * when it completes, fails, or the view model is cleared.
 */
package br.com.pelretra.integrador.modules.selectvideo

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.extensions.toArrayList
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class SelectVideoViewModel : ViewModel() {

    var videoDevicesLiveData = MutableLiveData<List<VideoDevice>>()

    var selectedCamerasLiveData = MutableLiveData<List<Camera>>()

    var selectedCameraIdLiveData = MutableLiveData<Int>()

    var multipleSelectionModeLiveData = MutableLiveData<Boolean>()

    var showLoadingDialogLiveData = SingleLiveEvent<Boolean>()

    private var devicesRepository: DevicesApiRepository = DevicesApiRepositoryImpl()

    private var disposable: Disposable? = null

    private var selectedCameraId: Int? = null

    /**
     * Whether the caller allows multiple selection; multipleSelectionMode records whether a long
     * click has actually turned it on.
     */
    private var isMultipleSelectionEnabled: Boolean = false

    private var multipleSelectionMode: Boolean = false

    private var filterIpDdnsDvrs: Boolean = false

    /**
     * Cameras picked in multiple selection mode, in pick order.
     */
    private var cameras: MutableList<Camera> = mutableListOf()

    private val crashlytics: FirebaseCrashlytics = FirebaseCrashlytics.getInstance()

    fun initWithExtras(extras: Bundle?) {
        isMultipleSelectionEnabled = extras?.getBoolean("multipleSelectionEnabled") ?: false
        filterIpDdnsDvrs = extras?.getBoolean("isFromLinkSectors", false) ?: false
        // Bundle.getInt returns 0 when the key is missing, so that case reaches
        // setSelectedCameraId as 0.
        extras?.getInt("cameraId")?.let { setSelectedCameraId(it) }
        val selectedCameras: ArrayList<Camera> = extras?.getParcelableArrayList<Camera>("cameras") ?: arrayListOf()
        fetchVideoDevices(
            selectedCameras,
            PreferencesHelper.selectedPlaceId
        )
    }

    fun onCameraClicked(camera: Camera, activity: Activity) {
        if (multipleSelectionMode) {
            updateCameras(camera)
        } else {
            sendCameraAsResult(camera, activity)
        }
    }

    fun onCameraLongClicked(camera: Camera, activity: Activity) {
        // The mode switches on once and stays on. The long-pressed camera is then handled as a
        // normal click, so it becomes the first pick. Without permission, a long click acts like a
        // click.
        if (isMultipleSelectionEnabled && !multipleSelectionMode) {
            multipleSelectionMode = true
            multipleSelectionModeLiveData.value = true
        }
        onCameraClicked(camera, activity)
    }

    fun finishSelection(activity: Activity) {
        val data = Intent().apply {
            putParcelableArrayListExtra("cameras", cameras.toArrayList())
        }
        activity.run {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun updateCameras(camera: Camera) {
        // contains and remove use Camera equality, so clicking a picked camera again removes it.
        if (cameras.contains(camera)) {
            cameras.remove(camera)
        } else {
            cameras.add(camera)
        }
        selectedCamerasLiveData.value = cameras
    }

    private fun sendCameraAsResult(camera: Camera, activity: Activity) {
        // Both branches send the clicked camera as a one-item list under cameras.
        val data = Intent().apply {
            putParcelableArrayListExtra("cameras", arrayListOf(camera))
        }
        activity.run {
            // Distinct result code when the already selected camera is picked again
            if(camera.id == selectedCameraId) {
                setResult(ResultCodes.DEVICE_REMOVED, data)
            } else {
                setResult(Activity.RESULT_OK, data)
            }
            finish()
        }
    }

    private fun setSelectedCameraId(cameraId: Int) {
        // Negative ids clear the selection: -1 gives null, while 7 stays 7.
        selectedCameraId = if(cameraId < 0) null else cameraId
        selectedCameraIdLiveData.value = selectedCameraId
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    private fun fetchVideoDevices(selectedCameras: List<Camera>, placeId: Int) {
        showLoadingDialogLiveData.value = true
        // The fetch runs on the io scheduler and its results arrive on the main thread, where
        // LiveData values are set directly.
        disposable = devicesRepository.fetchVideoDevices(placeId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                object : Consumer<List<VideoDevice>> {
                    override fun accept(devices: List<VideoDevice>) {
                        disposable?.dispose()
                        var filteredDevices = devices
                        if(filterIpDdnsDvrs){
                            filteredDevices = devices.filter { device ->
                                device.isP2P
                            }
                        }

                        for (device in filteredDevices) {
                            // Gives each camera a back-reference to its device before the list is
                            // filtered.
                            device.cameras.forEach { camera ->
                                camera?.device = device
                            }

                            // Hide cameras that were already selected
                            device.cameras = device.cameras
                                .filter { camera -> !selectedCameras.contains(camera) }.toArrayList()
                        }

                        // Devices left without cameras are dropped. For example, if cameras A and
                        // B belong to a device and A is already selected, that device keeps only
                        // B, while a device holding only A disappears.
                        videoDevicesLiveData.value = filteredDevices.filter { it.cameras.isNotEmpty() }.toArrayList()
                        showLoadingDialogLiveData.value = false
                    }
                },
                object : Consumer<Throwable> {
                    override fun accept(t: Throwable?) {
                        disposable?.dispose()
                        // On failure the device list is not published; the error is recorded and
                        // the dialog is hidden.
                        t?.let { crashlytics.recordException(it) }
                        showLoadingDialogLiveData.value = false
                    }
                }
            )
    }
}
