/*
 * Collects a device name, credentials and a service port for a video device and passes them to
 * AddVideoDeviceViewModel, which validates them, connects to the device and registers it. The
 * activity reacts only to the view model's live data. Errors open a dialog, and a loading flag
 * shows or hides the progress dialog. A registration event shows a success dialog, and confirming
 * it lets the view model close this screen with a result.
 */
package br.com.pelretra.integrador.modules.addVideoDevice

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import com.google.android.material.textfield.TextInputEditText

class AddVideoDeviceActivity: BaseActivity() {

    var viewModel: AddVideoDeviceViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_video_device)

        // The view model outlives configuration changes, so initWithExtras only runs when the
        // view model store was not carried over from a previous instance.
        val retained = lastNonConfigurationInstance != null
        viewModel = ViewModelProviders.of(this)[AddVideoDeviceViewModel::class.java]
        if (!retained) viewModel?.initWithExtras(intent.extras)

        setupView()
        registerObservers()
    }

    private fun setupView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        showBackButton()

        // The default port is filled in at startup so the user only has to change it when the
        // device differs.
        findViewById<TextInputEditText>(R.id.servicePortEditText)
            .setText(VideoDevice.Defaults.SERVICE_PORT.toString())

        findViewById<Button>(R.id.continueButton).setOnClickListener {
            // The fields are read at click time. toIntOrNull turns an empty or non-numeric port
            // into null, which the view model reports as a missing port.
            viewModel?.continueClicked(
                this,
                findViewById<TextInputEditText>(R.id.deviceNameEditText).text.toString(),
                findViewById<TextInputEditText>(R.id.usernameEditText).text.toString(),
                findViewById<TextInputEditText>(R.id.passwordEditText).text.toString(),
                findViewById<TextInputEditText>(R.id.servicePortEditText).text.toString().toIntOrNull()
            )
        }

    }

    private fun registerObservers() {

        viewModel?.let {
            it.errorDialogLiveData.observe(this, Observer { message ->
                showErrorDialog(message)
            })
        }

        viewModel?.let {
            // show == true treats a null value like false, so the progress dialog is dismissed.
            it.showLoadingDialogLiveData.observe(this, Observer { show ->
                showLoading(show == true)
            })
        }

        viewModel?.let {
            // The emitted value is ignored, so any emission shows the success dialog.
            it.deviceRegisteredLiveData.observe(this, Observer {
                showSuccessDialog()
            })
        }
    }

    private fun showSuccessDialog() {
        val dialog = DialogHelper.createOkDialog(
            this,
            R.string.success_exclamation,
            R.string.device_registered_message
        ) {
            // This runs when OK is tapped. The view model then sets the activity result and
            // finishes this activity.
            viewModel?.successConfirmed(this)
        }

        dialog.show()
    }

    private fun showLoading(show: Boolean) {
        if (show) showLoadingDialog(true) else dismissLoadingDialog()
    }
}
