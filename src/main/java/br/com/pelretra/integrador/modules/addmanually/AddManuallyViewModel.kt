/*
 * Turns a registered video device or alarm central into the result of the calling activity, using
 * the extra key that AddManuallyActivity reads back, with DEVICE_REGISTERED_SUCCESFULLY. It then
 * finishes that activity. It keeps no state between calls.
 */
package br.com.pelretra.integrador.modules.addmanually

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.utils.constants.ResultCodes

class AddManuallyViewModel : ViewModel() {

    fun videoDeviceRegistered(activity: Activity, videoDevice: VideoDevice) {
        val results = Intent()
        results.putExtra("videoDevice", videoDevice)
        activity.setResult(ResultCodes.DEVICE_REGISTERED_SUCCESFULLY, results)
        activity.finish()
    }

    fun alarmCentralRegistered(activity: Activity, alarmCentral: AlarmCentral) {
        val results = Intent()
        results.putExtra("alarmCentral", alarmCentral)
        activity.setResult(ResultCodes.DEVICE_REGISTERED_SUCCESFULLY, results)
        activity.finish()
    }
}
