/*
 * Runs the OpenID login flow for the welcome screen. It builds an AppAuth authorization intent off
 * the main thread and hands it to the UI through authLiveData. When the UI passes the browser
 * result to handleLoginResult, it trades the authorization code for tokens and then calls the
 * backend login. Loading state, one-shot message resource ids and the final Logged value reach the
 * UI only through the LiveData fields. Each Rx request keeps its Disposable, so a repeated call
 * cancels the earlier one, and onCleared cancels both along with the AppAuth service.
 */
package br.com.pelretra.guardianrefactor.modules.welcome

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent

import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.Logged
import br.com.pelretra.guardianrefactor.utils.network.repositories.AuthenticationApiRepository

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.TokenResponse
import net.openid.appauth.connectivity.DefaultConnectionBuilder

import timber.log.Timber

class WelcomeViewModel : ViewModel() {

    /**
     * Starts false and is set true only in initAccountAuthentication; every failure path and a
     * successful backend login set it back to false.
     */
    private val _loadingLiveData = MutableLiveData(false)
    /**
     * Carries string resource ids as one-shot events, so a message is not shown again after a
     * configuration change.
     */
    private val _messageLiveData = SingleLiveEvent<Int>()
    private val _authLiveData = SingleLiveEvent<Intent>()
    private val _loginLiveData = SingleLiveEvent<Logged>()

    val loadingLiveData: LiveData<Boolean> = _loadingLiveData
    val messageLiveData: LiveData<Int> = _messageLiveData
    val authLiveData: LiveData<Intent> = _authLiveData
    val loginLiveData: LiveData<Logged> = _loginLiveData

    /**
     * Reads the application context on each access, so the ViewModel never keeps a reference to an
     * Activity that it outlives.
     */
    private val appContext: Context
        get() = GuardianApplication.applicationContext()

    private val authenticationApiRepository by lazy { AuthenticationApiRepository() }
    /**
     * Created lazily on first use and disposed in onCleared; it is shared by intent creation and
     * the token exchange.
     */
    private val authService by lazy {
        AuthorizationService(
            appContext,
            AppAuthConfiguration.Builder().setConnectionBuilder(DefaultConnectionBuilder.INSTANCE).build()
        )
    }

    private var authDisposable: Disposable? = null
    private var loginDisposable: Disposable? = null

    override fun onCleared() {
        authService.dispose()
        authDisposable?.dispose()
        loginDisposable?.dispose()
        super.onCleared()
    }

    fun initAccountAuthentication(redirectNewUser: Boolean = false) {
        // Cancels a pending intent build so that only the latest call emits to authLiveData.
        authDisposable?.dispose()

        // Loading stays true after the intent is emitted; handleLoginResult or a later step clears
        // it once the browser returns.
        _loadingLiveData.value = true

        authDisposable =
            Single.create<Intent> { emitter ->
                try {
                    val authRequest: AuthorizationRequest =
                        SessionHelper.getAuthorizationRequest(redirectNewUser)

                    val customTabsIntentBuilder: CustomTabsIntent.Builder =
                        authService.createCustomTabsIntentBuilder(authRequest.redirectUri)

                    val color = ContextCompat.getColor(appContext, R.color.white)

                    customTabsIntentBuilder.setDefaultColorSchemeParams(
                        CustomTabColorSchemeParams.Builder()
                            .setNavigationBarColor(color)
                            .setToolbarColor(color)
                            .build()
                    )

                    val authIntent = authService.getAuthorizationRequestIntent(
                        authRequest,
                        customTabsIntentBuilder.build()
                    )

                    // Skips emitting when the subscription was already disposed, for example by a
                    // newer call or onCleared, because emitting then would have no receiver.
                    if (!emitter.isDisposed) {
                        emitter.onSuccess(authIntent)
                    }

                } catch (e: Exception) {
                    if (!emitter.isDisposed) {
                        emitter.onError(e)
                    }
                }
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ intent ->
                    _authLiveData.value = intent
                },
                    { error ->
                        _loadingLiveData.value = false
                        // An ActivityNotFoundException maps to the no-browser message; any other
                        // exception maps to the generic error message.
                        _messageLiveData.value =
                            if (error is ActivityNotFoundException) R.string.no_browser_detected
                            else R.string.default_error_message
                    })
    }

    /**
     * Token-exchange callback passed to performTokenRequest. A non-null response counts as
     * success, whatever the error argument holds.
     */
    private fun authenticateWithBackend(
        response: TokenResponse?,
        error: AuthorizationException?
    ) {
        if (response != null) {
            FirebaseAnalyticsHelper.sendAccountEvent(FirebaseAnalyticsHelper.AccountEvent.WSO2_LOGIN)

            // Saves the tokens before the backend login starts, so the login request runs after
            // they are stored.
            SessionHelper.saveUpdatedTokens(response)

            sendLoginRequest()
        } else {
            // Both failure branches end with the same backend error message; they differ only in
            // what is logged and in the analytics detail.
            _loadingLiveData.value = false

            if (error != null) {
                Timber.e(error)
                FirebaseAnalyticsHelper.sendAccountEvent(
                    FirebaseAnalyticsHelper.AccountEvent.WSO2_LOGIN_ERROR,
                    error.localizedMessage
                )
            } else {
                Timber.e("Error when fetching tokens")
                FirebaseAnalyticsHelper.sendAccountEvent(
                    FirebaseAnalyticsHelper.AccountEvent.WSO2_LOGIN_ERROR,
                    "without exception"
                )
            }

            _messageLiveData.value = R.string.login_backend_error
        }
    }

    private fun sendLoginRequest() {
        // Drops any login still in flight, so only one backend login result reaches the LiveData.
        loginDisposable?.dispose()

        loginDisposable =
            authenticationApiRepository.login()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _loadingLiveData.value = false
                    // Both flags are read from SessionHelper at the moment the login succeeds.
                    _loginLiveData.value = Logged(
                        SessionHelper.shouldDoDataMigration,
                        SessionHelper.shouldShowOnboarding
                    )
                }, {
                    // Clears the stored login data when the backend rejects the login, so the
                    // tokens saved earlier do not remain after a failed login.
                    SessionHelper.clearLoginData()
                    _loadingLiveData.value = false
                    _messageLiveData.value = R.string.login_error
                })
    }

    fun handleLoginResult(resultCode: Int, data: Intent?) {
        // A cancelled browser flow or a missing result only stops loading and shows no message.
        if (resultCode != Activity.RESULT_OK || data == null) {
            _loadingLiveData.value = false
            return
        }

        val authResponse = AuthorizationResponse.fromIntent(data)
        val authException = AuthorizationException.fromIntent(data)

        // Continues only when the response carries an authorization code; an error response or a
        // response without a code shows the generic error.
        if (authResponse?.authorizationCode != null) {
            tokenRequest(authResponse)
        } else {
            if (authException != null)
                Timber.e(authException)
            else
                Timber.e("Unknown error. Re-authentication required")

            _loadingLiveData.value = false
            _messageLiveData.value = R.string.default_error_message
        }
    }

    private fun tokenRequest(authResponse: AuthorizationResponse) {
        // Loading stays true through the token exchange; authenticateWithBackend clears it.
        authService.performTokenRequest(
            authResponse.createTokenExchangeRequest(),
            ::authenticateWithBackend
        )
    }
}
