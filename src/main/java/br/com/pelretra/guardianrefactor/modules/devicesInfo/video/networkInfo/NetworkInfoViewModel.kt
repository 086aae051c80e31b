/*
 * Fetches a video device's network information on a background thread and reports the outcome to
 * the UI through LiveData. onCreate raises the loading flag, looks up the device in VideoManager
 * and runs the GET_NETWORK_INFO channel operation. The result or error arrives on the main thread
 * and becomes data, a permission error or a connection error. One Disposable is shared by
 * onCreate, both callbacks and onCleared, so only the latest request stays live.
 */
package br.com.pelretra.guardianrefactor.modules.devicesInfo.video.networkInfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.DeviceNetworkInfo
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class NetworkInfoViewModel: ViewModel() {

    /**
     * Holds the running request; it is replaced on each onCreate and disposed when a result, an
     * error or onCleared arrives.
     */
    private var disposable: Disposable? = null

    private val _deviceNetworkInfoLiveData = MutableLiveData<DeviceNetworkInfo>()
    private val _loadingLiveData = MutableLiveData<Boolean>()
    private val _deviceConnectErrorLivedata = MutableLiveData<Boolean>()
    private val _permissionErrorLivedata = MutableLiveData<Boolean>()

    val deviceNetworkInfoLiveData: MutableLiveData<DeviceNetworkInfo> = _deviceNetworkInfoLiveData
    val loadingLiveData: MutableLiveData<Boolean> = _loadingLiveData
    val deviceConnectErrorLivedata: MutableLiveData<Boolean> = _deviceConnectErrorLivedata
    val permissionErrorLivedata: MutableLiveData<Boolean> = _permissionErrorLivedata

    fun onCreate(deviceId: String?){
        _loadingLiveData.value = true
        // Cancels any earlier request so two responses cannot race to write the same LiveData.
        disposable?.dispose()

        deviceId?.let {
            val vd =  VideoManager.getVideoDeviceByDeviceId(deviceId)

            disposable =  vd?.channelOperation(ChannelOperation.GET_NETWORK_INFO)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        disposable?.dispose()
                        _loadingLiveData.value = false
                        // Any emitted value that is not a DeviceNetworkInfo is treated as a failed
                        // connection.
                        when(it) {
                            is DeviceNetworkInfo? -> { _deviceNetworkInfoLiveData.value = it }
                            else -> _deviceConnectErrorLivedata.value = true
                        }
                    },
                    {
                        disposable?.dispose()
                        when(it){
                            is NetSDKException -> {
                                // Only a NetSDKException whose code matches NET_NOT_AUTHORIZED
                                // becomes a permission error; other SDK codes and any other
                                // throwable become a connection error.
                                if(it.netSDKError.code == NetSDKError.NET_NOT_AUTHORIZED.code){
                                    _permissionErrorLivedata.value = true
                                } else {
                                    _deviceConnectErrorLivedata.value = true
                                }
                            }
                            else -> _deviceConnectErrorLivedata.value = true
                        }
                        _loadingLiveData.value = false
                    }
                )
            // This value is the let result, so a missing device leaves disposable null and sends
            // control to the run branch below.
            disposable
        } ?: run {
            // A null deviceId or an unknown device ends loading at once and is shown as a connection error.
            _loadingLiveData.value = false
            _deviceConnectErrorLivedata.value = true
        }
    }

    override fun onCleared() {
        // Stops a pending request so its callbacks cannot fire after the ViewModel is gone.
        disposable?.dispose()
        super.onCleared()
    }
}
