/*
 * Screen for changing a video device's password. onCreate builds the form, gets the view model,
 * subscribes to its LiveData, and only then passes the launch extras to it. Rx text-change streams
 * over the three password fields decide whether Save is enabled and which inline errors appear. A
 * Save tap opens a confirmation dialog, and only its OK hands the current and new passwords to the
 * view model. The view model reports back through error and loading LiveData, which this activity
 * turns into dialogs.
 */
package br.com.pelretra.integrador.modules.editVideoDevicePassword

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.extensions.showError
import br.com.pelretra.integrador.utils.helpers.DialogHelper
import br.com.pelretra.integrador.utils.hideKeyboard
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_edit_video_device_password.*

class EditVideoDevicePasswordActivity : BaseActivity() {
    // The getter ignores the stored field and always returns the fixed literal.
    override var screenName: String? = null
        get() = "Edit Video Device Password"

    

    
    var viewModel : EditVideoDevicePasswordViewModel? = null
    // Holds the form subscriptions made in listenToFormChanges, so onDestroy can drop the
    // text-change listeners in one clear() call.
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_video_device_password)
        setupView()
        viewModel = ViewModelProviders.of(this).get(EditVideoDevicePasswordViewModel::class.java)
        registerObservers()
        // Extras are passed as received, null included.
        viewModel?.initWithExtras(intent.extras)
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        // Later replaced by the title set at the end of registerObservers, which runs after
        // setupView.
        title = getString(R.string.cloud)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        listenToFormChanges()

        saveButton.setOnClickListener {
            hideKeyboard()

            // Nothing is saved on the tap itself; only the dialog's confirmation callback calls
            // the view model. The confirm field's text is not sent.
            DialogHelper
                .createCancelDialog(
                    context = this,
                    titleResource = R.string.attention,
                    messageResource = R.string.edit_device_password_attention_update_device,
                    positiveTitleRes = R.string.ok,
                    confirmationCallback = {
                        viewModel?.saveButtonClicked(
                            activity = this,
                            currentPassword = currentPasswordEditText.text.toString(),
                            newPassword = newPasswordEditText.text.toString()
                        )
                    }
                )
                .show()
        }
    }

    private fun listenToFormChanges() {
        val observables = listOf(
                RxTextView.textChanges(currentPasswordEditText).map { !it.isBlank() },
                RxTextView.textChanges(newPasswordEditText).map { !it.isBlank() },
                RxTextView.textChanges(confirmNewPasswordEditText).map { !it.isBlank() }
        )

        // Starts disabled. combineLatest emits only once every field's stream has emitted, and
        // RxTextView.textChanges emits the current text on subscription.
        saveButton.isEnabled = false

        // The combined value is true only when all three fields are non-blank. In that case
        // checkSaveEnable applies the equality rules too. For example, "a"/"a"/"a" passes here but
        // stays disabled because the new password equals the current one.
        val subscribeDisposable = Observable.combineLatest(observables) {
            formCombiner(it)
        }.subscribe { enabledSave ->
           if(enabledSave)
               checkSaveEnable()
           else
               saveButton.isEnabled = enabledSave
        }

        compositeDisposable.add(subscribeDisposable)



        // Shows the error only when the new password is non-empty and matches the current field. A
        // stream error clears the message.
        val subscribeNewPasswordDisposable =
            RxTextView.textChanges(newPasswordEditText)
                .map { it.toString() }
                .subscribe(
                    { newPassword ->
                        if (newPassword == currentPasswordEditText.text.toString() && newPassword.isNotEmpty()) {
                            newPasswordInputLayout.showError(
                                getString(R.string.error_new_password_equals_current)
                            )
                        } else {
                            newPasswordInputLayout.showError(null)
                        }
                    },
                    { newPasswordInputLayout.showError(null) }
                )

        // Compared with the new field's text at this moment. For example, with new "x" and confirm
        // still empty, the mismatch error is already shown.
        val subscribeConfirmNewPasswordDisposable =
            RxTextView.textChanges(confirmNewPasswordEditText)
                .map { it.toString() }
                .subscribe(
                    { confirmPassword ->
                        if (confirmPassword != newPasswordEditText.text.toString()) {
                            confirmNewPasswordInputLayout.showError(
                                getString(R.string.error_passwords_not_match)
                            )
                        } else {
                            confirmNewPasswordInputLayout.showError(null)
                        }
                    },
                    { confirmNewPasswordInputLayout.showError(null) }
                )

        compositeDisposable.addAll(subscribeNewPasswordDisposable, subscribeConfirmNewPasswordDisposable)
        }

    private fun checkSaveEnable(){
        // Enabled only when all fields are non-blank, new differs from current, and confirm equals
        // new. The `!!` assumes the EditTexts never return null text.
        saveButton.isEnabled = !currentPasswordEditText.text!!.isBlank() &&
                !newPasswordEditText.text!!.isBlank() &&
                !confirmNewPasswordEditText.text!!.isBlank() &&
                newPasswordEditText.text!!.toString() != currentPasswordEditText.text.toString() &&
                confirmNewPasswordEditText.text!!.toString() == newPasswordEditText.text.toString()
    }

    // Each element must be a Boolean or the cast throws. `and` does not short-circuit, and an
    // empty array yields true.
    private fun formCombiner(inputs: Array<Any>): Boolean {
        var value = true
        inputs.forEach {
            value = value and it as Boolean
        }
        return value
    }

    private fun registerObservers() {
        // Null values are ignored, so no empty dialog is shown.
        viewModel?.errorDialogLiveData?.observe(this, Observer { error ->
            if (error != null) {
                showErrorDialog(error)
            }
        })
        // A null value counts as false and dismisses the loading dialog.
        viewModel?.showLoadingDialogLiveData?.observe(this, Observer { isLoading ->
            showLoading(isLoading == true)
        })


        showCloseButton()

        title = getString(R.string.edit_device_password)
    }

    private fun showLoading(show: Boolean) {
        if (show) showLoadingDialog()
        else dismissLoadingDialog()
    }
}
