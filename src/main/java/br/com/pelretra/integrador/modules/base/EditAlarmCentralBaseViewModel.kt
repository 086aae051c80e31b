/*
 * Connects to an alarm panel and, once its state arrives, either registers it with the devices API
 * as a new device or updates its existing registration. connectAndRegister and connectAndUpdate
 * each set the mode and open a fresh connection. The resulting state reaches stateReceived, which
 * also handles refreshed status, and is routed to addAlarmCentral, updateAlarmCentral or the
 * partitions step. Adding checks model and firmware, gives sectors and some PGMs numbered names,
 * and saves the panel through its alarm manager before the server call. Results reach screens
 * through the event fields, failures go through onConnectionError, and registerDisposable holds
 * the request in flight until dispose().
 */
package br.com.pelretra.integrador.modules.base

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.helpers.ErrorHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.AlarmCentralAdded
import br.com.pelretra.integrador.utils.pokos.DeviceRegistered
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

abstract class EditAlarmCentralBaseViewModel : AlarmCentralBaseViewModel() {
    /**
     * These four events carry one outcome each: a new panel saved, a registration result, a
     * finished edit, or a request to open the partitions step.
     */
    var alarmCentralAddedLiveData = SingleLiveEvent<AlarmCentralAdded>()
    var deviceRegisteredLiveData = SingleLiveEvent<DeviceRegistered>()
    var showEditionSuccessLiveEvent = SingleLiveEvent<Boolean>()
    var startPartitionsLiveEvent = SingleLiveEvent<DeviceRegistered>()

    /**
     * A var, so a subclass can swap in another repository.
     */
    protected var devicesRepository: DevicesApiRepository = DevicesApiRepositoryImpl()

    protected var isEditMode = false

    /**
     * Set only when the firmware is outdated, and sent along with AlarmCentralAdded so the add
     * still succeeds with a warning.
     */
    protected var warningMessage: String? = null
    /**
     * Holds whichever server request started last, register or update; dispose() cancels it.
     */
    protected var registerDisposable: Disposable? = null
    protected var checkPartitions = false

    /**
     * isEditMode, set by connectAndRegister or connectAndUpdate, decides whether a received state
     * creates the device on the server or updates it. A screen that sets checkPartitions first offers
     * the partitions step for a new panel whose partitions are on.
     */
    override fun stateReceived(alarmCentral: AlarmCentral) {
        if (isEditMode) {
            updateAlarmCentral(alarmCentral)
        } else if (checkPartitions && alarmCentral.partitionsEnabled) {
            // No server call is made on this path, so loading is turned off here before the screen
            // moves to partitions.
            showLoadingLiveData.value = false
            onStartPartitions(alarmCentral)
        } else {
            addAlarmCentral(alarmCentral)
        }
    }

    /**
     * A refreshed status takes the same route, so it triggers a new add or update in the current
     * mode.
     */
    override fun onRefreshStatusResponse(alarmCentral: AlarmCentral) {
        stateReceived(alarmCentral)
    }

    /**
     * The connection work in the base class is released first, then any pending register or update
     * request.
     */
    override fun dispose() {
        super.dispose()
        registerDisposable?.dispose()
    }

    open fun onStartPartitions(alarmCentral: AlarmCentral) {
        // Result code 0, with no device info, marks a panel that is not yet registered.
        startPartitionsLiveEvent.value = DeviceRegistered(0, alarmCentral, null, null)
    }

    open fun onAlarmCentralAdded() {
        // If no panel has been stored yet, nothing is emitted.
        this.alarmCentral?.let {
            alarmCentralAddedLiveData.value = AlarmCentralAdded(
                            alarmCentral = it,
                            warningMessage = warningMessage)
        }
    }

    open fun onAlarmCentralUpdated() {
        showEditionSuccessLiveEvent.value = true
    }

    open fun deviceRegistered() {
        deviceRegisteredLiveData.value =
                DeviceRegistered(
                        resultCode = ResultCodes.DEVICE_REGISTERED_SUCCESFULLY,
                        alarmCentral = this.alarmCentral
                )
    }

    open fun deviceRegistrationFailed(newDeviceInfo: NewDeviceInfo?) {
        // Unlike the success event, this one also carries the supplied newDeviceInfo, which may be
        // null.
        deviceRegisteredLiveData.value =
                DeviceRegistered(
                        ResultCodes.DEVICE_REGISTRATION_FAILED,
                        this.alarmCentral,
                        null,
                        newDeviceInfo
                )
    }

    open fun loadingCancelled() {
        // Cancels connection and request first, then passes the stored panel to
        // AlarmHelper.deleted; with no stored panel only the disposal happens.
        dispose()
        this.alarmCentral?.let {
            AlarmHelper.deleted(it)
        }
    }

    protected fun connectAndRegister(alarmCentral: AlarmCentral) {
        // The mode must be set before connecting, because stateReceived reads it when the state
        // arrives.
        isEditMode = false
        createFreshConnection(alarmCentral = alarmCentral)
    }

    protected fun connectAndUpdate(alarmCentral: AlarmCentral) {
        isEditMode = true
        createFreshConnection(alarmCentral = alarmCentral)
    }

    private fun addAlarmCentral(alarmCentral: AlarmCentral) {

        val alarmManager = AlarmHelper.getAlarmManagerFor(alarmCentral = alarmCentral)

        val modelSupported = alarmCentral.isModelSupported()

        // An unsupported model stops here, before anything is renamed, saved or sent.
        if (modelSupported.not()) {
            onConnectionError(resourceProvider?.getString(R.string.central_model_not_supported_message))
            return
        }

        // Outdated firmware does not stop the add; it only sets the warning.
        if (alarmManager.isFirmwareSupported.not()) {
            warningMessage = resourceProvider?.getString(R.string.add_outdated_firmware_version_error)
        }


        when {
            // AMT_4010 and ANM_24_NET always get PGM labels, AMT_8000 only when it reports PGMs,
            // and other models keep their PGM names.
            alarmCentral.model === AlarmModel.AMT_4010 || alarmCentral.model === AlarmModel.ANM_24_NET -> updatePGMsNames(
                    alarmCentral
            )
            alarmCentral.model === AlarmModel.AMT_8000 -> {
                if (alarmCentral.pgms.isNullOrEmpty().not()) {
                    updatePGMsNames(alarmCentral)
                }
            }
        }

        // Renaming happens before the local save and the server call, so both copies carry the
        // generated names.
        updateSectorsNames(alarmCentral)
        this.alarmCentral = alarmCentral
        alarmManager.updateAlarmCentral(alarmCentral = alarmCentral)
        registerDevice(device = alarmCentral)
    }

    private fun updateAlarmCentral(alarmCentral: AlarmCentral) {
        // Edit mode skips the model, firmware and naming steps, so names already set on the panel
        // are kept.
        this.alarmCentral = alarmCentral
        AlarmHelper.getAlarmManagerFor(alarmCentral).updateAlarmCentral(
            alarmCentral = alarmCentral
        )
        updateDevice(device = alarmCentral)
    }

    private fun updatePGMsNames(alarmCentral: AlarmCentral) {
        alarmCentral.pgms?.let { pgms ->
            for (pgm in pgms) {
                // Labels are 1-based: a PGM with order 0 gets the label built from "1"; if
                // resourceProvider is null, the name becomes null.
                pgm.name = resourceProvider?.getString(R.string.controller_label, (pgm.order.toInt() + 1).toString())
            }
        }
    }

    private fun updateSectorsNames(alarmCentral: AlarmCentral) {
        val sectors = alarmCentral.sectors
        for (sector in sectors) {
            // Same scheme for sectors: position 2 yields the label built from "3".
            sector.name = resourceProvider?.getString(
                    R.string.sector_label,
                    (sector.position.toInt() + 1).toString()
            )
        }
    }

    /**
     * Registers new device.
     * Should be called when add alarm central is done successfully.
     */
    protected fun registerDevice(device: AlarmCentral) {
        val placeId = PreferencesHelper.selectedPlaceId.toString()
        // Work runs on the IO scheduler and results are delivered on the main thread, where
        // LiveData values may be set; if createAlarmCentral returns null, nothing is subscribed
        // and neither callback runs.
        registerDisposable = devicesRepository.createAlarmCentral(placeId = placeId, alarmCentral= device)?.subscribeOn(
                Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ central ->
            registerDisposable?.dispose()
            // The panel returned by the server replaces the local one, so onAlarmCentralAdded
            // emits the server's version.
            this.alarmCentral = central
            showLoadingLiveData.value = false
            onAlarmCentralAdded()
        }) { error: Throwable ->
            registerDisposable?.dispose()
            // A message parsed from the server error is preferred, with the generic registration
            // text as fallback.
            onConnectionError(
                    message = ErrorHelper.parseError(error)
                            ?: resourceProvider?.getString(R.string.unable_to_register_device)
            )
        }
    }

    /**
     * Updates the registered device.
     * Should be called in edition mode only.
     */
    protected fun updateDevice(device: AlarmCentral) {
        val placeId = PreferencesHelper.selectedPlaceId.toString()
        registerDisposable = devicesRepository.updateAlarmCentral(placeId = placeId, alarmCentral = device)?.subscribeOn(
                Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe({ central ->
            registerDisposable?.dispose()
            this.alarmCentral = central
            showLoadingLiveData.value = false
            onAlarmCentralUpdated()
        }) { error: Throwable ->
            registerDisposable?.dispose()
            // Unlike registration, the error content is ignored and the generic edit message is
            // always used.
            onConnectionError(resourceProvider?.getString(R.string.unable_to_edit_device))
        }
    }
}
