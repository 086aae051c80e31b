/*
 * Holds the registration form state for RegisterActivity and runs the sign-up request. The
 * onNameChanged, onEmailChanged and onPasswordChanged methods store each field and recompute
 * registerEnabledLiveData, which onRegisterClicked checks before validating and submitting. The
 * request runs on the io scheduler and its result is handled on the main thread. On success it
 * logs analytics, saves the returned email and shows a dialog that leads to the login screen.
 * Error code 5201 sets waitingEmailValidation, and resendEmailValidation then reuses the stored
 * email; other failures post an error message.
 */
package br.com.pelretra.integrador.modules.register

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Patterns

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.modules.firstPlace.FirstPlaceActivity
import br.com.pelretra.integrador.modules.login.LoginActivity
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.constants.ApiConstants
import br.com.pelretra.integrador.utils.extensions.isEmail
import br.com.pelretra.integrador.utils.helpers.ErrorHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import retrofit2.HttpException

import timber.log.Timber

class RegisterViewModel : ViewModel() {

    /**
     * Holds only the register subscription, which onCleared disposes; the resend subscription is
     * not kept here.
     */
    var disposable: Disposable? = null
    private var name: String? = null
    private var email: String? = null
    private var password: String? = null

    var errorDialogMessageLiveData = MutableLiveData<String>()
    var loadingDialogMessageLiveData = MutableLiveData<Boolean>()
    val registerEnabledLiveData = MutableLiveData<Boolean>()
    /**
     * Null means no error; otherwise it is a string resource id set by checkFields.
     */
    var emailErrorIDLiveData = MutableLiveData<Int?>()
    var passwordErrorIDLiveData = MutableLiveData<Int?>()
    /**
     * Set to true only when registration fails with server code 5201.
     */
    var waitingEmailValidation = MutableLiveData<Boolean>()


    /**
     * Gives observers a definite false for the button and the loading dialog before any input
     * arrives.
     */
    init {
        registerEnabledLiveData.value = false
        loadingDialogMessageLiveData.value = false
    }

    fun onNameChanged(name: String) {
        this.name = name
        updateRegisterEnabledState()
    }

    fun onEmailChanged(email: String) {
        this.email = email
        updateRegisterEnabledState()
    }

    fun onPasswordChanged(password: String) {
        this.password = password
        updateRegisterEnabledState()
    }

    fun onRegisterClicked(activity: Activity) {
        // The caller must pass a RegisterActivity; any other Activity makes this cast throw
        // ClassCastException.
        val registerActivity = activity as RegisterActivity
        val enabled = registerEnabledLiveData.value
        // A null value counts as disabled.
        if(enabled != true) return

        val name = this.name
        val email = this.email
        val password = this.password
        val firebaseToken = PreferencesHelper.firebaseToken

        if(name != null && email != null && password != null) {
            // Checks the email again with the platform's Patterns regex instead of isEmail, and
            // shows field errors when it fails.
            if(checkFields(email, password)) {
                showLoadingDialog()

                disposable = AuthenticationApiRepositoryImpl()
                    .register(name, email, password, firebaseToken)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({
                        disposable?.dispose()
                        dismissLoadingDialog()

                        AnalyticsHelper.logSignUp(true)
                        PreferencesHelper.userEmail = it?.user?.email

                        // The dialog callback moves to the login screen and passes along the email
                        // typed here.
                        registerActivity.showMessageDialog(activity.getString(R.string.registration_success), activity.getString(R.string.success_exclamation), { loginScreen(activity, email) })
                    }, {
                        // Reads the HTTP error body as JSON and converts its "code" field to an
                        // Int. Non-HTTP errors, a missing body, invalid JSON or a non-numeric code
                        // all give null. For example, {"code":"5201"} gives 5201.
                        val errorDescription = (it as? HttpException)?.response()?.errorBody()?.string()
                            ?.let { body -> runCatching { JSONObject(body).getString("code").toInt() }.getOrNull() }

                        disposable?.dispose()
                        AnalyticsHelper.logSignUp(false)
                        Timber.tag("LoginError").e(it, it.localizedMessage)
                        val errorMessage = ErrorHelper.parseConnectionError(it)
                        // Both branches fall through to dismissLoadingDialog, so the spinner
                        // closes on every failure.
                        if(errorDescription == 5201) /* Account need to be validated by email flow */ {
                            waitingEmailValidation.value = true
                        } else {
                            errorDialogMessageLiveData.value = activity.getString(errorMessage)
                        }
                        dismissLoadingDialog()
                    })
            }
        }
    }

    @SuppressLint("CheckResult")
    fun resendEmailValidation() {
        // email!! throws if no email was ever typed; it is set once a register attempt has been
        // made.
        AuthenticationApiRepositoryImpl()
            .resendValidationEmail(email!!)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({}, {
                Timber.tag("ValidationEmailError").e(it.message)
            })
    }

    fun openTerms(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ApiConstants.TERMS_URL)))
    }

    fun openPrivacy(context: Context) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(ApiConstants.PRIVACY_URL)))
    }

    /**
     * Example: the name "Al" has only 2 characters, so this stays false even with a valid email
     * and a 6-character password.
     */
    private fun updateRegisterEnabledState() {
        val name = this.name
        val email = this.email
        val password = this.password

        registerEnabledLiveData.value = !name.isNullOrEmpty() && name.length >= 3 &&
                !email.isNullOrEmpty() && email.isEmail() &&
                !password.isNullOrEmpty() && password.length >= 6
    }

    private fun loginScreen(activity: Activity, email: String?) {
        val loginIntent = Intent(activity, LoginActivity::class.java)
        loginIntent.putExtra("username", email)
        // Clearing the task leaves login as the only activity, so Back cannot return to
        // registration.
        loginIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(loginIntent)
        activity.finish()
    }

    private fun startFirstPlaceScreen(activity: Activity) {
        val registerIntent = Intent(activity, FirstPlaceActivity::class.java)
        registerIntent.flags =
            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        activity.startActivity(registerIntent)
        activity.finish()
    }

    /**
     * Both checks run before the return so that both error messages update together. For example,
     * "abc" with "12345" sets both ids and returns false.
     */
    private fun checkFields(email: String, password: String): Boolean {
        val isPasswordValid = password.length >= 6
        passwordErrorIDLiveData.value = if(isPasswordValid) null else R.string.password_validation_error_message
        val isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email).matches()
        emailErrorIDLiveData.value = if(isEmailValid) null else R.string.email_validation_error_message

        return isEmailValid && isPasswordValid
    }

    private fun showLoadingDialog() {
        loadingDialogMessageLiveData.value = true
    }

    private fun dismissLoadingDialog() {
        loadingDialogMessageLiveData.value = false
    }

    /**
     * Stops a pending register call so its callbacks do not touch the LiveData or the activity
     * after the ViewModel is cleared.
     */
    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }
}
