/*
 * Drives the add and edit form for a video device and reports outcomes through LiveData: a loading
 * flag plus one-shot events for success, toast errors, error dialogs, an invalid serial and a
 * group name. saveDevice chooses between registering and updating. Registration connects to the
 * device, checks its id against VideoManager, creates it through VideoDeviceRepository and writes
 * the returned ids back to the device; any failure disconnects it. An update reconfigures the
 * device first and the server second, restoring the old configuration on the device if the server
 * call fails. Only one chain runs at a time, because each new save disposes the previous one.
 */
package br.com.pelretra.guardianrefactor.modules.addManually.videoForm

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.utils.enums.DeviceType
import br.com.pelretra.guardianrefactor.utils.extensions.isUUID
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.DevicePair
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoRequestModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.exceptions.InvalidSerialNumberException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

/**
 * Registers a new video device (connect, create on the cloud, take the cloud ids) or updates an
 * existing one (reconfigure the device, then the cloud; the device is set back if the cloud
 * refuses).
 */
class AddVideoViewModel : ViewModel() {
    private val videoDeviceRepository = VideoDeviceRepository()
    /**
     * Starts false, so the form is not shown as busy before any save.
     */
    private val _loadingLiveData = MutableLiveData(false)
    /**
     * The outcome streams are SingleLiveEvents, so each success or error is handled as a one-shot
     * event rather than as lasting state.
     */
    private val _successEventLiveData = SingleLiveEvent<VideoDeviceRegisterResult>()
    private val _errorEventLiveData = SingleLiveEvent<Int>()
    private val _onGroupCreatedLiveData = SingleLiveEvent<String>()
    private val _invalidSerialLiveData = SingleLiveEvent<Unit>()
    private val _showErrorDialogLiveData = SingleLiveEvent<Int>()

    val loadingLiveData: LiveData<Boolean> get() = _loadingLiveData
    val successEventLiveData: LiveData<VideoDeviceRegisterResult> get() = _successEventLiveData
    val errorEventLiveData: LiveData<Int> get() = _errorEventLiveData
    val onGroupCreatedLiveData: LiveData<String> get() = _onGroupCreatedLiveData
    val invalidSerialLiveData: LiveData<Unit> get() = _invalidSerialLiveData
    val showErrorDialogLiveData: LiveData<Int> get() = _showErrorDialogLiveData

    /**
     * Only onGroupSelected writes this; null means no group is chosen.
     */
    var groupId: Int? = null
        private set

    /**
     * Both flags feed only the analytics event sent after a successful registration; updates never
     * read them.
     */
    private var fromLocalSearch = false
    private var usedQrCode = false
    /**
     * Holds the running save chain. It is replaced on each save and disposed in onCleared, so a
     * cleared ViewModel receives no callbacks.
     */
    private var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    fun setFromLocalSearch(value: Boolean) {
        fromLocalSearch = value
    }

    fun setUsedQrCode(value: Boolean) {
        usedQrCode = value
    }

    /**
     * -1 and null both mean "no group". A known group's name is sent to the dropdown.
     */
    fun onGroupSelected(groupId: Int?) {
        // Example: -1 gives a null groupId and no event. 5 with a known group gives groupId 5 and
        // posts its name. 5 with no such group still sets groupId 5 but posts nothing.
        this.groupId = groupId?.takeIf { it != -1 }
        this.groupId?.let { id ->
            GroupManager.getGroupById(id)?.name?.let {
                _onGroupCreatedLiveData.value = it
            }
        }
    }

    fun saveDevice(videoDeviceModel: VideoDeviceModel, isEditMode: Boolean) {
        // In edit mode the model's id must match a device already held by VideoManager, otherwise
        // updateDevice does nothing.
        if (isEditMode) updateDevice(videoDeviceModel) else registerDevice(videoDeviceModel)
    }

    private fun registerDevice(videoDeviceModel: VideoDeviceModel) {
        // Set before the chain starts and cleared on success below or in onError on failure.
        _loadingLiveData.value = true
        val videoDevice = VideoDevice(videoDeviceModel)

        // Disposing any earlier chain first stops a second tap from running two registrations at
        // once; the earlier chain's callbacks no longer fire.
        disposable?.dispose()
        // Work runs on the io scheduler and results arrive on the main thread, where LiveData
        // values are set. An error from any step (connecting, the duplicate check, creation or the
        // id update) reaches onErrorResumeNext. That step disconnects the device, swallows a
        // failing disconnect through onErrorReturnItem, and re-emits the original error, so
        // onError sees the real cause.
        disposable = videoDevice.channelOperation(ChannelOperation.CONNECT, skipSavingMethod = true)
            .flatMap {
                // The device id is known only after connecting (serial or ip:port).
                if (VideoManager.checkIfAlreadyExists(videoDevice.getDeviceId))
                    // Raised before any server call, so a duplicate never reaches
                    // createVideoDevice; onError turns it into the already-registered toast.
                    Single.error(AlreadyRegisteredException())
                else
                    videoDeviceRepository.createVideoDevice(videoDevice.getVideoDeviceModel)
            }
            .flatMap { created ->
                val model = created.firstOrNull { it.deviceId == videoDevice.getDeviceId }
                    ?: created.lastOrNull()
                // The created entry whose deviceId matches the device is preferred, otherwise the
                // last entry is used. For example, a response [A, B] where neither matches picks
                // B, while an empty response fails here and leads to a disconnect.
                if (model == null) Single.error(IllegalStateException("empty response"))
                else videoDevice.channelOperation(ChannelOperation.UPDATE_IDS, deviceModel = model)
            }
            .onErrorResumeNext { error ->
                videoDevice.channelOperation(ChannelOperation.DISCONNECT)
                    .onErrorReturnItem(true)
                    .flatMap { Single.error(error) }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The local registries are changed only after every remote step has succeeded, so
                // a failed registration leaves VideoManager and GroupManager untouched.
                _loadingLiveData.value = false
                VideoManager.addVideoDevice(videoDevice)
                // This is the device's own groupId, not the ViewModel's groupId property; a device
                // without a group is added to no group.
                videoDevice.groupId?.let {
                    GroupManager.addDeviceToGroup(it, DevicePair(videoDevice.getId, DeviceType.VIDEO_DEVICE))
                }
                FirebaseAnalyticsHelper.sendRegisteredDeviceEvent(
                    "video_device",
                    fromLocalSearch,
                    usedQrCode
                )
                // The second flag is true only when a serial exists and isUUID() returns true for
                // it; a null serial gives false.
                _successEventLiveData.value = VideoDeviceRegisterResult(
                    videoDevice.getId,
                    videoDevice.getSerial?.isUUID() == true,
                    videoDevice.isCloudSupported
                )
            }, {
                Timber.tag("ADD_VIDEO").e(it)
                // Failures that onError does not recognise fall back to the generic error message.
                onError(it, R.string.default_error_message)
            })
    }

    private fun updateDevice(videoDeviceModel: VideoDeviceModel) {
        // An id not held by VideoManager returns quietly: no loading state and no event.
        val videoDevice = VideoManager.getVideoDeviceById(videoDeviceModel.id) ?: return
        // Captured before UPDATE_DEVICE runs, so the device can be set back if the server rejects
        // the new configuration.
        val oldModel = videoDevice.getVideoDeviceModel
        _loadingLiveData.value = true

        disposable?.dispose()
        // Order matters: the device is reconfigured first, and the server request is then built
        // from videoDevice's model, so it carries whatever the device holds after that step.
        disposable = videoDevice.channelOperation(
            ChannelOperation.UPDATE_DEVICE,
            deviceModel = videoDeviceModel
        ).flatMap {
            // Only a server failure triggers the rollback; if the first UPDATE_DEVICE fails, the
            // chain goes straight to onError. A failing rollback is ignored, and the network error
            // is still the one reported.
            videoDeviceRepository.updateVideoDevice(
                VideoRequestModel.fromDeviceModel(videoDevice.getVideoDeviceModel)
            ).onErrorResumeNext { networkError ->
                videoDevice.channelOperation(ChannelOperation.UPDATE_DEVICE, deviceModel = oldModel)
                    .onErrorReturnItem(true)
                    .flatMap { Single.error(networkError) }
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _loadingLiveData.value = false
                // VideoManager is updated only after both the device step and the server step have
                // succeeded.
                VideoManager.updateDevice(videoDevice)
                _successEventLiveData.value = VideoDeviceRegisterResult(
                    videoDevice.getId,
                    videoDevice.getSerial?.isUUID() == true,
                    videoDevice.isCloudSupported
                )
            }, {
                Timber.tag("UPDATE_VIDEO").e(it)
                // Failures that onError does not recognise show the cannot-update message instead
                // of the generic one.
                onError(it, R.string.cant_update_device)
            })
    }

    /**
     * A serial the cloud can't use asks for the "know more" dialog; device errors come in a dialog;
     * cloud errors and duplicates as a toast.
     */
    private fun onError(throwable: Throwable, fallback: Int) {
        // Clears the loading flag on every error path, as each success callback does for itself.
        _loadingLiveData.value = false
        // when tests the branches top to bottom, so a throwable that matches several of these
        // types takes the first match. For example, an InvalidSerialNumberException raises the
        // invalid-serial event even if it is also a VideoException.
        when (throwable) {
            is InvalidSerialNumberException -> _invalidSerialLiveData.value = Unit
            is AlreadyRegisteredException -> _errorEventLiveData.value = R.string.device_already_registered
            is VideoException -> _showErrorDialogLiveData.value = throwable.messageResource
            is GuardianApiException -> _errorEventLiveData.value = throwable.messageResource
            else -> _errorEventLiveData.value = fallback
        }
    }

    /**
     * Private marker type: raised only by the duplicate check in registerDevice and matched only
     * in onError.
     */
    private class AlreadyRegisteredException : Exception()
}
