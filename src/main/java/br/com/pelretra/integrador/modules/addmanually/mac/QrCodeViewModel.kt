/*
 * Opens CloudFormActivity for a result under RequestCodes.ADD_CLOUD_DEVICE. When a serial is
 * given, it is added as the "serial" extra. Nothing happens when the activity is null.
 */
package br.com.pelretra.integrador.modules.addmanually.mac

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import br.com.pelretra.integrador.modules.addmanually.cloud.form.CloudFormActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes

class QrCodeViewModel : ViewModel() {

    fun takeToNextScreen(serial: String?, activity: Activity?) {
        activity?.apply {
            val intent = Intent(this, CloudFormActivity::class.java)
            serial?.apply {
                intent.putExtra("serial", this)
            }
            startActivityForResult(intent, RequestCodes.ADD_CLOUD_DEVICE)
        }
    }
}
