/*
 * Drives the welcome screen: it opens the login or sign-up screens, runs Google sign-in, exchanges
 * the Google ID token for the backend's own tokens, then loads the user's places to pick the next
 * screen. The Google flow runs in order: startGoogleSocialLogin launches the sign-in intent, the
 * activity passes the returned account to exchangeTokens, a successful exchange calls fetchPlaces,
 * and fetchPlaces opens either the first-place screen or the dashboard. Progress and failures
 * reach the screen through two LiveData fields, a loading flag and a single-shot error message.
 * Each subscription is kept in one CompositeDisposable, which onCleared clears.
 */
package br.com.pelretra.integrador.modules.welcome

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.modules.firstPlace.FirstPlaceActivity
import br.com.pelretra.integrador.modules.login.LoginActivity
import br.com.pelretra.integrador.modules.register.RegisterActivity
import br.com.pelretra.integrador.utils.constants.RequestCodes
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepository
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class WelcomeViewModel : ViewModel() {

    private val authenticationRepository: AuthenticationApiRepositoryImpl = AuthenticationApiRepositoryImpl()
    private val placesApiRepository: PlacesApiRepository = PlacesApiRepositoryImpl()
    private val compositeDisposable = CompositeDisposable()

    /**
     * Set to true when the token exchange starts and stays true through fetchPlaces; it is set to
     * false when places arrive, when the tokens come back blank, or when either request fails.
     */
    var loadingDialogLiveData: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Single-shot event carrying the error text to show; it can carry null, because a throwable's
     * localizedMessage may be null.
     */
    var errorDialogMessageLiveData: SingleLiveEvent<String?> = SingleLiveEvent()

    fun startLogin(context: Context) {
        context.startActivity(Intent(context, LoginActivity::class.java))
    }

    fun startCreateAccount(context: Context) {
        context.startActivity(Intent(context, RegisterActivity::class.java))
    }

    fun startGoogleSocialLogin(activity: Activity) {
        // The ID token is requested for the web client id, and exchangeTokens later sends that
        // token to the backend.
        val googleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestScopes(
                        Scope("profile"),
                        Scope("https://www.googleapis.com/auth/plus.me"),
                        Scope("email"))
                .requestEmail()
                .build())
        val intent = googleSignInClient.signInIntent
        // Request code used to match the Google sign-in result
        activity.startActivityForResult(intent, RequestCodes.GOOGLE_SIGN_IN)
    }

    fun exchangeTokens(account: GoogleSignInAccount?, activity: Activity) {
        // If the account or its ID token is null, nothing happens: the loading flag is not set and
        // no error event is sent.
        account?.idToken?.let { idToken ->
            loadingDialogLiveData.value = true
            // The request runs on the io scheduler and results are observed on the main thread,
            // because LiveData.value may only be set from the main thread.
            authenticationRepository
                    .googleLogin(idToken, PreferencesHelper.firebaseToken)
                    ?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ response ->
                        val accessToken = response?.tokens?.accessToken ?: ""
                        val refreshToken = response?.tokens?.refreshToken ?: ""
                        // Both tokens must be non-blank. A missing token defaults to "", so a
                        // response with an access token but a null refresh token shows the default
                        // error instead of continuing.
                        if (accessToken.isNotBlank() && refreshToken.isNotBlank()) {
                            PreferencesHelper.accessToken = accessToken
                            PreferencesHelper.refreshToken = refreshToken
                            // The loading flag stays on here; fetchPlaces turns it off when its
                            // request finishes.
                            fetchPlaces(activity)
                        } else {
                            loadingDialogLiveData.value = false
                            errorDialogMessageLiveData.value = activity.getString(R.string.default_error_message)
                        }
                    }) { throwable ->
                        loadingDialogLiveData.value = false
                        errorDialogMessageLiveData.value = throwable.localizedMessage
                    }
                    ?.let { compositeDisposable.add(it) }
        }
    }

    private fun fetchPlaces(activity: Activity) {
        placesApiRepository.fetchPlaces()
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({ places ->
                    loadingDialogLiveData.value = false
                    // An empty list opens the first-place screen. Any places set hasFirstPlace and
                    // go to the dashboard.
                    if (places.isEmpty()) {
                        startFirstPlaceScreen(activity)
                    } else {
                        PreferencesHelper.hasFirstPlace = true
                        // The list is copied into an ArrayList because putParcelableArrayListExtra
                        // takes an ArrayList.
                        startDashboard(activity, ArrayList(places))
                    }
                }, {
                    Timber.tag("LoginError").e(it, it.localizedMessage)
                    errorDialogMessageLiveData.value = it.localizedMessage
                    loadingDialogLiveData.value = false
                })
                ?.let { compositeDisposable.add(it) }
    }

    override fun onCleared() {
        // Clearing disposes every pending request, so no callback runs after the view model is
        // gone.
        compositeDisposable.clear()
        super.onCleared()
    }

    private fun startFirstPlaceScreen(activity: Activity) {
        val intent = Intent(activity, FirstPlaceActivity::class.java)
        // CLEAR_TASK with NEW_TASK replaces the whole back stack, so Back cannot return to the
        // welcome screen. finish() also closes the current activity.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        activity.startActivity(intent)
        activity.finish()
    }

    private fun startDashboard(context: Context, places: ArrayList<Place>) {
        val intent = Intent(context, DashboardActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.putParcelableArrayListExtra("places", places)
        // Unlike startFirstPlaceScreen, this does not call finish(); the task-clearing flags alone
        // remove the welcome screen.
        context.startActivity(intent)
    }
}
