/*
 * Backs a manual add or edit form for an alarm central. init creates a blank AlarmCentral,
 * updateAlarmCentral swaps in an existing one and switches to edit mode, and onModelSelected
 * records the chosen model on that same object. onAddClicked copies the form fields into it and
 * hands it, on a worker thread, to the inherited update or register path, so init or
 * updateAlarmCentral must run first.
 */
package br.com.pelretra.integrador.modules.addmanually.mac

import android.app.Activity
import androidx.lifecycle.MutableLiveData
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.base.EditAlarmCentralBaseViewModel
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.pokos.DialogContent
import br.com.pelretra.integrador.utils.providers.BaseResourceProvider
import br.com.pelretra.integrador.utils.providers.ResourceProvider

class MacViewModel : EditAlarmCentralBaseViewModel() {

    var alarmCentralLiveData: MutableLiveData<AlarmCentral> = MutableLiveData()
    var modelImageResourceLiveData: MutableLiveData<Int> = MutableLiveData()

    fun init(resourceProvider: ResourceProvider) {
        // The cast throws if the given provider is not a BaseResourceProvider.
        this.resourceProvider = resourceProvider as BaseResourceProvider
        alarmCentral = AlarmCentral()
    }

    fun updateAlarmCentral(alarmCentral: AlarmCentral) {
        isEditMode = true
        this.alarmCentral = alarmCentral
        alarmCentralLiveData.value = alarmCentral
    }

    fun onAddClicked(name: String?, macAddress: String?, password: String?) {
        // A missing device id is reported as a connection error before any field is checked.
        if (resourceProvider?.getAndroidDeviceId() == null) {
            onConnectionError()
        } else if (name == null || macAddress == null || password == null) {
            messageLiveData.value = DialogContent()
        } else {
            // If alarmCentral is null nothing happens, and the loading flag is never raised.
            alarmCentral?.apply {
                description = name
                centralMac = macAddress
                this.password = password

                showLoadingLiveData.postValue(true)

                // This block runs off the main thread, which is why LiveData is updated with
                // postValue here.
                Thread {
                    if (model != null) {
                        if (isEditMode) {
                            connectAndUpdate(this)
                        } else {
                            // Only new registrations are tied to the currently selected place,
                            // stored as a string; an edit keeps the object's existing placeId.
                            placeId = "${PreferencesHelper.selectedPlaceId}"
                            connectAndRegister(this)
                        }
                    } else {
                        showLoadingLiveData.postValue(false)
                        messageLiveData.postValue(DialogContent())
                    }
                }.start()
            }
        }
    }

    fun onSuccessConfirmationDismiss(activity: Activity?) {
        activity?.finish()
    }

    fun onModelSelected(model: AlarmModel) {
        alarmCentral?.model = model

        modelImageResourceLiveData.value = model.imageResource
    }
}
