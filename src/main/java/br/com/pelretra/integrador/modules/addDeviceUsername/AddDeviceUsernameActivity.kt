/*
 * Collects the username for a new video device and passes it on to the password step. onCreate
 * gives the launch extras to AddDeviceUsernameViewModel before wiring the view, because the view
 * model finishes the activity when no device info came with it. Text edits flow through an Rx
 * subscription into the view model. Its LiveData enables Continue and fills the field. The view
 * model turns results from the password step into this screen's own result.
 */
package br.com.pelretra.integrador.modules.addDeviceUsername

import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.EditorInfo

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.constants.ResultCodes

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_add_device_username.*

import timber.log.Timber

class AddDeviceUsernameActivity : BaseActivity() {

    var viewModel: AddDeviceUsernameViewModel? = null
    var compositeDisposable = CompositeDisposable()
    /**
     * The getter ignores the backing field, so this always reports the same fixed name, whatever
     * is assigned.
     */
    override var screenName: String? = null
        get() = "Add Vídeo - Nome do Usuário"

    

    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_device_username)

        viewModel = ViewModelProviders.of(this).get(AddDeviceUsernameViewModel::class.java)
        viewModel?.initWithExtras(this, intent.extras)
        setupView()
        registerObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the text-change subscription so it no longer calls into the view model.
        compositeDisposable.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 1001: device registered, 1002: registration failed
        when (resultCode) {
            ResultCodes.DEVICE_REGISTERED_SUCCESFULLY -> viewModel?.deviceRegistered(this)
            ResultCodes.DEVICE_REGISTRATION_FAILED -> viewModel?.deviceRegistrationFailed(this, data?.extras)
        }
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        showBackButton()
        title = null
        // Each edit, including text set by the username observer, updates the shared device info
        // and the Continue state. Errors are only logged.
        compositeDisposable.add(RxTextView.textChanges(usernameEditText)
                .subscribe(
                        { viewModel?.onUsernameChanged(it.toString()) },
                        { Timber.tag("UsernameChange").e(it, it.localizedMessage) }
                ))
        continueButton.setOnClickListener { viewModel?.continueClicked(this) }
        // Returning true consumes the keyboard's Next action after continuing. Other actions get
        // the default handling.
        usernameEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                viewModel?.continueClicked(this)
                true
            } else {
                false
            }
        }
    }

    private fun registerObservers() {
        viewModel?.continueEnabledLiveData?.observe(this, Observer {
            continueButton.isEnabled = it == true
        })
        // Setting the text fires the subscription above, which writes the value back into the view
        // model and recomputes whether Continue is enabled.
        viewModel?.usernameLiveData?.observe(this, Observer {
            usernameEditText.setText(it)
        })
    }

}
