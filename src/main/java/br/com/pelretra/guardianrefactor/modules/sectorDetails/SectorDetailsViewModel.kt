/*
 * Holds the state of one sector of an alarm device, found by MAC address and sector position, and
 * exposes it to the view through LiveData. The sector and its association rule are loaded once at
 * construction. Later actions (bypass flags, AMT 8000 bypass, renaming, rule deletion and snapshot
 * refresh) run Rx calls on the io scheduler, take results on the main thread, and report through
 * loading, success and error LiveData. After a successful device change, updateSectorStatus
 * re-reads the sector from the device so sectorLiveData follows it. The two Disposable fields
 * track work in progress and are disposed in onCleared.
 */
package br.com.pelretra.guardianrefactor.modules.sectorDetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmRequestModel
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.amt.sdk.models.AlarmState
import br.com.pelretra.guardianrefactor.association.AssociationManager
import br.com.pelretra.guardianrefactor.association.models.AlarmDeviceRule
import br.com.pelretra.guardianrefactor.association.models.AssociationRule
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository
import br.com.pelretra.guardianrefactor.utils.network.repositories.AssociationRuleRepository
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * macAddress picks the device from AlarmManager each time _alarmDevice is read, and sectorPosition
 * is the index passed to getSectorByPosition on every re-read.
 */
class SectorDetailsViewModel(
    private val macAddress : String,
    private var sectorPosition : Int,
): ViewModel() {

    private val _loadingLiveData = MutableLiveData(false)
    /**
     * Success and error messages carry string resource ids (R.string values) rather than text.
     */
    private val _successMessageLiveData = SingleLiveEvent<Int>()
    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    private val _sectorLiveData = MutableLiveData<Sector>()
    private val _associationRuleLiveData = MutableLiveData<AssociationRule>()
    private val _updateSnapshotErrorLiveData = MutableLiveData<Boolean>()
    private val _updateSnapshotSuccessLiveData = MutableLiveData<Boolean>()
    val loadingLiveData : LiveData<Boolean> get() = _loadingLiveData
    val successMessageLiveData : LiveData<Int> get() = _successMessageLiveData
    val errorMessageLiveData : LiveData<Int> get() = _errorMessageLiveData
    val sectorLiveData : LiveData<Sector> get() = _sectorLiveData
    val associationRuleLiveData : LiveData<AssociationRule> get() = _associationRuleLiveData
    val updateSnapshotErrorLiveData : LiveData<Boolean> get() = _updateSnapshotErrorLiveData
    val updateSnapshotSuccessLiveData : LiveData<Boolean> get() = _updateSnapshotSuccessLiveData

    private val alarmDeviceRepository by lazy { AlarmDeviceRepository() }
    private val rulesRepository by lazy { AssociationRuleRepository() }

    private var updateSnapshotDisposable: Disposable? = null
    /**
     * Shared by bypassSectorAmt8000, updateSectorFriendlyName and deleteLinkedAssociationRule, so
     * starting one of them replaces the reference held for the one before.
     */
    private var disposable: Disposable? = null

    // Looked up again on every access
    private val _alarmDevice : AlarmDevice?
        get() { return AlarmManager.getAlarmDeviceByMAC(macAddress) }

    // Device as it was when the view model was created
    val alarmDevice : AlarmDevice? = _alarmDevice

    /**
     * Only non-null values reach sectorLiveData, so setting null leaves observers with the last
     * sector.
     */
    private var sector: Sector? = null
        private set(value) {
            field = value
            value?.let {
                _sectorLiveData.value = it
            }
        }

    /**
     * Unlike sector, null is pushed too, so observers see a rule being removed.
     */
    var associationRule: AssociationRule? = null
        private set(value) {
            field = value
            _associationRuleLiveData.value = value
        }

    /**
     * If the device or the sector at sectorPosition is missing, both fields stay null and nothing
     * is emitted; a sector without an id looks up rule id -1.
     */
    init {
        this._alarmDevice?.let {
            it.getSectorByPosition(sectorPosition)?.let { sector ->
                this.sector = sector
                this.associationRule = AssociationManager.getRuleBySectorId(sector.id ?: -1)
            }
        }
    }

    /**
     * Returns null unless both the device id and the sector id are present.
     */
    fun getBaseAlarmRule() = _alarmDevice?.getId?.let { deviceId -> sector?.id?.let { sectorId -> AlarmDeviceRule(deviceId, sectorId) } }

    /**
     * Cancels a pending snapshot request without clearing the view model.
     */
    fun disposeUpdateSnapshotDisposable() {
        updateSnapshotDisposable?.dispose()
    }

    override fun onCleared() {
        disposable?.dispose()
        updateSnapshotDisposable?.dispose()
        super.onCleared()
    }

    fun setBypassSectorStatus(checked: Boolean) {
        _alarmDevice?.let {
            // In any state other than DEACTIVATED the change is refused with an error and the
            // stored sector is emitted again; otherwise the boolean from setBypassOnActivation
            // picks between re-reading the sector and the pending-bypass error.
            if (it.getGeneralStatus != AlarmState.DEACTIVATED) {
                _errorMessageLiveData.value = R.string.error_alarm_activated
                updateSectorStatus()
            }
            else {
                if (it.setBypassOnActivation(sectorPosition, checked)) {
                    FirebaseAnalyticsHelper.sendFlaggedToBypassEvent(checked)
                    updateSectorStatus()
                }
                else _errorMessageLiveData.value = R.string.error_pending_bypass
            }
        } ?: run {
            _errorMessageLiveData.value = R.string.error_pending_bypass
        }
    }

    fun bypassSectorAmt8000(bypass : Boolean) {
        val device = _alarmDevice
        if (device == null) {
            _errorMessageLiveData.value = R.string.error_pending_bypass
            return
        }
        // Sends a BYPASS operation for the current sector, with the flag as isActivation; a null
        // sector gives an empty list.
        disposable = device.alarmOperation(AlarmDevice.AlarmOperation.BYPASS, listOfNotNull(sector), isActivation = bypass)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe (
                {
                    disposable?.dispose()
                    _successMessageLiveData.value = R.string.alarm_response_success
                },
                {
                    _errorMessageLiveData.value = R.string.error_pending_bypass
                }
            )
    }

    fun updateSectorFriendlyName(name : String) {
        _loadingLiveData.value = true
        this._alarmDevice?.let {
            // The sector is read fresh from the device instead of the cached field, and only
            // friendlyName differs in the request.
            this._alarmDevice?.getSectorByPosition(sectorPosition)?.let { sector ->
                val updatedSector = sector.copy(friendlyName = name)
                disposable = alarmDeviceRepository.updateAlarmCentral(AlarmRequestModel(id = it.getId, sectors = listOf(updatedSector)))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            disposable?.dispose()
                            // The server accepted the name, so the local device copy is updated
                            // before the sector is emitted again.
                            this._alarmDevice?.setSectorFriendlyName(sectorPosition, name)
                            updateSectorStatus()
                            _loadingLiveData.value = false
                        },
                        {
                            disposable?.dispose()
                            _loadingLiveData.value = false
                            _errorMessageLiveData.value = R.string.error_sector_alias
                        }
                    )
            }
        } ?: run {
            _loadingLiveData.value = false
            _errorMessageLiveData.value = R.string.error_sector_alias
        }
    }

    fun deleteLinkedAssociationRule() {
        associationRule?.let { rule ->
            _loadingLiveData.value = true
            // Any earlier operation held in disposable is disposed before the removal starts.
            disposable?.dispose()
            disposable = rulesRepository.removeAssociationRule(rule.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        _loadingLiveData.value = false
                        handleDeleteRuleSuccess(rule)
                    },
                    {
                        _loadingLiveData.value = false
                        _errorMessageLiveData.value = R.string.rule_delete_error
                    }
                )
        } ?: run {
            _errorMessageLiveData.value = R.string.rule_delete_error
        }
    }

    private fun handleDeleteRuleSuccess(rule: AssociationRule) {
        // The rule is also removed from AssociationManager, and clearing associationRule emits
        // null to associationRuleLiveData.
        AssociationManager.removeRuleById(rule.id)
        FirebaseAnalyticsHelper.sendRuleAssociationDeletedEvent("SectorDetailsActivity")
        associationRule = null
    }

    private fun updateSectorStatus() {
        // If the sector can no longer be found, the old value stays and nothing is emitted.
        _alarmDevice?.getSectorByPosition(sectorPosition)?.let {
            sector = it
        }
    }

    fun updateAssociationRule(rule: AssociationRule) {
        associationRule = rule
    }

    fun updateChannelThumbnail(channelPair: ChannelPair) {
        val videoDevice = VideoManager.getVideoDeviceByDeviceId(channelPair.deviceId)
        // If no video device matches channelPair.deviceId, the safe-call chain yields null,
        // nothing is requested and neither snapshot LiveData changes.
        updateSnapshotDisposable = videoDevice
            ?.channelOperation(ChannelOperation.GET_SNAPSHOT, channelPair.channelIndex)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    updateSnapshotDisposable?.dispose()
                    // Marks this device's snapshots in VideoManager as needing a sync.
                    VideoManager.needToSyncSnapshotList.add(videoDevice.getId)
                    _updateSnapshotSuccessLiveData.value = true
                },
                {
                    updateSnapshotDisposable?.dispose()
                    _updateSnapshotErrorLiveData.value = true
                }
            )
    }

}
