/*
 * Loads the networks a video device can see and exposes the loading state and the resulting list
 * as LiveData. deviceModel must be set before getDeviceVisibleNetworks runs the device's network
 * list channel operation on an IO thread, with results delivered on the main thread. A failure is
 * reported as an empty list.
 */
package br.com.pelretra.guardianrefactor.modules.deviceInitialization.utils.selectNetworkDIalog

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.models.NetworkInfoModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class SelectNetworkDialogViewModel : ViewModel() {

    lateinit var deviceModel: VideoDeviceModel

    private val _loadingLiveData = MutableLiveData<Boolean>(false)

    private val _updateVisibleNetworksLiveData = MutableLiveData<MutableList<NetworkInfoModel>>()

    private var networkListDisposable: Disposable? = null

    fun getDeviceVisibleNetworks() {
        _loadingLiveData.value = true

        // Cancels a request that is still running, so a stale result cannot overwrite the newer
        // one.
        networkListDisposable?.dispose()
        networkListDisposable = VideoDevice(deviceModel)
            .channelOperation(ChannelOperation.GET_NETWORK_LIST, initializeFirst = true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                networkListDisposable?.dispose()
                _loadingLiveData.value = false
                (it as? MutableList<NetworkInfoModel>)?.let { networks ->
                    _updateVisibleNetworksLiveData.value = networks
                }
            }, {
                networkListDisposable?.dispose()
                Timber.tag(TAG).e(it)
                // Publishing an empty list on error lets observers switch to the empty state
                // instead of keeping the old list.
                _updateVisibleNetworksLiveData.value = mutableListOf()
                _loadingLiveData.value = false
            })
    }

    override fun onCleared() {
        // Stops a pending request when the view model is destroyed.
        networkListDisposable?.dispose()
        super.onCleared()
    }

    val loadingLiveData: LiveData<Boolean> = _loadingLiveData

    val updateVisibleNetworksLiveData: LiveData<MutableList<NetworkInfoModel>> = _updateVisibleNetworksLiveData

    companion object {
        const val TAG = "SELECT_NETWORK_VM"
    }
}
