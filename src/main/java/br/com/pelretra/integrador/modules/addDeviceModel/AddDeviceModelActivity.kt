/*
 * Lets the user pick an alarm model for a device being added, then hands off to the password step
 * and passes its outcome back to the caller. The alarm central and new-device info arrive as
 * intent extras and go into AddDeviceModelViewModel. Spinner choices and the continue button call
 * into the view model, and the activity reacts to its three observable streams. Continue opens
 * AddDevicePasswordActivity for a result, and that result is passed back to the view model.
 * Whatever the view model then posts on deviceRegisteredLiveData becomes this activity's result
 * before it finishes.
 */
package br.com.pelretra.integrador.modules.addDeviceModel

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addDevicePassword.AddDevicePasswordActivity
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.NoPaddingSpinnerAdapter
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.pokos.DeviceRegistered
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo

class AddDeviceModelActivity : BaseActivity() {

    var viewModel: AddDeviceModelViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // registerObservers reads viewModel immediately, so setupViewModel must run first.
        // Otherwise the safe calls would skip every observer without any error.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device_model)
        setupViewModel()
        setupView()
        registerObservers()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only the result code is checked, so the request code is ignored. Any other code, such as
        // a cancelled password step, leaves this screen open.
        when (resultCode) {
            ResultCodes.DEVICE_REGISTERED_SUCCESFULLY -> {
                viewModel?.deviceRegistered()
            }
            ResultCodes.DEVICE_REGISTRATION_FAILED -> {
                // The password step may return updated device info. If the data or the extra is
                // missing, null is passed on.
                val newDeviceInfo = data?.extras?.getParcelable<NewDeviceInfo?>("newDeviceInfo")
                viewModel?.deviceRegistrationFailed(newDeviceInfo)
            }
        }
    }

    private fun setupViewModel() {

        viewModel = ViewModelProviders.of(this).get(AddDeviceModelViewModel::class.java)
        val alarmCentral = intent.extras?.getParcelable<AlarmCentral?>("alarmCentral")
        val newDeviceInfo = intent.extras?.getParcelable<NewDeviceInfo?>("newDeviceInfo")
        viewModel?.init(alarmCentral, newDeviceInfo)
    }

    private fun setupView() {

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        showBackButton()
        title = null
        findViewById<Button>(R.id.continueButton).setOnClickListener {
            viewModel?.continueClicked()
        }
        setupModelSpinner()
    }

    private fun setupModelSpinner() {

        val noPaddingSpinnerAdapter = NoPaddingSpinnerAdapter(this)
        // Spinner items are built in getAlarmModels order, and onItemSelected maps a position back
        // through fromPosition, so both must list the models in the same order.
        noPaddingSpinnerAdapter.items = AlarmModel.getAlarmModels().map {

            getString(it.nameResource)
        }
        val modelSpinner = findViewById<AppCompatSpinner>(R.id.modelSpinner)
        modelSpinner.adapter = noPaddingSpinnerAdapter
        modelSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // Android also calls this for the initial selection once the spinner is laid out. That
            // stores the first model and its image without any user input.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Clear the padding of the selected item's text
                view?.findViewById<TextView?>(R.id.spinnerTextView)?.setPadding(0, 0, 0, 0)
                viewModel?.onModelSelected(AlarmModel.fromPosition(position))
            }
        }
    }

    private fun registerObservers() {

        viewModel?.deviceRegisteredLiveData?.observe(this, Observer {

            if (it != null) {
                returnResult(it.resultCode, it.alarmCentral, it.newDeviceInfo)
            }
        })
        viewModel?.modelImageResourceLiveData?.observe(this, Observer {

            // A null resource id becomes 0, which leaves the image view with no drawable.
            findViewById<ImageView>(R.id.modelImageView).setImageResource(it ?: 0)
        })
        viewModel?.startPasswordLiveEvent?.observe(this, Observer {

            startPasswordActivity(it?.alarmCentral, it?.newDeviceInfo)
        })
    }

    private fun startPasswordActivity(alarmCentral: AlarmCentral?, newDeviceInfo: NewDeviceInfo?) {

        val intent = Intent(this, AddDevicePasswordActivity::class.java)
        intent.putExtra("alarmCentral", alarmCentral)
        intent.putExtra("newDeviceInfo", newDeviceInfo)
        startActivityForResult(intent, RequestCodes.ADD_DEVICE_PASSWORD)
    }

    private fun returnResult(resultCode: Int, alarmCentral: AlarmCentral?, newDeviceInfo: NewDeviceInfo?) {

        val intent = Intent()
        intent.putExtra("alarmCentral", alarmCentral)
        intent.putExtra("newDeviceInfo", newDeviceInfo)
        setResult(resultCode, intent)
        finish()
    }
}
