/*
 * Login screen that forwards e-mail and password edits and button clicks to LoginViewModel and
 * renders its LiveData back into the views. Text changes arrive through RxTextView subscriptions
 * held in one CompositeDisposable, which onDestroy clears, while the LiveData observers follow
 * this activity's lifecycle. Every callback reaches the view model through the nullable viewModel
 * field, so it must be set before setupView runs.
 */
package br.com.pelretra.integrador.modules.login

import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.base.BaseActivity
import br.com.pelretra.integrador.utils.extensions.showError

import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    // The getter ignores the backing field and always returns "Login", so assigning this property
    // has no visible effect.
    override var screenName: String? = null
        get() = "Login"

    var viewModel: LoginViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // The view model comes first: the text subscriptions below report the initial text to it.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        setupView()
        registerObservers()
    }

    // Clearing stops the text subscriptions from calling the view model once the views are gone.
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Treats the toolbar's home item as a back press.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        showBackButton()
        title = getString(R.string.login_title)

        // RegisterViewModel opens this screen with the new account's e-mail.
        intent.getStringExtra("username")?.let { emailEditText.setText(it) }

        // The field is filled before this subscription, and textChanges emits the current text on
        // subscribe, so a prefilled e-mail reaches the view model at once.
        compositeDisposable.add(RxTextView.textChanges(emailEditText)
                .map { it.toString() }
                .subscribe { viewModel?.onEmailChanged(it) })
        compositeDisposable.add(RxTextView.textChanges(passwordEditText)
                .map { it.toString() }
                .subscribe { viewModel?.onPasswordChanged(it) })

        loginButton.setOnClickListener { viewModel?.loginClicked(this) }

        // Sends the field's current text rather than a value stored in the view model.
        forgotPasswordButton.setOnClickListener {
            viewModel?.forgotPasswordClicked(this, emailEditText.text.toString())
        }

        // The dialog is shown regardless of how the resend turns out.
        resendValidationButton.setOnClickListener {
            viewModel?.resendEmailValidation()
            showMessageDialog(getString(R.string.email_waiting_validation), getString(R.string.attention))
        }
    }

    private fun registerObservers() {
        viewModel?.loginEnabledLiveData?.observe(this, Observer { loginButton.isEnabled = it == true })

        // Only true shows the dialog; false or null dismisses it.
        viewModel?.loadingDialogMessageLiveData?.observe(this, Observer { show ->
            if (show == true) showLoadingDialog() else dismissLoadingDialog()
        })

        viewModel?.errorDialogMessageLiveData?.observe(this, Observer { message -> showErrorDialog(message) })

        // A null id passes null text to showError instead of looking up a string.
        viewModel?.emailErrorIDLiveData?.observe(this, Observer { errorId ->
            emailInputLayout.showError(errorId?.let { getString(it) })
        })

        viewModel?.passwordErrorIDLiveData?.observe(this, Observer { errorId ->
            passwordInputLayout.showError(errorId?.let { getString(it) })
        })

        // The text and the resend button share one visibility; null counts as not waiting.
        viewModel?.waitingEmailValidation?.observe(this, Observer { waiting ->
            val visibility = if (waiting == true) View.VISIBLE else View.GONE
            waitingValidationTextView.visibility = visibility
            resendValidationButton.visibility = visibility
        })
    }
}
