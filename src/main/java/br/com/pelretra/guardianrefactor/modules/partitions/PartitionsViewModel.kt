/*
 * Holds the partition list of one alarm device, found by MAC address, and runs arm, disarm and
 * rename requests against it, reporting results through one-shot LiveData events. The list is
 * built once during construction from the device's partitions, and later renames do not change its
 * items. Each alarm operation first publishes its partition index with the operation, then runs
 * the Rx request on the io scheduler. On the main thread it clears that operation to null and
 * posts a success or error message. A zones failure during activation posts bypass info instead,
 * and onSectorsIgnored or onSectorsNotIgnored repeat the operation with a sector list or with
 * ignoreBypass set.
 */
package br.com.pelretra.guardianrefactor.modules.partitions

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.amt.models.AlarmRequestModel
import br.com.pelretra.guardianrefactor.amt.models.Sector
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmException
import br.com.pelretra.guardianrefactor.amt.utils.exceptions.AlarmZonesException
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.models.IgnoreBypassInfo
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.repositories.AlarmDeviceRepository

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers

class PartitionsViewModel(private val macAddress: String) : ViewModel() {

    /**
     * A null operation in the pair means the request for that partition index has finished,
     * whether it succeeded or failed.
     */
    private val _processingActivationLiveData = SingleLiveEvent<Pair<Int?, AlarmDevice.AlarmOperation?>>()
    private val _messageLiveData = SingleLiveEvent<Int>()
    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    private val _showBypassDialogLiveData = SingleLiveEvent<IgnoreBypassInfo>()
    private val _onUpdatePartitionName = SingleLiveEvent<Pair<Int?, String>>()

    val processingActivationLiveData: LiveData<Pair<Int?, AlarmDevice.AlarmOperation?>> = _processingActivationLiveData
    val messageLiveData: LiveData<Int> = _messageLiveData
    val errorMessageLiveData: LiveData<Int> = _errorMessageLiveData
    val showBypassDialogLiveData: LiveData<IgnoreBypassInfo> = _showBypassDialogLiveData
    val onUpdatePartitionName: LiveData<Pair<Int?, String>> = _onUpdatePartitionName

    /**
     * partitionsList returns this same instance typed as a read-only List, so readers see every
     * item that initList appends.
     */
    private val _partitionItems: MutableList<PartitionItem> = mutableListOf()
    val partitionsList: List<PartitionItem> get() = _partitionItems

    /**
     * Every request subscription is added here, so clearing it in onCleared disposes pending
     * requests and their callbacks no longer set LiveData.
     */
    private var alarmDisposables = CompositeDisposable()

    init {
        // If no device matches macAddress, the list stays empty.
        initList()
    }

    override fun onCleared() {
        alarmDisposables.clear()
        super.onCleared()
    }

    private fun initList() {
        AlarmManager.getAlarmDeviceByMAC(macAddress)?.let { device ->
            val supportsStayInPartition = device.supportsStayInPartition
            // For example, with stay supported, sectors whose stayEnabled values are [false, true]
            // give true, and null sectors also give true; without device support the result is
            // always false.
            device.getPartitions.forEach {
                _partitionItems.add(
                    PartitionItem(
                        macAddress = macAddress,
                        index = it.index,
                        name = it.name,
                        friendlyName = it.friendlyName.orEmpty(),
                        // Stay is offered when the device supports it and any sector allows it (or sectors are unknown)
                        supportStayMode = if (supportsStayInPartition) it.sectors?.map { sector ->
                            sector.stayEnabled
                        }?.contains(true) ?: true else false
                    )
                )
            }
        }
    }

    fun onActivationPressed(partitionIndex: Int, operation: AlarmDevice.AlarmOperation) {
        // This is set before the device lookup, so it is emitted even when no device matches and
        // the request never runs.
        _processingActivationLiveData.value = Pair(partitionIndex, operation)

        AlarmManager.getAlarmDeviceByMAC(macAddress).also {
            // Analytics are sent before the request runs, so they count attempts rather than
            // outcomes, with a null model when no device matches.
            FirebaseAnalyticsHelper.sendPartitionActivation(operation, it?.getModel, partitionIndex)
            it?.alarmOperation(
                operation = operation,
                partitionIndex = partitionIndex
            )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
                { _processingActivationLiveData.value = Pair(partitionIndex, null); _messageLiveData.value = R.string.success },
                {
                    _processingActivationLiveData.value = Pair(partitionIndex, null)
                    // A zones exception carries IgnoreBypassInfo, which is sent to the bypass
                    // dialog event instead of an error message.
                    if (it is AlarmZonesException) {
                        _showBypassDialogLiveData.value = it.info
                    } else {
                        _errorMessageLiveData.value = getErrorText(it)
                    }
                }
            )?.disposedBy(alarmDisposables)
        }
    }

    /**
     * This uses its own macAddress parameter rather than the constructor's value, and it passes
     * the chosen sectors so the operation proceeds with them bypassed.
     */
    fun onSectorsIgnored(macAddress: String, sectorsToBypass: List<Sector>, operation: AlarmDevice.AlarmOperation, partitionIndex: Int) {

        _processingActivationLiveData.value = Pair(partitionIndex, operation)

        AlarmManager.getAlarmDeviceByMAC(macAddress)?.alarmOperation(
            operation = operation,
            partitionIndex = partitionIndex,
            sectorsToBypass = sectorsToBypass
        )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            { _processingActivationLiveData.value = Pair(partitionIndex, null); _messageLiveData.value = R.string.activate_partition_with_bypass},
            { _processingActivationLiveData.value = Pair(partitionIndex, null); _errorMessageLiveData.value = getErrorText(it)}
        )?.disposedBy(alarmDisposables)

    }

    /**
     * Any failure here, including a zones exception, goes to the generic error text because no
     * bypass dialog is offered again.
     */
    fun onSectorsNotIgnored(macAddress: String, operation: AlarmDevice.AlarmOperation, partitionIndex: Int) {
        _processingActivationLiveData.value = Pair(partitionIndex, operation)

        AlarmManager.getAlarmDeviceByMAC(macAddress)?.alarmOperation(
            operation = operation,
            partitionIndex = partitionIndex,
            ignoreBypass = true
        )?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(
            { _processingActivationLiveData.value = Pair(partitionIndex, null); _messageLiveData.value = R.string.activate_partition_without_bypass },
            { _processingActivationLiveData.value = Pair(partitionIndex, null); _errorMessageLiveData.value = getErrorText(it)}
        )?.disposedBy(alarmDisposables)
    }

    fun onUpdatePartitionName(macAddress: String, partitionIndex: Int, newName: String) {
        AlarmManager.getAlarmDeviceByMAC(macAddress)?.also { alarmDevice ->
            val partition = alarmDevice.getPartitions.firstOrNull { it.index == partitionIndex }
            partition?.run {
                // The device's partition object gets the new name before the request, so it keeps
                // the name even if the server call fails. The request then sends only this
                // partition.
                friendlyName = newName

                AlarmDeviceRepository().updateAlarmCentral(
                    AlarmRequestModel(
                        id = alarmDevice.getId,
                        partitions = listOf(this)
                    )
                ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            // Only after server success is the device updated and the index and
                            // name emitted. The matching PartitionItem in _partitionItems is not
                            // changed, so observers apply the event themselves.
                            alarmDevice.updatePartitionName(partitionIndex, newName)
                            _onUpdatePartitionName.value = Pair(partitionIndex, newName)
                            _messageLiveData.value = R.string.success
                        }, {
                            _errorMessageLiveData.value = getErrorText(it)
                        }
                    ).disposedBy(alarmDisposables)
            }
        }
    }

    /**
     * Only an AlarmException provides its own string resource, and every other throwable maps to
     * the default error message.
     */
    private fun getErrorText(error: Throwable): Int {
        return if (error is AlarmException) error.messageResource else R.string.default_error_message
    }
}
