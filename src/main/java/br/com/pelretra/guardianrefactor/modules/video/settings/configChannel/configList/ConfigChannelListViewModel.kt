package br.com.pelretra.guardianrefactor.modules.video.settings.configChannel.configList

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Connects the device's channels and reports loading, success and error through LiveData.
 */
class ConfigChannelListViewModel : ViewModel() {

    //region observables

    val loadingLiveData: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Holds a string resource id, set on the main thread through observeOn.
     */
    val errorLiveData: MutableLiveData<Int> = MutableLiveData()
    /**
     * Only ever set to true, once the connect operation completes.
     */
    val successLiveData: MutableLiveData<Boolean> = MutableLiveData()
    //endregion

    //region disposable

    private var disposable: Disposable? = null
    //endregion

    //region connecting device

    fun connect(deviceId: String) {

        // show loading
        loadingLiveData.value = true

        // disposing disposable for garbage collection
        disposable?.dispose()

        // getting the device instance
        disposable = VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(ChannelOperation.CONNECT)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({

                // disposing disposable for garbage collection
                disposable?.dispose()

                // returning success
                successLiveData.value = true
                // Success is posted before loading turns off, so the list refresh is already
                // requested when the dialog closes.
                loadingLiveData.value = false
            },{

                // disposing disposable for garbage collection
                disposable?.dispose()

                // hiding loading
                loadingLiveData.value = false

                // returning error
                errorLiveData.value = R.string.connection_failure
            })

        // device not found, nothing was subscribed
        if (disposable == null) {
            loadingLiveData.value = false
            errorLiveData.value = R.string.connection_failure
        }
    }
    //endregion

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
