/*
 * Holds the password step of adding a device, for either a video device or an alarm central, on
 * top of EditAlarmCentralBaseViewModel. initWithExtras must run first: it stores the device
 * objects and the resource provider and seeds the LiveData the screen observes. Password edits go
 * into the shared NewDeviceInfo and recompute whether Continue is enabled. On continue, a video
 * device is handed on through startServicePortLiveEvent, while an alarm central is filled from the
 * device info and passed to the inherited connectAndRegister. The overridden hooks publish the
 * outcome as DeviceRegistered values.
 */
package br.com.pelretra.integrador.modules.addDevicePassword

import androidx.lifecycle.MutableLiveData

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.enums.AlarmAccessMode
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.base.EditAlarmCentralBaseViewModel
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.DeviceRegistered
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo
import br.com.pelretra.integrador.utils.providers.BaseResourceProvider

class AddDevicePasswordViewModel : EditAlarmCentralBaseViewModel() {

    /**
     * Starts false in init, and afterwards only updateContinueEnabledState changes it.
     */
    var continueEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var passwordLiveData: MutableLiveData<String> = MutableLiveData()
    var screenName: MutableLiveData<String> = MutableLiveData()

    var startServicePortLiveEvent: SingleLiveEvent<DeviceRegistered> = SingleLiveEvent()
    private var newDeviceInfo: NewDeviceInfo? = null
    private var videoDevice: VideoDevice? = null
    var isAlarmCentral: MutableLiveData<Boolean> = MutableLiveData()

    init {
        continueEnabledLiveData.value = false
    }

    fun initWithExtras(
        resourceProvider: BaseResourceProvider,
        alarmCentral: AlarmCentral?,
        newDeviceInfo: NewDeviceInfo?,
        videoDevice: VideoDevice?
    ) {
        checkPartitions = true
        this.resourceProvider = resourceProvider
        this.alarmCentral = alarmCentral
        this.newDeviceInfo = newDeviceInfo
        this.videoDevice = videoDevice
        isAlarmCentral.value = alarmCentral != null
        // A video device wins over an alarm central when both are given, and with neither the name
        // is null.
        screenName.value = when {
            videoDevice != null -> "Add Vídeo - Senha"
            alarmCentral != null -> "Add Alarme - Senha"
            else -> null
        }
        setupForDeviceInfo()
    }

    fun onPasswordChanged(password: String) {
        // Writes into the NewDeviceInfo object passed to initWithExtras, so every holder of that
        // object sees the new password; with no info object nothing is stored and Continue ends up
        // disabled.
        newDeviceInfo?.password = password
        updateContinueEnabledState()
    }

    fun continueClickedOld() {
        if (videoDevice != null) {
            startServicePortScreen()
        } else if (alarmCentral != null) {
            val placeId = PreferencesHelper.selectedPlaceId
            alarmCentral?.let { alarmCentral ->
                alarmCentral.placeId = placeId.toString()
                newDeviceInfo?.name?.let { alarmCentral.description = it }
                newDeviceInfo?.password?.let { alarmCentral.password = it }
                newDeviceInfo?.model?.let { alarmCentral.model = it }
                alarmCentral.accessMode = AlarmAccessMode.DIRECT
                alarmCentral.partitions = listOf(0)
                connectAndRegister(alarmCentral)
            }
        }

    }

    fun continueClicked() {
        // Without an Android device id nothing is registered, and the inherited onConnectionError
        // handles the case instead.
        if (resourceProvider?.getAndroidDeviceId() == null) {
            onConnectionError()
        } else {
            if (videoDevice != null) {
                startServicePortScreen()
            } else if (alarmCentral != null) {
                alarmCentral?.let { alarmCentral ->
                    alarmCentral.placeId = PreferencesHelper.selectedPlaceId.toString()
                    newDeviceInfo?.name?.let { alarmCentral.description = it }
                    newDeviceInfo?.password?.let { alarmCentral.password = it }
                    newDeviceInfo?.model?.let { alarmCentral.model = it }
                    alarmCentral.accessMode = AlarmAccessMode.DIRECT
                    alarmCentral.partitions = listOf(0)

                    // postValue hands the value to the main thread for later delivery, so
                    // observers may see the loading flag after connectAndRegister has already been
                    // called.
                    showLoadingLiveData.postValue(true)
                    connectAndRegister(alarmCentral)
                }
            }
        }
    }

    private fun setupForDeviceInfo() {
        // Only prefills the field and does not recompute continueEnabledLiveData, which stays as
        // it was until onPasswordChanged runs.
        newDeviceInfo?.let { passwordLiveData.value = it.password }
    }

    private fun updateContinueEnabledState() {
        // Blank counts as empty: a null info object, a null password or "  " all give false, while
        // "1234" gives true.
        continueEnabledLiveData.value = !newDeviceInfo?.password.isNullOrBlank()
    }

    private fun startServicePortScreen() {
        // Uses result code 0 and no alarm central, so the video device and the device info travel
        // on to the next screen.
        startServicePortLiveEvent.value = DeviceRegistered(
            0,
            null,
            videoDevice,
            newDeviceInfo
        )
    }

    override fun onStartPartitions(alarmCentral: AlarmCentral) {
        startPartitionsLiveEvent.value = DeviceRegistered(
            0,
            alarmCentral,
            null,
            newDeviceInfo
        )
    }

    override fun deviceRegistered() {
        // Uses the three-argument form, so no NewDeviceInfo is attached to a success.
        deviceRegisteredLiveData.value = DeviceRegistered(
            ResultCodes.DEVICE_REGISTERED_SUCCESFULLY,
            alarmCentral,
            videoDevice
        )
    }

    override fun deviceRegistrationFailed(newDeviceInfo: NewDeviceInfo?) {
        // Unlike success, a failure carries the device info passed in by the caller.
        deviceRegisteredLiveData.value = DeviceRegistered(
            ResultCodes.DEVICE_REGISTRATION_FAILED,
            alarmCentral,
            videoDevice,
            newDeviceInfo
        )
    }
}
