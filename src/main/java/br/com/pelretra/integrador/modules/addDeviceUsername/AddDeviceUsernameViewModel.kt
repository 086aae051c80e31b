/*
 * Keeps the NewDeviceInfo being built while a video device is added, and decides when the username
 * step may continue. initWithExtras reads the device and info parcels, then fills the username
 * field or finishes the activity if no info arrived. Each text change writes into that same
 * NewDeviceInfo object, which continueClicked forwards to the password screen. The two result
 * methods turn the password step's outcome into this screen's result.
 */
package br.com.pelretra.integrador.modules.addDeviceUsername

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.addDevicePassword.AddDevicePasswordActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo

class AddDeviceUsernameViewModel : ViewModel() {

    var continueEnabledLiveData = MutableLiveData<Boolean>()
    private var newDeviceInfo: NewDeviceInfo? = null
    var usernameLiveData = MutableLiveData<String>()
    private var videoDevice: VideoDevice? = null

    init {
        // Continue starts disabled until a non-blank username is seen.
        continueEnabledLiveData.value = false
    }

    fun initWithExtras(activity: Activity, extras: Bundle?) {
        videoDevice = extras?.getParcelable("videoDevice")
        newDeviceInfo = extras?.getParcelable("newDeviceInfo")
        setupForDeviceInfo(activity)
    }

    private fun setupForDeviceInfo(activity: Activity) {
        // The let block yields Unit, so finish runs only when newDeviceInfo is null. The caller
        // then gets the default canceled result, since no result is set.
        newDeviceInfo?.let {
            usernameLiveData.value = it.username
        } ?: activity.finish()
    }

    fun onUsernameChanged(username: String) {
        newDeviceInfo?.username = username
        updateContinueEnabledState()
    }

    private fun updateContinueEnabledState() {
        // For example, "  " gives false and "admin" gives true. Without device info the result is
        // always false.
        val enabled = (newDeviceInfo != null) && newDeviceInfo?.username?.isNotBlank() == true
        continueEnabledLiveData.value = enabled
    }

    fun continueClicked(activity: Activity) {
        val intent = Intent(activity, AddDevicePasswordActivity::class.java)
        // Added only when present. The info is put every time and carries the username typed here.
        videoDevice?.also { intent.putExtra("videoDevice", it) }
        intent.putExtra("newDeviceInfo", newDeviceInfo)
        activity.startActivityForResult(intent, RequestCodes.ADD_DEVICE_PASSWORD)
    }

    fun deviceRegistered(activity: Activity) {
        val intent = Intent()
        // The device is handed back only if one came with the launch extras.
        videoDevice?.let { intent.putExtra("videoDevice", videoDevice) }
        activity.setResult(ResultCodes.DEVICE_REGISTERED_SUCCESFULLY, intent)
        activity.finish()
    }

    fun deviceRegistrationFailed(activity: Activity, extras: Bundle?) {
        val intent = Intent()
        videoDevice?.let { intent.putExtra("videoDevice", videoDevice) }
        // Forwards the info returned by the password step rather than this view model's copy, and
        // leaves it out when it is absent.
        extras?.getParcelable<NewDeviceInfo>("newDeviceInfo")?.apply {
            intent.putExtra("newDeviceInfo", this)
        }
        activity.setResult(ResultCodes.DEVICE_REGISTRATION_FAILED, intent)
        activity.finish()
    }
}
