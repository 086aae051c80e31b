/*
 * Runs a login screen. The view reports the typed email and password, and this model publishes the
 * button's enabled state, field errors, loading and error dialogs and an email-validation prompt
 * as LiveData. A login click first validates both fields. It then chains three requests in order:
 * login, then settings, then places. Each request subscribes on the IO scheduler and delivers on
 * the main thread, and a single shared disposable field holds whichever one is in flight. Tokens
 * and settings are written to PreferencesHelper, and the places result decides which screen opens
 * next.
 */
package br.com.pelretra.integrador.modules.login

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Patterns

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.modules.firstPlace.FirstPlaceActivity
import br.com.pelretra.integrador.modules.forgotPassword.ForgotPasswordActivity
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.helpers.ErrorHelper
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepository
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepository
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.SettingsApiRepository
import br.com.pelretra.integrador.utils.repositories.SettingsApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.UnknownHostException

import org.json.JSONObject

import retrofit2.HttpException

import timber.log.Timber

class LoginViewModel : ViewModel() {

    var errorDialogMessageLiveData: MutableLiveData<String> = MutableLiveData()

    var loadingDialogMessageLiveData: MutableLiveData<Boolean> = MutableLiveData()

    val loginEnabledLiveData: MutableLiveData<Boolean> = MutableLiveData()

    var emailErrorIDLiveData: MutableLiveData<Int> = MutableLiveData()

    var passwordErrorIDLiveData: MutableLiveData<Int> = MutableLiveData()

    /**
     * Only the login error path sets this, to true, and only when the error body's code is 5201.
     * Nothing in this class sets it back to false.
     */
    var waitingEmailValidation: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Both stay null until the view reports a first change, and loginClicked does nothing while
     * either is null.
     */
    private var email: String? = null
    private var password: String? = null

    private var authenticationApiRepository: AuthenticationApiRepository = AuthenticationApiRepositoryImpl()

    private var placesApiRepository: PlacesApiRepository = PlacesApiRepositoryImpl()

    private val settingsApiRepository: SettingsApiRepository = SettingsApiRepositoryImpl()

    /**
     * One slot is shared by the login, settings and places calls. Each new subscription overwrites
     * it, and each callback disposes it before moving on.
     */
    private var disposable: Disposable? = null

    /**
     * Seeding false means observers get a value right away, and loginClicked sees false rather
     * than null before any typing.
     */
    init {
        loginEnabledLiveData.value = false
        loadingDialogMessageLiveData.value = false
    }

    fun loginClicked(context: Context) {
        // Returns both when the flag is unset and when it is false. The flag becomes true only
        // after updateLoginEnabledState sees both fields non-empty.
        val enabledState = loginEnabledLiveData.value ?: return
        if (!enabledState) return

        email?.let { email ->
            password?.let { password ->
                if (checkFields(email, password)) {
                    showLoadingDialog()
                    val firebaseToken = PreferencesHelper.firebaseToken
                    // If the repository returns null, nothing subscribes and disposable is set to
                    // null.
                    disposable = authenticationApiRepository
                        .login(email, password, firebaseToken)
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({ loginResponse ->
                            disposable?.dispose()
                            // A missing tokens object or token becomes an empty string, so an
                            // absent access token takes the failure branch.
                            val accessToken = loginResponse?.tokens?.accessToken ?: ""
                            val refreshToken = loginResponse?.tokens?.refreshToken ?: ""
                            if (accessToken.isNotBlank() && accessToken.isNotBlank()) {
                                AnalyticsHelper.logSignIn(true)
                                // Tokens and email are stored before the settings and places calls
                                // begin. The loading dialog stays up through those calls.
                                PreferencesHelper.accessToken = accessToken
                                PreferencesHelper.refreshToken = refreshToken
                                PreferencesHelper.userEmail = loginResponse?.user?.email
                                fetchSettings(context)
                            } else {
                                AnalyticsHelper.logSignIn(false)
                                errorDialogMessageLiveData.value = null
                                dismissLoadingDialog()
                            }
                        }, { throwable ->
                            if(throwable is HttpException){
                                // The error body is read as text so its JSON code can be checked
                                // below.
                                val responseBody = throwable.response()!!.errorBody()!!.string()
                                // Any body that is not JSON, has no "code", or has a non-numeric
                                // code yields null and falls to the generic message. For example,
                                // {"code":"5201"} yields 5201.
                                val codeError = runCatching { JSONObject(responseBody).getString("code").toInt() }.getOrNull()
                                disposable?.dispose()
                                AnalyticsHelper.logSignIn(false)
                                Timber.tag("LoginError").e(throwable, throwable.localizedMessage)
                                // The result is a string resource id, resolved through
                                // context.getString.
                                val error = ErrorHelper.parseConnectionError(throwable)
                                // 5201: account e-mail not validated yet
                                if(codeError == 5201) {
                                    waitingEmailValidation.value = true
                                } else {
                                    errorDialogMessageLiveData.value = context.getString(error)
                                }
                                dismissLoadingDialog()
                            } else {
                                // An unresolvable host gets a fixed message. This branch skips the
                                // analytics and logging calls.
                                if(throwable is UnknownHostException) {
                                    errorDialogMessageLiveData.value = context.getString(R.string.cant_connect_with_server)
                                    dismissLoadingDialog()
                                } else {
                                    disposable?.dispose()
                                    AnalyticsHelper.logSignIn(false)
                                    Timber.tag("LoginError").e(throwable, throwable.localizedMessage)
                                    val error = ErrorHelper.parseConnectionError(throwable)
                                    errorDialogMessageLiveData.value = context.getString(error)
                                    dismissLoadingDialog()
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * The returned Disposable is deliberately ignored, which is why the CheckResult lint is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    fun resendEmailValidation() {
        // Precondition: onEmailChanged must have been called first, because email is
        // force-unwrapped. A fresh repository instance is used here instead of the field.
        AuthenticationApiRepositoryImpl()
            .resendValidationEmail(email!!)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ }, { throwable ->
                Timber.tag("ValidationEmailError").e(throwable.message)
            })
    }

    /**
     * Stores the raw text and only re-evaluates the button. Format validation waits for the click.
     */
    fun onEmailChanged(email: String) {
        this.email = email
        updateLoginEnabledState()
    }

    fun onPasswordChanged(password: String) {
        this.password = password
        updateLoginEnabledState()
    }

    private fun fetchPlaces(context: Context) {
        disposable = placesApiRepository
            .fetchPlaces()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ places ->
                disposable?.dispose()
                // The dialog is dismissed before navigating, on both outcomes.
                dismissLoadingDialog()
                // An empty list sends the user to FirstPlaceActivity. Otherwise the list is copied
                // into an ArrayList, because the parcelable extra requires that type.
                if (places.isEmpty()) {
                    startFirstPlace(context)
                } else {
                    PreferencesHelper.hasFirstPlace = true
                    startDashboard(context, ArrayList(places))
                }
            }, { throwable ->
                disposable?.dispose()
                Timber.tag("LoginError").e(throwable, throwable.localizedMessage)
                // Unlike the login path, this shows the throwable's own message rather than a
                // string resource.
                errorDialogMessageLiveData.value = throwable.localizedMessage
                dismissLoadingDialog()
            })
    }

    private fun fetchSettings(context: Context) {
        disposable = settingsApiRepository
            .fetchSettings()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ settings ->
                disposable?.dispose()
                // Settings are not required. Both branches continue to fetchPlaces, and on failure
                // the stored emergency number is simply left untouched.
                if (settings != null) PreferencesHelper.emergencyNumber = settings.data.emergencyNumber
                fetchPlaces(context)
            }, { throwable ->
                disposable?.dispose()
                Timber.tag("fetchSettings").e(throwable, throwable.localizedMessage)
                fetchPlaces(context)
            })
    }

    private fun updateLoginEnabledState() {
        val email = this.email
        val password = this.password
        // Only emptiness is checked, so a value such as "  " counts as filled and enables the
        // button.
        if (email != null && email.isNotEmpty() && password != null && password.isNotEmpty()) {
            loginEnabledLiveData.value = true
        } else {
            loginEnabledLiveData.value = false
        }
    }

    private fun startDashboard(context: Context, places: ArrayList<Place>?) {
        val intent = Intent(context, DashboardActivity::class.java)
        // CLEAR_TASK removes the login screen from the back stack. NEW_TASK is needed because the
        // context passed in is not guaranteed to be an Activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The receiving screen reads the list under the "places" key.
        intent.putParcelableArrayListExtra("places", places)
        context.startActivity(intent)
    }

    private fun startFirstPlace(context: Context) {
        val intent = Intent(context, FirstPlaceActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(intent)
    }

    private fun checkFields(email: String, password: String): Boolean {
        // Example: "12345" fails and "123456" passes.
        val isPasswordValid = password.length >= 6
        // Null clears any error shown from an earlier attempt.
        passwordErrorIDLiveData.value = if(isPasswordValid) null else R.string.password_validation_error_message

        // Both checks run before the return, so both fields can show errors at once.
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

    override fun onCleared() {
        // Cancels whichever of the login, settings or places calls last took the shared field.
        disposable?.dispose()
        super.onCleared()
    }

    /**
     * No clear-task flags are set here, so the login screen stays underneath, and the typed email
     * is passed under the "email" key.
     */
    fun forgotPasswordClicked(activity: Activity, email: String) {
        val intent = Intent(activity, ForgotPasswordActivity::class.java)
        intent.putExtra("email", email)
        activity.startActivity(intent)
    }
}
