/*
 * Holds the state behind the add-device-name screen: the device taken from the intent extras and a
 * NewDeviceInfo that accumulates the typed name. The activity pushes user events in, and LiveData
 * carries the prefilled name, screen title, Continue state, spinner visibility and model image
 * back out. When a video device is present it takes precedence over an alarm central, both when
 * titling the screen and when choosing the next screen. That screen receives the NewDeviceInfo and
 * reports back through deviceRegistered or deviceRegistrationFailed.
 */
package br.com.pelretra.integrador.modules.addDeviceName

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addDevicePassword.AddDevicePasswordActivity
import br.com.pelretra.integrador.modules.addDeviceUsername.AddDeviceUsernameActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo

class AddDeviceNameViewModel: ViewModel() {

    var continueEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()
    var nameLiveData: MutableLiveData<String> = MutableLiveData()
    var screenName: MutableLiveData<String> = MutableLiveData()
    var modelImageResourceLiveData: MutableLiveData<Int?> = MutableLiveData()
    var showModelSpinner: SingleLiveEvent<Boolean?> = SingleLiveEvent()

    private var videoDevice: VideoDevice? = null
    private var alarmCentral: AlarmCentral? = null

    private var newDeviceInfo = NewDeviceInfo()

    init {
        // Continue starts disabled until onNameChanged sees a non-blank name.
        continueEnabledLiveData.value = false
    }

    fun initWithExtras(extras: Bundle?) {
        videoDevice = extras?.getParcelable("videoDevice")
        alarmCentral = extras?.getParcelable("alarmCentral")
        // With neither extra present, no name or title is set and continueClicked does nothing.
        when {
            videoDevice != null -> {
                fillName(newDeviceInfo.name, videoDevice?.name)
                screenName.value = "Add Vídeo - Nome"
            }
            alarmCentral != null -> {
                fillName(newDeviceInfo.name, alarmCentral?.description)
                screenName.value = "Add Alarme - Nome"
            }
        }
    }

    private fun fillName(name: String?, fallback: String?) {
        // A blank or null stored name yields the fallback. For example, an empty NewDeviceInfo
        // name and a video device named "Cam 1" put "Cam 1" in the field. The fallback itself may
        // be null.
        nameLiveData.value = if (name.isNullOrBlank())
            fallback
        else
            name
    }

    fun onNameChanged(name: String) {
        newDeviceInfo.name = name
        updateContinueEnabledState()
    }

    fun continueClicked(activity: Activity) {
        when {
            videoDevice != null -> startUsernameScreen(activity)
            alarmCentral != null -> startPasswordActivity(activity)
        }
    }

    private fun startUsernameScreen(activity: Activity) {
        val intent = Intent(activity, AddDeviceUsernameActivity::class.java)
        videoDevice?.let { intent.putExtra("videoDevice", it) }
        // The NewDeviceInfo handed on carries the name typed here.
        intent.putExtra("newDeviceInfo", newDeviceInfo)
        activity.startActivityForResult(intent, RequestCodes.ADD_DEVICE_USERNAME)
    }

    private fun startPasswordActivity(activity: Activity) {
        val intent = Intent(activity, AddDevicePasswordActivity::class.java)
        alarmCentral?.let{ intent.putExtra("alarmCentral",it) }
        intent.putExtra("newDeviceInfo", newDeviceInfo)
        activity.startActivityForResult(intent, RequestCodes.ADD_DEVICE_PASSWORD)
    }

    fun deviceRegistered(activity: Activity) {
        val resultIntent = Intent()
        videoDevice?.let { resultIntent.putExtra("videoDevice", it) }
        // The alarm central returned includes any model set by onModelSelected.
        alarmCentral?.let { resultIntent.putExtra("alarmCentral", it) }
        activity.setResult(ResultCodes.DEVICE_REGISTERED_SUCCESFULLY, resultIntent)
        activity.finish()
    }

    fun showModelSpinner(){
        if (alarmCentral != null){
            showModelSpinner.value   = true
        } else {
            // Null rather than false, because the activity hides the spinner only on null.
            showModelSpinner.value   = null
        }
    }

    fun deviceRegistrationFailed(extras: Bundle?) {
        extras?.getParcelable<NewDeviceInfo>("newDeviceInfo")?.let {
            newDeviceInfo = it
            // Pushing the name into the field makes the activity's text watcher call
            // onNameChanged, which recomputes the Continue state. Missing extras leave everything
            // unchanged.
            nameLiveData.value = it.name
        }
    }

    private fun updateContinueEnabledState() {
        // Whitespace-only names count as blank and keep Continue disabled.
        continueEnabledLiveData.value = !newDeviceInfo.name.isNullOrBlank()
    }

    fun onModelSelected(model: AlarmModel) {
        // This mutates the alarm central in place, so the model travels to the password screen and
        // back in the result. It is a no-op for video devices.
        alarmCentral?.let {
            it.model = model
            modelImageResourceLiveData.value = model.imageResource
        }
    }
}
