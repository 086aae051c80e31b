/*
 * Holds the alarm central and new-device info for the model-picking step and records the chosen
 * model on the alarm central. It also emits the events the activity turns into an image change and
 * a jump to the password step.
 */
package br.com.pelretra.integrador.modules.addDeviceModel

import androidx.lifecycle.MutableLiveData

import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.base.EditAlarmCentralBaseViewModel
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.DeviceRegistered
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo

class AddDeviceModelViewModel : EditAlarmCentralBaseViewModel() {

    private var newDeviceInfo: NewDeviceInfo? = null
    var startPasswordLiveEvent: SingleLiveEvent<DeviceRegistered> = SingleLiveEvent()
    var modelImageResourceLiveData: MutableLiveData<Int> = MutableLiveData()

    fun init(alarmCentral: AlarmCentral?, newDeviceInfo: NewDeviceInfo?) {

        this.alarmCentral = alarmCentral
        this.newDeviceInfo = newDeviceInfo
    }

    fun onModelSelected(model: AlarmModel) {

        // With a null alarm central the choice is dropped, but the image still updates.
        this.alarmCentral?.model = model
        modelImageResourceLiveData.value = model.imageResource
    }

    fun continueClicked() {

        startPasswordLiveEvent.value = DeviceRegistered(0, this.alarmCentral, null, newDeviceInfo)
    }
}
