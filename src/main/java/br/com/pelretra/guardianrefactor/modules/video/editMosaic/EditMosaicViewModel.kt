/*
 * Sends one video device's edited channel order to the server and reports the outcome to the
 * screen. onMosaicUpdate builds the request from list order and runs it on the IO scheduler. Only
 * after success does it apply the same order and visibility to the device held in VideoManager.
 * Loading is held state, while errors and completion are one-shot events. At most one request is
 * kept, and onCleared disposes it.
 */
package br.com.pelretra.guardianrefactor.modules.video.editMosaic

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicChannelItem
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.repositories.VideoDeviceRepository
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelRequestModel
import br.com.pelretra.guardianrefactor.video.models.VideoRequestModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class EditMosaicViewModel : ViewModel() {

    private val videoRepository by lazy { VideoDeviceRepository() }
    /**
     * Holds the pending request so that a newer update or onCleared can cancel it.
     */
    private var videoDisposable: Disposable? = null

    private val _loadingLiveData = MutableLiveData<Boolean>()
    val loadingLiveData: LiveData<Boolean>
        get() = _loadingLiveData

    private val _errorMessageLiveEvent = SingleLiveEvent<Int>()
    val errorMessageLiveEvent: LiveData<Int>
        get() = _errorMessageLiveEvent

    private val _onMosaicUpdatedLiveEvent = SingleLiveEvent<Unit>()
    val onMosaicUpdatedLiveData: LiveData<Unit>
        get() = _onMosaicUpdatedLiveEvent


    override fun onCleared() {
        videoDisposable?.dispose()
        super.onCleared()
    }

    fun onMosaicUpdate(channels: List<EditMosaicChannelItem>) {
        // The device comes from the first item only. An empty list or an unknown device returns
        // without touching any LiveData.
        val deviceId = channels.firstOrNull()?.deviceId ?: return
        val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: return

        // The order is the list position, so the item at index 2 is sent with order 2 whatever its
        // channelIndex.
        val channelsRequest = channels.mapIndexed { index, item ->
            ChannelRequestModel(
                order = index.toLong(),
                id = item.channelId
            )
        }
        val mosaicRequest = VideoRequestModel(
            id = videoDevice.getId,
            channels = channelsRequest
        )

        // An earlier request is disposed first so that its late response cannot apply an older
        // order after a newer one.
        videoDisposable?.dispose()
        _loadingLiveData.value = true
        videoDisposable = videoRepository
            .updateVideoDevice(mosaicRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _loadingLiveData.value = false
                FirebaseAnalyticsHelper.sendEditMosaicEvent()
                // Each channelIndex is passed in the new list order.
                videoDevice.updateChannelsOrder(channels.map { it.channelIndex })
                videoDevice.updateChannelsVisibility(channels)
                _onMosaicUpdatedLiveEvent.call()
            }, {
                _loadingLiveData.value = false
                // The screen gets a string resource id, not the throwable.
                _errorMessageLiveEvent.value = R.string.default_error_message
            })
    }
}
