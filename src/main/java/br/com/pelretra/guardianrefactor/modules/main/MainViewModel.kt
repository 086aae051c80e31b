/*
 * Works out the login state once, when the view model is created, and publishes it as a
 * LoginResult through loggedLiveData for MainActivity to route on. Local session flags settle most
 * cases synchronously. Only when resources are not yet loaded does it call the authentication
 * repository and then fetch user data on an IO thread, delivering the result on the main thread.
 * setupSessionRoutines is separate and is called by the activity just before it navigates away.
 */
package br.com.pelretra.guardianrefactor.modules.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import br.com.pelretra.guardianrefactor.utils.extensions.asLoggedResponse
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.helpers.SessionHelper
import br.com.pelretra.guardianrefactor.utils.models.Logged
import br.com.pelretra.guardianrefactor.utils.models.LoginResult
import br.com.pelretra.guardianrefactor.utils.models.LogoutData
import br.com.pelretra.guardianrefactor.utils.models.NotLogged
import br.com.pelretra.guardianrefactor.utils.network.exceptions.TokenExpiredException
import br.com.pelretra.guardianrefactor.utils.network.repositories.AuthenticationApiRepository
import br.com.pelretra.guardianrefactor.video.VideoDevice
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class MainViewModel : ViewModel() {
    private val authRepository by lazy { AuthenticationApiRepository() }

    private var resourcesDisposable: Disposable? = null

    private val _loggedLiveData = MutableLiveData<LoginResult>()
    val loggedLiveData: LiveData<LoginResult> = _loggedLiveData

    init {
        // Because this runs in init, it happens once per view model instance rather than on each
        // activity recreation, so launchCounter goes up once per instance.
        setupStartup()
    }

    override fun onCleared() {
        resourcesDisposable?.dispose()
        super.onCleared()
    }

    fun setupSessionRoutines() {
        SessionHelper.setupLoggedTimer()
        // The logged timer is set up on every call, but the Firebase token is sent only when the
        // preference flag asks for it.
        if (PreferencesHelper.shouldResendFirebaseId) {
            SessionHelper.sendFirebaseTokenToServer()
        }
    }

    private fun setupStartup() {
        AppConfiguration.STARTED_FROM_SPLASH = true
        PreferencesHelper.launchCounter++

        // Touches the companion, which loads the VideoDevice class
        VideoDevice.Companion
        if (SessionHelper.isUserLogged()) {
            checkLoggedInfo()
        } else {
            _loggedLiveData.value = NotLogged
        }
    }

    private fun checkLoggedInfo() {
        val shouldShowOnboarding = SessionHelper.shouldShowOnboarding
        when {
            // Migration takes precedence. Only shouldRunMigration is set here, and the other
            // fields keep Logged's defaults.
            SessionHelper.shouldDoDataMigration || PreferencesHelper.needToUpdatePgmsName -> {
                _loggedLiveData.value = Logged(shouldRunMigration = true)
            }
            SessionHelper.hasLoadedResources -> {
                _loggedLiveData.value = Logged(shouldShowOnboarding = shouldShowOnboarding, resourcesLoaded = true)
            }
            else -> {
                // getUserDataSingle runs only after logged() completes without an error. Success
                // posts the same result as the hasLoadedResources branch.
                resourcesDisposable = authRepository.logged()
                    .andThen(SessionHelper.getUserDataSingle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        _loggedLiveData.value = Logged(shouldShowOnboarding = shouldShowOnboarding, resourcesLoaded = true)
                    }, { throwable: Throwable ->
                        throwable.asLoggedResponse?.takeIf { it.code == 3021 }?.let { response ->
                            val data = LogoutData(anotherLogin = true, mobileName = response.mobileName, mobileModel = response.mobileModel)
                            // For error code 3021, the logout carries anotherLogin = true with the
                            // other device's name and model; this branch posts nothing to
                            // loggedLiveData itself.
                            SessionHelper.tryToLogout(data)
                            // Returning Unit keeps the let result non-null, so the elvis run block
                            // does not also execute after a logout.
                            Unit
                        } ?: run {
                            // A TokenExpiredException posts nothing. Any other error posts
                            // Logged(resourcesLoaded = false), which the activity routes to the
                            // dashboard.
                            if (throwable !is TokenExpiredException) {
                                _loggedLiveData.value = Logged(resourcesLoaded = false)
                            }
                        }
                    })
            }
        }
    }
}
