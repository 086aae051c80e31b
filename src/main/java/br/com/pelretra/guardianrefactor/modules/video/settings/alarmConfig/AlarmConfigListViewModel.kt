/*
 * Loads a device's alarm outputs in two steps and publishes the result through LiveData for the
 * activity. First it requests the alarm output state from the device off the main thread, with a
 * timeout. Only if that succeeds does it build list items from the device model: one for the local
 * alarm outputs and one for each multibox. stateDisposable holds the single request in flight. The
 * loading flag is cleared on every path, and failures are reported as string resource ids.
 */
package br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import br.com.pelretra.guardianrefactor.utils.extensions.isNetSDKErrorNotAuthorized
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class AlarmConfigListViewModel : ViewModel() {

    private var stateDisposable: Disposable? = null

    private var _loadingLiveData = MutableLiveData<Boolean>()
    private val _alarmOutputsListLiveData = MutableLiveData<List<AlarmOutputItem>>()
    private val _errorMessageLiveData = MutableLiveData<Int>()

    var loadingLiveData: MutableLiveData<Boolean> = _loadingLiveData
    val alarmOutputsListLiveData: MutableLiveData<List<AlarmOutputItem>> =
        _alarmOutputsListLiveData
    /**
     * Emits a string resource id, not text.
     */
    val errorMessageLiveData: MutableLiveData<Int> = _errorMessageLiveData

    fun onCreate(deviceId: String) {
        checkPermissionAndGetOutputs(deviceId)
    }

    private fun checkPermissionAndGetOutputs(deviceId: String) {

        // Loading is switched on before the lookup, and each exit clears it: the success path in
        // getOutputs, the error callback and the null check below.
        _loadingLiveData.value = true

        val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)

        // Any earlier request is cancelled, so repeated calls do not stack subscriptions.
        stateDisposable?.dispose()
        // The safe calls make this null when no device matches the id. Otherwise the state request
        // runs on the io scheduler, fails if nothing arrives within ALARM_TIMEOUT (an amount
        // paired with a time unit), and delivers its result on the main thread.
        stateDisposable = videoDevice
            ?.channelOperation(ChannelOperation.ALARM_OUTPUT_STATE)
            ?.subscribeOn(Schedulers.io())
            ?.timeout(
                AppConfiguration.ALARM_TIMEOUT.first.toLong(),
                AppConfiguration.ALARM_TIMEOUT.second
            )
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                // The subscription ends after the first emission, so getOutputs runs only once per
                // request.
                stateDisposable?.dispose()
                getOutputs(deviceId)
            }, {

                stateDisposable?.dispose()

                _loadingLiveData.value = false

                // Only an authorization error gets its own message. A timeout or any other failure
                // gets the generic loading error.
                if (it.isNetSDKErrorNotAuthorized()) {
                    _errorMessageLiveData.value = R.string.you_not_authorized
                } else {
                    _errorMessageLiveData.value = R.string.output_loading_list_fail
                }

            })

        // The chain above yields null only when it never subscribed, so no callback will clear
        // loading or report an error.
        if (stateDisposable == null) {
            _loadingLiveData.value = false
            _errorMessageLiveData.value = R.string.output_loading_list_fail
        }
    }

    private fun getOutputs(deviceId: String) {

        val itemList = mutableListOf<AlarmOutputItem>()
        // If the device is gone by now, an empty list is published.
        val device = VideoManager.getVideoDeviceByDeviceId(deviceId)

        device?.apply {
            val localAlarmOutput = getVideoDeviceModel.localAlarm?.outputs

            // The local alarm entry is added only when it has at least one output.
            if (!localAlarmOutput.isNullOrEmpty()) {
                val localAlarmOutputItem = AlarmOutputItem(
                    deviceId,
                    "",
                    type = AlarmOutputType.LOCAL_ALARM,
                    localAlarmOutputs = localAlarmOutput,
                    multibox = null,
                    name = GuardianApplication.applicationContext().getString(R.string.local_alarm)
                )
                itemList.add(localAlarmOutputItem)
            }

            // Each multibox becomes its own item and is labelled with the multibox's name.
            getVideoDeviceModel.multiboxes?.forEach {
                itemList.add(
                    AlarmOutputItem(
                        deviceId,
                        "",
                        type = AlarmOutputType.MULTIBOX,
                        localAlarmOutputs = null,
                        multibox = it,
                        name = it.name
                    )
                )
            }

        }

        // A lone item starts expanded. For example, a local alarm with no multiboxes gives one
        // expanded row, while two multiboxes give two collapsed rows.
        if (itemList.size == 1) {
            itemList.first().isExpanded = true
        }

        // Even an empty list is emitted, so the activity still builds an adapter.
        _alarmOutputsListLiveData.value = itemList

        _loadingLiveData.value = false
    }

}
