/*
 * Collects a device password in a device-adding flow, for either an alarm central or a video
 * device. onCreate builds the view model from the intent extras, feeds typing in the relevant
 * password field to it, and then reacts to its LiveData outputs. These outputs show dialogs,
 * enable the continue button, or open the partitions, service-port or success screens. Results
 * from those screens go back to the view model, which in the end emits a registration result that
 * this activity hands to its caller through setResult and finish.
 */
package br.com.pelretra.integrador.modules.addDevicePassword

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.VideoDevice
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.modules.addDevicePartitions.AddDevicePartitionsActivity
import br.com.pelretra.integrador.modules.addDeviceServicePort.AddDeviceServicePortActivity
import br.com.pelretra.integrador.modules.addDeviceSuccess.AddDeviceSuccessActivity
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.constants.ResultCodes
import br.com.pelretra.integrador.utils.pokos.NewDeviceInfo
import br.com.pelretra.integrador.utils.providers.ResourceProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.disposables.CompositeDisposable
import timber.log.Timber

/***
 * Intent Extras :
 * alarmCentral : AlarmCentral?
 * newDeviceInfo : NewDeviceInfo?
 * videoDevice : VideoDevice?
 * -----
 * Result Code : DeviceRegistered.resultCode
 * Result Extras :
 * alarmCentral : AlarmCentral?
 * videoDevice : VideoDevice?
 * newDeviceInfo : NewDeviceInfo?
 */
class AddDevicePasswordActivity : BaseActivity() {

    /**
     * Assigned in setupViewModel. Every use goes through ?., so a missing view model turns calls
     * into silent no-ops.
     */
    var viewModel: AddDevicePasswordViewModel? = null
    /**
     * Holds the text-change subscriptions made in setupView and is cleared in onDestroy.
     */
    var compositeDisposable = CompositeDisposable()

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setupViewModel must run before setupView and registerObservers. Otherwise their ?. calls
        // skip every observer without error.
        setContentView(R.layout.activity_add_device_password)
        setupViewModel()
        setupView()
        registerObservers()

    }

    override
    fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    override
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only resultCode is checked, so any child screen returning one of these codes is handled
        // the same way. Other codes, including a plain back press, are ignored.
        when (resultCode) {
            ResultCodes.DEVICE_REGISTERED_SUCCESFULLY -> {
                viewModel?.deviceRegistered()
            }
            ResultCodes.DEVICE_REGISTRATION_FAILED -> {
                // A failing child screen may send back an updated NewDeviceInfo. This is null when
                // no extras came with the result.
                val newDeviceInfo = data?.extras?.getParcelable<NewDeviceInfo>("newDeviceInfo")
                viewModel?.deviceRegistrationFailed(newDeviceInfo)
            }
        }
    }

    override
    fun onOptionsItemSelected(item: MenuItem?) : Boolean {
        return when (item?.itemId) {
            // The toolbar up arrow enabled by showBackButton finishes without setResult, so the
            // caller receives RESULT_CANCELED.
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private
    fun setupViewModel() {
        viewModel = ViewModelProviders.of(this).get(AddDevicePasswordViewModel::class.java)
        // Keys match the Intent Extras in the class comment. A missing extra arrives as null and
        // is passed on unchanged.
        val alarmCentral = intent.extras?.getParcelable<AlarmCentral>("alarmCentral")
        val newDeviceInfo = intent.extras?.getParcelable<NewDeviceInfo>("newDeviceInfo")
        val videoDevice = intent.extras?.getParcelable<VideoDevice>("videoDevice")
        viewModel?.initWithExtras(ResourceProvider(this), alarmCentral, newDeviceInfo, videoDevice)
    }

    private
    fun setupView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        showBackButton()
        title = null

        // Only true selects the alarm field; false or null selects the plain field.
        // RxTextView.textChanges also emits the current text on subscribe, so the view model
        // receives the initial value at once.
        viewModel?.isAlarmCentral?.observe(this, Observer{
            if (it == true) {
                compositeDisposable.add(
                    RxTextView.textChanges(findViewById(R.id.passwordAlarmEditText) as TextInputEditText)
                        .subscribe({ text -> viewModel?.onPasswordChanged(text.toString()) },
                            { error -> Timber.tag("PasswordChange").e(error, error.localizedMessage) }
                        )
                )

            } else {
                compositeDisposable.add(
                    RxTextView.textChanges(findViewById(R.id.passwordEditText) as TextInputEditText)
                        .subscribe({ text -> viewModel?.onPasswordChanged(text.toString()) },
                            { error -> Timber.tag("PasswordChange").e(error, error.localizedMessage) }
                        )
                )

            }
        })

        findViewById<Button>(R.id.continueButton).setOnClickListener{
            viewModel?.continueClicked()
        }

        // IME_ACTION_NEXT on the plain field acts like the continue button. No such listener is
        // set on the alarm field.
        findViewById<TextInputEditText>(R.id.passwordEditText).setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener if (actionId == EditorInfo.IME_ACTION_NEXT) {
                viewModel?.continueClicked()
                true
            } else {
                false
            }
        }
    }

    private
    fun registerObservers() {
        viewModel?.messageLiveData?.observe(this, Observer{
            if (it != null) {
                showMessageDialog(it)
            }
        })

        viewModel?.continueEnabledLiveData?.observe(this, Observer{
            // A null value leaves the button disabled.
            findViewById<Button>(R.id.continueButton).isEnabled = (it == true)
        })
        viewModel?.passwordLiveData?.observe(this, Observer{
            // Text set here also fires the textChanges subscription when this field is the watched
            // one, so onPasswordChanged receives it too.
            findViewById<TextInputEditText>(R.id.passwordEditText).setText(it)
        })

        viewModel?.showLoadingLiveData?.observe(this, Observer{
            if (it == true) {
                // Cancelling the loading dialog is reported to the view model so it can stop the
                // pending work.
                showLoadingDialog(true) {
                    viewModel?.loadingCancelled()
                }
            } else {
                dismissLoadingDialog()
            }
        })

        // This visibility rule mirrors the field choice in setupView, so the visible field is the
        // one whose text reaches the view model.
        viewModel?.isAlarmCentral?.observe(this, Observer{
            if (it == true) {
                findViewById<TextInputLayout>(R.id.passwordAlarmInputLayout).visibility = View.VISIBLE
                findViewById<TextInputLayout>(R.id.passwordInputLayout).visibility = View.GONE

            } else {
                findViewById<TextInputLayout>(R.id.passwordAlarmInputLayout).visibility = View.GONE
                findViewById<TextInputLayout>(R.id.passwordInputLayout).visibility = View.VISIBLE
            }
        })

        viewModel?.screenName?.observe(this, Observer{
            screenName = it
        })

        viewModel?.alarmCentralAddedLiveData?.observe(this, Observer {
            if(it!=null){
                // The success screen is started for a result, and its outcome returns through
                // onActivityResult.
                showSuccessActivity(it.alarmCentral, it.warningMessage)
            }
        })

        viewModel?.deviceRegisteredLiveData?.observe(this, Observer {
            if(it!=null){
                // This observer ends the screen: it returns the emitted result code and data to
                // the caller.
                returnResult(it.resultCode, it.alarmCentral, it.videoDevice, it.newDeviceInfo)
            }
        })

        viewModel?.startPartitionsLiveEvent?.observe(this, Observer {
            if(it!=null){
                startPartitionsScreen(it.alarmCentral, it.newDeviceInfo)
            }
        })

        viewModel?.startServicePortLiveEvent?.observe(this, Observer {
            if(it!=null){
                startServicePortScreen(it.videoDevice, it.newDeviceInfo)
            }
        })
    }

    private fun showSuccessActivity(alarmCentral: AlarmCentral?, warningMessage: String?) {
        val intent = Intent(this, AddDeviceSuccessActivity::class.java)
        intent.putExtra("alarmCentral", alarmCentral)
        intent.putExtra("warningMessage", warningMessage)
        startActivityForResult(intent, RequestCodes.ADD_DEVICE_SUCCESS)
    }

    private
    fun startPartitionsScreen(alarmCentral: AlarmCentral?, newDeviceInfo: NewDeviceInfo?) {
        var intent = Intent(this, AddDevicePartitionsActivity::class.java)
        intent.putExtra("alarmCentral", alarmCentral)
        intent.putExtra("newDeviceInfo", newDeviceInfo)
        // This request code is never read back, because onActivityResult checks only resultCode.
        startActivityForResult(intent, 212)
    }

    private
    fun startServicePortScreen(videoDevice: VideoDevice?, newDeviceInfo: NewDeviceInfo?) {
        var intent = Intent(this, AddDeviceServicePortActivity::class.java)
        intent.putExtra("videoDevice", videoDevice)
        intent.putExtra("newDeviceInfo", newDeviceInfo)
        startActivityForResult(intent, RequestCodes.ADD_DEVICE_SERVICE_PORT)
    }

    private
    /**
     * The keys match the Result Extras in the class comment, and null values are still written
     * under them.
     */
    fun returnResult(resultCode: Int, alarmCentral: AlarmCentral?, videoDevice: VideoDevice?, newDeviceInfo: NewDeviceInfo?) {
        val intent = Intent()
        intent.putExtra("alarmCentral", alarmCentral)
        intent.putExtra("videoDevice", videoDevice)
        intent.putExtra("newDeviceInfo", newDeviceInfo)
        setResult(resultCode, intent)
        finish()
    }
}
