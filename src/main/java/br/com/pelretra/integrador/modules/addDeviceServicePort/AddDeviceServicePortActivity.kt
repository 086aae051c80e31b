/*
 * Collects the service port for a video device being added and forwards it to
 * AddDeviceServicePortViewModel. Typing is streamed through RxBinding into onServicePortChanged,
 * and both the Continue button and the keyboard's Go action call continueClicked. Observed
 * LiveData set the button state, refill the field and show the error and loading dialogs. The
 * error dialog's callback reports a failure, and cancelling the loading dialog calls
 * loadingCancelled. A DEVICE_REGISTERED_SUCCESFULLY result from a launched screen is passed to
 * deviceRegistered.
 */
package br.com.pelretra.integrador.modules.addDeviceServicePort

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo
import android.widget.Button

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.helpers.DialogHelper

import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable

import timber.log.Timber

class AddDeviceServicePortActivity : BaseActivity() {

    override var screenName: String? = null
        get() = "Add Vídeo - Porta"
    var viewModel: AddDeviceServicePortViewModel? = null
    var compositeDisposable = CompositeDisposable()
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device_service_port)
        // A view model carried over a configuration change keeps its device: it is not read
        // again from the intent.
        val retained = lastNonConfigurationInstance != null
        viewModel = ViewModelProviders.of(this).get(AddDeviceServicePortViewModel::class.java)
        if (!retained) viewModel?.initWithExtras(this, intent.extras)
        setupView()
        registerObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the text subscription so it stops calling into the view model once the activity
        // is destroyed.
        compositeDisposable.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the result code is checked: the request code and data are ignored, and any other
        // code does nothing.
        when (resultCode) {
            ResultCodes.DEVICE_REGISTERED_SUCCESFULLY -> {
                viewModel?.deviceRegistered(this)
            }

            else -> Unit
        }
    }

    private fun setupView() {
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        showBackButton()
        title = null

        // RxBinding emits the current text on subscribe as well as on each change. toIntOrNull
        // turns "", "abc" or a number beyond Int range into null, and turns "8080" into 8080.
        compositeDisposable.add(RxTextView.textChanges(findViewById<TextInputEditText>(R.id.servicePortEditText))
                .subscribe({ servicePort ->

                    viewModel?.onServicePortChanged(servicePort.toString().toIntOrNull())
                }, {
                  Timber.tag("ServicePortChange").e(it, it.localizedMessage)
                })
        )

        findViewById<Button>(R.id.continueButton).run {
            setOnClickListener { viewModel?.continueClicked(this@AddDeviceServicePortActivity) }
        }

        findViewById<TextInputEditText>(R.id.servicePortEditText).run {
            // Returning true consumes the Go action, while any other action returns false and
            // falls through to the default handling.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_GO) {
                   viewModel?.continueClicked(this@AddDeviceServicePortActivity)
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun registerObservers() {
        viewModel?.continueEnabledLiveData?.observe(this, Observer {
            findViewById<Button>(R.id.continueButton).isEnabled = it == true
        })

        viewModel?.servicePortLiveData?.observe(this, Observer {
            // Setting the text also fires the textChanges subscription, so the shown port is fed
            // back through onServicePortChanged.
            findViewById<TextInputEditText>(R.id.servicePortEditText).setText(it?.toString())
        })

        viewModel?.errorDialogLiveData?.observe(this, Observer {
            it?.let {
                showErrorDialogWithCallback(it)
            }
        })

        viewModel?.showLoadingDialogLiveData?.observe(this, Observer {
            showLoading(it == true)
        })
    }

    private fun showErrorDialogWithCallback(message: String) {
        // The callback given to DialogHelper reports a failed registration to the view model.
        DialogHelper.createErrorDialog(this, message) {
            viewModel?.deviceRegistrationFailed(this)
        }.show()
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            // Only a cancel reported by the dialog callback notifies the view model, and a false
            // value does nothing.
            showLoadingDialog(true) { cancelled ->
                if (cancelled) {
                    viewModel?.loadingCancelled()
                }
            }
        } else {
            dismissLoadingDialog()
        }
    }

    
}
