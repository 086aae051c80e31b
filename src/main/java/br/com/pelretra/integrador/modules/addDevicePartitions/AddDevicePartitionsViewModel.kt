/*
 * Drives an alarm central's partition selection screen, either editing an existing central or
 * registering a new one. initWithExtras must be called first: it stores the provider, central and
 * device info, sets edit mode and seeds the partition LiveData. Each toggle goes through
 * onPartitionsEnabledChanged, which writes the flags into the device info and, as indices, into
 * the central, then refreshes the continue state. continueClicked then updates the central in edit
 * mode, or fills it from the device info and connects to register it.
 */
package br.com.pelretra.integrador.modules.addDevicePartitions

import androidx.lifecycle.MutableLiveData

import br.com.pelretra.integrador.amt.enums.AlarmAccessMode
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.base.EditAlarmCentralBaseViewModel
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo
import br.com.pelretra.integrador.utils.providers.BaseResourceProvider

class AddDevicePartitionsViewModel: EditAlarmCentralBaseViewModel() {

    /**
     * Set to a new instance in setupForDeviceInfo when null, so it is non-null once initWithExtras
     * returns.
     */
    private var newDeviceInfo: NewDeviceInfo? = null

    var continueEnabledLiveData = MutableLiveData<Boolean>()
    var partitionsEnabledLiveData = MutableLiveData<List<Boolean>>()
    var editModeLiveData = MutableLiveData<Boolean>()
    var partitionsCountLiveData = MutableLiveData<Int>()

    init {
        // Defaults to two partitions with continue disabled; an existing central replaces the
        // count in setupForDeviceInfo.
        partitionsCountLiveData.value = 2
        continueEnabledLiveData.value = false
    }

    fun initWithExtras(
        resourceProvider: BaseResourceProvider,
        alarmCentral: AlarmCentral?,
        newDeviceInfo: NewDeviceInfo?
    ) {
        this.resourceProvider = resourceProvider
        this.alarmCentral = alarmCentral
        this.newDeviceInfo = newDeviceInfo
        // Edit mode depends only on the central having an id.
        this.editModeLiveData.value = alarmCentral?.id != null
        setupForDeviceInfo()
    }

    fun onPartitionsEnabledChanged(partitions: List<Boolean>) {
        newDeviceInfo?.enabledPartitions = partitions
        this.alarmCentral?.let { alarmCentral ->
            val partitionsEnabled = newDeviceInfo?.enabledPartitions ?: return
            // Flags become indices of enabled partitions: [true, false, true] gives [0, 2].
            alarmCentral.partitions = partitionsEnabled.mapIndexedNotNull { index, isEnabled -> if (isEnabled) index else null  }
        }
        updateContinueEnabledState()
    }

    fun continueClicked() {
        if(editModeLiveData.value == true) {
            this.alarmCentral?.let { alarmCentral -> updateDevice(alarmCentral) }
        }
        else {
            val placeId = PreferencesHelper.selectedPlaceId
            this.alarmCentral?.let { newCental ->
                newCental.placeId = placeId.toString()
                newDeviceInfo?.name?.let { newCental.description = it }
                newDeviceInfo?.password?.let { newCental.password = it }
                newCental.accessMode = AlarmAccessMode.DIRECT
                // With null enabledPartitions no partitions are set and connectAndRegister is not
                // called.
                newDeviceInfo?.enabledPartitions?.let {
                    newCental.partitions = it.mapIndexedNotNull { index, isEnabled -> if (isEnabled) index else null }
                    connectAndRegister(newCental)
                }
            }
        }
    }

    private fun setupForDeviceInfo() {
        if(newDeviceInfo == null) {
            newDeviceInfo = NewDeviceInfo()
        }
        newDeviceInfo?.let {
            partitionsEnabledLiveData.value = it.enabledPartitions
        }

        if(this.alarmCentral?.id != null) {
            // This replaces the flags taken from the device info: the list has numberOfPartitions
            // entries (2 if null), each true when its index is in partitions, so 3 partitions with
            // partitions [1] gives [false, true, false].
            val numberOfPartitions = this.alarmCentral?.numberOfPartitions ?: 2
            partitionsEnabledLiveData.value = List(numberOfPartitions) { ind -> this.alarmCentral?.partitions?.contains(ind) ?: false }
            partitionsCountLiveData.value = numberOfPartitions
        }
    }

    private fun updateContinueEnabledState() {
        // Continue is enabled when at least one partition is on: [true, false] and [true, true]
        // enable it, while [false, false], an empty list or a null list disables it.
        val containsTrue: Boolean = newDeviceInfo?.enabledPartitions?.contains(true) ?: false
        val containsFalse: Boolean = newDeviceInfo?.enabledPartitions?.contains(false) ?: false
        continueEnabledLiveData.value = containsTrue
    }

}
