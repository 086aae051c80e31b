/*
 * Holds the state of the add-device success screen and carries out its navigation. initWithExtras
 * must run first. Whether an AlarmCentral parcel arrived chooses the alarm or video variant, and
 * that sets the screen name, the link flag and the alarmCentral that linkDevices needs.
 */
package br.com.pelretra.integrador.modules.addDeviceSuccess

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.modules.linksectors.LinkSectorsActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent

class AddDeviceSuccessViewModel : ViewModel() {

    val enableLinkDevices = MutableLiveData<Boolean>()
    private var alarmCentral: AlarmCentral? = null
    val screenName = MutableLiveData<String>()
    val warningMessageLiveEvent = SingleLiveEvent<String>()

    fun initWithExtras(extras: Bundle?) {
        val alarmCentralExtra = extras?.getParcelable<AlarmCentral>("alarmCentral")
        // No alarm central means the video path. enableLinkDevices is never set here, so its
        // observer never fires and the layout's own visibilities stay.
        if (extras == null || alarmCentralExtra == null) {
            screenName.value = "Add Vídeo - Sucesso"
        } else {
            alarmCentral = alarmCentralExtra
            enableLinkDevices.value = PreferencesHelper.hasVideoDevice
            screenName.value = "Add Alarme - Sucesso"
        }
        // Checked outside both branches, so a warning can come with either variant.
        extras?.getString("warningMessage")?.let {
            warningMessageLiveEvent.value = it
        }
    }

    fun linkDevices(activity: Activity) {
        // Does nothing when no alarm central was received, as in the video path.
        alarmCentral?.let {
            val intent = Intent(activity, LinkSectorsActivity::class.java)
            intent.putExtra("alarmCentral", it)
            activity.startActivityForResult(intent, RequestCodes.LINK_SECTORS)
        }
    }

    fun addAnotherClicked(activity: Activity) {
        val intent = Intent()
        // Returns the extras this screen was launched with to the caller, together with the
        // success code.
        intent.putExtras(activity.intent)
        activity.setResult(ResultCodes.DEVICE_REGISTERED_SUCCESFULLY, intent)
        activity.finish()
    }

    fun closeAdditionFlowClicked(activity: Activity) {
        val i = Intent(activity, DashboardActivity::class.java)
        // With CLEAR_TOP, an existing DashboardActivity in the task comes forward and the
        // activities above it, this one included, are finished. finish is not called here.
        i.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP

        activity.startActivity(i)
    }

}
