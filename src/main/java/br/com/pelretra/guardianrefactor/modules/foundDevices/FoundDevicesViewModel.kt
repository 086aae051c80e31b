package br.com.pelretra.guardianrefactor.modules.foundDevices

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmDeviceModel
import br.com.pelretra.guardianrefactor.modules.foundDevices.helpers.ScreenState
import br.com.pelretra.guardianrefactor.utils.connection.NetworkConnectionMonitor
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.DeviceModel
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import timber.log.Timber

class FoundDevicesViewModel(
    val searcher: () -> Flowable<out DeviceModel>
) : ViewModel() {

    private var searchDisposable: Disposable? = null

    private val _deviceFoundLiveData = SingleLiveEvent<Pair<String, DeviceModel>>()
    private val _viewStateLiveData = SingleLiveEvent<ScreenState>()
    private val _isInWiFiLiveData = SingleLiveEvent<Boolean>()
    private val _allDevicesLiveData = MutableLiveData<Set<Pair<String, DeviceModel>>>()
    private val _errorLiveData = SingleLiveEvent<Int>()

    val viewStateLiveData: LiveData<ScreenState> = _viewStateLiveData
    val isInWiFiLiveData: LiveData<Boolean> = _isInWiFiLiveData
    val deviceFoundLiveData: LiveData<Pair<String, DeviceModel>> = _deviceFoundLiveData
    val allDevicesLiveData: LiveData<Set<Pair<String, DeviceModel>>> = _allDevicesLiveData
    val errorLiveData: LiveData<Int> = _errorLiveData

    private val allDevices = HashMap<String, DeviceModel>()

    /**
     * Read once, on first use, then reused for every device found afterwards.
     */
    private val addedVideoDevices: List<VideoDevice> by lazy { VideoManager.getVideoDevices() }
    private val addedAlarmDevices: List<AlarmDevice> by lazy { AlarmManager.getAlarmDevices() }

    init {
        searchDevices()
    }

    override fun onCleared() {
        searchDisposable?.dispose()
        super.onCleared()
    }

    fun searchDevices() {
        // Without Wi-Fi no search starts, and the screen is told there are no devices.
        if (!NetworkConnectionMonitor.isInWiFi()) {
            _errorLiveData.value = R.string.connection_failure
            _isInWiFiLiveData.value = false
            _viewStateLiveData.value = ScreenState.NO_DEVICES_FOUND
            return
        }

        _viewStateLiveData.value = ScreenState.SEARCHING

        // Only one search feeds addDevice at a time. A restart drops the previous one.
        searchDisposable?.dispose()
        // The search runs on the io scheduler, while results arrive on the main thread, where
        // LiveData values are set.
        searchDisposable = searcher.invoke()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                { device ->
                    addDevice(device)
                },
                {
                    // On error the screen shows the found-devices state even if none arrived, and
                    // allDevicesLiveData is not updated.
                    searchDisposable?.dispose()
                    _isInWiFiLiveData.value = NetworkConnectionMonitor.isInWiFi()
                    _viewStateLiveData.value = ScreenState.FOUND_DEVICES
                },
                {
                    searchDisposable?.dispose()
                    // The whole result is published once, on completion. Single devices already
                    // went out through deviceFoundLiveData.
                    _allDevicesLiveData.value = allDevices.map { device -> Pair(device.key, device.value) }.toSet()
                    _isInWiFiLiveData.value = NetworkConnectionMonitor.isInWiFi()
                    _viewStateLiveData.value = if (allDevices.isEmpty())
                        ScreenState.NO_DEVICES_FOUND
                    else
                        ScreenState.FOUND_DEVICES
                })
    }

    /**
     * Alarms are matched by MAC address and video devices by serial. Any other model is rejected
     * and logged as a duplicate.
     */
    private fun addDevice(deviceModel: DeviceModel) {
        // A device is only valid when it is not already registered in the app
        val (valid, key) = when (deviceModel) {
            is AlarmDeviceModel -> Pair(
                addedAlarmDevices.none { it.getMacAddress == deviceModel.macAddress },
                deviceModel.ip.orEmpty()
            )
            is VideoDeviceModel -> Pair(
                addedVideoDevices.none { it.getDeviceId == deviceModel.serial },
                deviceModel.ip.orEmpty()
            )
            else -> Pair(false, "")
        }

        if (valid) {
            // Keyed by ip, so a later device with the same ip replaces the earlier one, and
            // devices with no ip share one key.
            allDevices[key] = deviceModel
            _deviceFoundLiveData.value = Pair(key, deviceModel)
        } else
            Timber.tag("FoundDevices").e("Duplicated device $deviceModel")
    }

}
