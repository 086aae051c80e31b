/*
 * Holds the alarm central being edited, taken from the screen's intent extras, so the activity can
 * observe it.
 */
package br.com.pelretra.integrador.modules.editAlarmCentral

import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral

class EditAlarmCentralViewModel: ViewModel() {

    var alarmCentralLiveData: MutableLiveData<AlarmCentral?> = MutableLiveData()

    fun initWithExtras(extras: Bundle?) {
        // A null Bundle or an absent "alarmCentral" entry stores null, which the activity's
        // observer ignores.
        alarmCentralLiveData.value = extras?.getParcelable("alarmCentral")
    }
}
