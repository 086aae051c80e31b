/*
 * Saves one alarm output's settings of a video device. saveAlarmOutput puts the output into the
 * device model's list, sends the model to the device and then to the cloud, and reports loading,
 * an error message or the end of the screen through LiveData. Only one save runs at a time, and
 * onCleared cancels it.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig.alarmOutputConfiguration

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.exceptions.GuardianApiException
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import br.com.pelretra.guardianrefactor.video.models.VideoRequestModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Saves an output's name, type and timer on the device model and the cloud. Multibox index -1 is the
 * recorder's own (local) alarm outputs; any other index is the multibox with that index.
 */
class AlarmOutputConfigurationViewModel : ViewModel() {
    private val videoDeviceRepository = VideoDeviceRepository()

    private val _loadingLiveData = MutableLiveData(false)
    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    private val _finishLiveData = SingleLiveEvent<Unit>()

    val loadingLiveData: LiveData<Boolean> = _loadingLiveData
    val errorMessageLiveData: LiveData<Int> = _errorMessageLiveData
    val finishLiveData: LiveData<Unit> = _finishLiveData

    private var disposable: Disposable? = null

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

    /**
     * multiboxIndex -1 picks the recorder's local outputs; any other value picks the multibox
     * whose index matches.
     */
    fun saveAlarmOutput(deviceId: String?, output: GenericOutputAlarm, multiboxIndex: Int) {
        val device = deviceId?.let { VideoManager.getVideoDeviceByDeviceId(it) }
        val model = device?.getVideoDeviceModel
        val outputs = if (multiboxIndex == -1) model?.localAlarm?.outputs
        else model?.multiboxes?.firstOrNull { it.index == multiboxIndex }?.outputs
        // -1 when there is no list or no output in it has the same index as the given one.
        val position = outputs?.indexOfFirst { it.index == output.index } ?: -1

        // Any missing step stops here with an error, before the model is changed or anything is
        // sent.
        if (device == null || model == null || outputs == null || position == -1) {
            _errorMessageLiveData.value = R.string.default_error_message
            return
        }
        // Replaces the output in place in the device model's list, so the model sent below carries
        // it.
        outputs[position] = output

        // The loading flag stays true until the whole chain ends either way.
        _loadingLiveData.value = true
        disposable?.dispose()
        val oldModel = device.getVideoDeviceModel
        // Same order as the other settings: the device takes the model, then the cloud; a cloud
        // failure gives the device its old model back.
        disposable = device.channelOperation(ChannelOperation.UPDATE_DEVICE, deviceModel = model)
            .flatMap {
                // If the rollback to the device fails too, that failure is swallowed, so the
                // subscriber always sees the cloud error.
                videoDeviceRepository.updateVideoDevice(VideoRequestModel.fromDeviceModel(model))
                    .onErrorResumeNext { networkError ->
                        device.channelOperation(ChannelOperation.UPDATE_DEVICE, deviceModel = oldModel)
                            .onErrorReturnItem(true)
                            .flatMap { Single.error(networkError) }
                    }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // VideoManager is updated only after both the device and the cloud have accepted
                // the model.
                VideoManager.updateDevice(device)
                _loadingLiveData.value = false
                _finishLiveData.value = Unit
            }, {
                _loadingLiveData.value = false
                // A cloud error carries its own message; a device or other error shows the default
                // one.
                _errorMessageLiveData.value =
                    (it as? GuardianApiException)?.messageResource ?: R.string.default_error_message
            })
    }
}
