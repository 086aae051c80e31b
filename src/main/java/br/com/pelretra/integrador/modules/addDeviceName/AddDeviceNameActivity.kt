/*
 * Collects a display name for a new video device or alarm central, and for alarm centrals also a
 * model chosen from a spinner, then passes control to the next setup screen. All decisions live in
 * AddDeviceNameViewModel: the activity forwards text edits, clicks, spinner picks and child-screen
 * results to it, and renders its LiveData back into views. The order in onCreate matters: extras
 * are read first, then the spinner decision is made from them, and observers attach last so they
 * receive the values already set. Text typed into the field flows back into the view model's
 * NewDeviceInfo, which decides whether Continue is enabled.
 */
package br.com.pelretra.integrador.modules.addDeviceName

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.enums.AlarmModel
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.adapters.NoPaddingSpinnerAdapter
import br.com.pelretra.integrador.utils.constants.ResultCodes

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_add_device_name.*

import timber.log.Timber

class AddDeviceNameActivity : BaseActivity() {

    var viewModel: AddDeviceNameViewModel? = null

    /**
     * Holds the text-change subscription so onDestroy can drop it.
     */
    var compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device_name)
        viewModel = ViewModelProviders.of(this).get(AddDeviceNameViewModel::class.java)
        // Must run before showModelSpinner, which reads the alarm central loaded here.
        viewModel?.initWithExtras(intent.extras)
        viewModel?.showModelSpinner()
        setupView()
        registerObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /**
     * requestCode is ignored, so a result from either the username or the password screen is
     * handled the same way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1001: device registered, 1002: registration failed
        when(resultCode) {
            ResultCodes.DEVICE_REGISTERED_SUCCESFULLY -> viewModel?.deviceRegistered(this)
            ResultCodes.DEVICE_REGISTRATION_FAILED -> viewModel?.deviceRegistrationFailed(data?.extras)
        }
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        showBackButton()
        title = null

        // RxTextView emits the current text on subscribe, so onNameChanged first sees the empty
        // field and Continue stays disabled. Later, setText from nameLiveData re-enters here and
        // stores the prefilled name.
        compositeDisposable.add(RxTextView.textChanges(deviceNameEditText).subscribe({
            viewModel?.onNameChanged(it.toString())
        },{
            Timber.tag("NameChange").e(it,it.localizedMessage)
        }))
        continueButton.setOnClickListener{
            viewModel?.continueClicked(this)
        }
        // The Next key acts like Continue, but only while the button is enabled. The action is
        // reported as handled even when it is disabled.
        deviceNameEditText.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if(actionId == EditorInfo.IME_ACTION_NEXT){
                if (continueButton.isEnabled) viewModel?.continueClicked(this)
                true
            } else {
                false
            }
        }
    }

    private fun setupModelSpinner(){
        deviceNameModelSpinner.visibility = View.VISIBLE
        deviceNameModelImageLayout.visibility = View.VISIBLE

        val spinnerAdapter = NoPaddingSpinnerAdapter(this)
        // Labels are listed in getAlarmModels order, and onItemSelected maps a position back with
        // fromPosition, so the two orders must match.
        spinnerAdapter.items = AlarmModel.getAlarmModels().map { getString(it.nameResource) }
        deviceNameModelSpinner.adapter = spinnerAdapter
        deviceNameModelSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // The spinner also fires this for its initial selection, so the model at position 0 is
            // applied without any user action.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                view?.findViewById<TextView>(R.id.spinnerTextView)?.setPadding(0,0,0,0)
                viewModel?.onModelSelected(AlarmModel.fromPosition(position))
            }

        }
    }

    private fun hideModelSpinner(){
        deviceNameModelImageLayout.visibility = View.GONE
        deviceNameModelSpinner.visibility = View.GONE
    }


    private fun registerObservers() {
        viewModel?.continueEnabledLiveData?.observe(this, Observer {
            continueButton.isEnabled = it == true
        })
        viewModel?.nameLiveData?.observe(this, Observer {
            deviceNameEditText.setText(it)
        })
        viewModel?.screenName?.observe(this, Observer {
            screenName = it
        })
        viewModel?.modelImageResourceLiveData?.observe(this, Observer {
            // A null resource falls back to 0, which clears the image.
            deviceNameModelImageView.setImageResource(it ?: 0)
        })
        viewModel?.showModelSpinner?.observe(this, Observer {
            // The view model posts true for an alarm central and null otherwise, so only null
            // hides the spinner.
            if(it != null) {
                setupModelSpinner()
            } else {
                hideModelSpinner()
            }
        })
    }

}
