/*
 * Holds the state of the camera list screen: it loads a video device through DahuaSDK, tracks an
 * editing toggle and saves a new camera order through the devices repository. Results reach the
 * activity only through live data, namely the device, the editing flag, loading visibility and a
 * pair of string resource ids for a message dialog. Connecting and saving run on the io scheduler
 * and deliver on the main thread, where the live data values are set.
 */
package br.com.pelretra.integrador.modules.devicecameras

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.model.CameraOrdering
import br.com.pelretra.integrador.model.CamerasOrderingRequest
import br.com.pelretra.integrador.modules.playback.PlaybackActivity
import br.com.pelretra.integrador.utils.extensions.toArrayList
import br.com.pelretra.integrador.utils.helpers.PlacesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class DeviceCamerasViewModel : ViewModel() {
    var videoDeviceLiveData: MutableLiveData<VideoDevice?> = MutableLiveData()
    /**
     * The last loaded device, used to compare a new order against and updated after a successful
     * save.
     */
    private var videoDevice: VideoDevice? = null

    var isEditingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Starts false, but isEditingLiveData has no value until the first toggle, which is why the
     * activity falls back to false.
     */
    private var isEditing = false

    var showLoadingDialogLiveData: MutableLiveData<Boolean?> = MutableLiveData()
    var messageDialogLiveData: SingleLiveEvent<Pair<Int, Int>> = SingleLiveEvent()

    var disposable: Disposable? = null
    private var orderingDisposable: Disposable? = null

    fun loadVideoDevice(videoDevice: VideoDevice) {
        // Set before subscribing; both the success and the error branch set it back to false.
        showLoadingDialogLiveData.value = true

        disposable = DahuaSDK.getOrConnect(videoDevice)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dahuaDVRConnection ->
                    disposable?.dispose()
                    showLoadingDialogLiveData.value = false

                    // Stored for later comparisons and published so the observer can fill the
                    // grid.
                    this.videoDevice = dahuaDVRConnection.device
                    videoDeviceLiveData.value = dahuaDVRConnection.device
                }, {
                    disposable?.dispose()
                    showLoadingDialogLiveData.value = false

                    // A failure is only logged; no dialog is shown, and the published device keeps
                    // its previous value.
                    Timber.tag("DahuaError").e(it, it.localizedMessage)
                })
    }

    fun onCameraSelected(context: Context, camera: Camera) {
        val intent = Intent(context, PlaybackActivity::class.java)
        // Playback receives a list holding only this one camera under "cameras".
        intent.putParcelableArrayListExtra("cameras", arrayListOf(camera))

        context.startActivity(intent)
    }

    fun editButtonClicked(items: List<Camera?>?) {
        // The first click turns false into true and enters editing without saving; the second
        // click turns it back to false and checks the order.
        isEditing = !isEditing
        isEditingLiveData.value = isEditing

        // Compared with equals. For example, stored [A, B] dragged to [B, A] differs, so a save is
        // sent; an unchanged [A, B] sends nothing.
        if (!isEditing && items != videoDevice?.cameras && items != null) {
            updateCamerasOrdering(items)
        }
    }

    private fun updateCamerasOrdering(items: List<Camera?>) {
        // With no selected place or no device id, the method returns without showing a loading or
        // message dialog.
        val placeId = PlacesHelper.getSelectedPlace()?.id ?: return
        val videoDeviceId = videoDevice?.id ?: return

        // Each camera's id is paired with its new position, e.g. [B, A] becomes (B.id, 0) and
        // (A.id, 1); a null camera gives a null id.
        val cameraOrdering = items.mapIndexed { index, camera ->
            CameraOrdering(camera?.id, index)
        }
        val camerasOrderingRequest = CamerasOrderingRequest(cameraOrdering)

        showLoadingDialogLiveData.value = true

        orderingDisposable = DevicesApiRepositoryImpl()
                .updateCamerasOrdering(placeId, videoDeviceId, camerasOrderingRequest)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    orderingDisposable?.dispose()
                    showLoadingDialogLiveData.value = false

                    messageDialogLiveData.value = Pair(R.string.cameras_reordering_success, R.string.success_exclamation)
                    // The stored order takes the saved list with nulls dropped, so ending editing
                    // again with the same order sends nothing.
                    videoDevice?.cameras = items.filterNotNull().toArrayList()
                }, {
                    orderingDisposable?.dispose()
                    showLoadingDialogLiveData.value = false

                    // The stored order is left unchanged, so the next end of editing with the new
                    // order sends it again.
                    messageDialogLiveData.value = Pair(R.string.default_error_message, R.string.default_error_title)
                    Timber.tag("updateCamerasOrdering").e(it, it.localizedMessage)
                })
    }

    override fun onCleared() {
        // Stops any pending connection or save once the view model is cleared.
        disposable?.dispose()
        orderingDisposable?.dispose()
        super.onCleared()
    }
}
