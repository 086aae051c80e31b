/*
 * Sign-up screen that feeds name, e-mail and password edits and button clicks to RegisterViewModel
 * and shows its LiveData state in the views. The text subscriptions live in a CompositeDisposable
 * cleared in onDestroy, while the observers follow this activity's lifecycle. The view model is
 * fetched before setupView because RxTextView emits each field's current text as soon as it is
 * subscribed. The name field also shows its length error locally, without waiting for the view
 * model.
 */
package br.com.pelretra.integrador.modules.register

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

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : BaseActivity() {

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    // Always reports "Cadastro"; the backing field is never read.
    override var screenName: String? = null
        get() = "Cadastro"

    var viewModel: RegisterViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)

        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        setupView()
        registerObservers()
    }

    // Clearing stops the text subscriptions from calling the view model once the views are gone.
    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupView() {
        setSupportActionBar(toolbar)
        showBackButton()
        title = getString(R.string.register_title)

        compositeDisposable.add(RxTextView.textChanges(nameEditText)
                .map { it.toString() }
                .subscribe {
                    // An empty field shows no error, so nothing is flagged before typing; "ab"
                    // shows the length error and "abc" clears it.
                    viewModel?.onNameChanged(it)
                    // Same rule as the view model: at least three characters.
                    nameInputLayout.showError(
                        if (it.isNotEmpty() && it.length < 3) getString(R.string.error_register_name_length) else null
                    )
                })
        compositeDisposable.add(RxTextView.textChanges(emailEditText)
                .map { it.toString() }
                .subscribe { viewModel?.onEmailChanged(it) })
        compositeDisposable.add(RxTextView.textChanges(passwordEditText)
                .map { it.toString() }
                .subscribe { viewModel?.onPasswordChanged(it) })

        // The click handlers hand this activity to the view model; the screen itself runs no
        // checks before registering.
        registerButton.setOnClickListener { viewModel?.onRegisterClicked(this) }
        termsButton.setOnClickListener { viewModel?.openTerms(this) }
        privacyButton.setOnClickListener { viewModel?.openPrivacy(this) }

        // The confirmation dialog is shown regardless of how the resend turns out.
        resendValidationButton.setOnClickListener {
            viewModel?.resendEmailValidation()
            showMessageDialog(getString(R.string.email_waiting_validation), getString(R.string.attention))
        }
    }

    private fun registerObservers() {
        // Anything but true, including null, keeps the button disabled.
        viewModel?.registerEnabledLiveData?.observe(this, Observer { registerButton.isEnabled = it == true })

        // Only true shows the loading dialog; false or null dismisses it.
        viewModel?.loadingDialogMessageLiveData?.observe(this, Observer { show ->
            if (show == true) showLoadingDialog() else dismissLoadingDialog()
        })

        viewModel?.errorDialogMessageLiveData?.observe(this, Observer { message -> showErrorDialog(message) })

        viewModel?.emailErrorIDLiveData?.observe(this, Observer { errorId ->
            emailInputLayout.showError(errorId?.let { getString(it) })
        })

        viewModel?.passwordErrorIDLiveData?.observe(this, Observer { errorId ->
            passwordInputLayout.showError(errorId?.let { getString(it) })
        })

        // One flag drives both the waiting text and the resend button; null hides them.
        viewModel?.waitingEmailValidation?.observe(this, Observer { waiting ->
            val visibility = if (waiting == true) View.VISIBLE else View.GONE
            waitingValidationTextView.visibility = visibility
            resendValidationButton.visibility = visibility
        })
    }
}
