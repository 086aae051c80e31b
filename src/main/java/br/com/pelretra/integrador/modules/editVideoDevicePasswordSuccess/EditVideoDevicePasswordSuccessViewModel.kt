/*
 * Provides the success screen's fixed name and its navigation back to the dashboard.
 */
package br.com.pelretra.integrador.modules.editVideoDevicePasswordSuccess

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.modules.dashboard.DashboardActivity

class EditVideoDevicePasswordSuccessViewModel : ViewModel() {
    val screenName = MutableLiveData<String>()

    fun initWithExtras(extras: Bundle?) {
        // The extras are ignored, and the name is always this fixed string.
        screenName.value = "Edit Video Device Password Success"
    }

    fun closeAdditionFlowClicked(activity: Activity) {
        val intent = Intent(activity, DashboardActivity::class.java)
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing DashboardActivity in the task is brought
        // forward, and the activities above it, this one included, are removed.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(intent)
    }

}
