/*
 * Holds the first-place form state and runs place creation and logout as Rx calls on the IO
 * scheduler, with results handled on the main thread. The activity feeds the name and category in
 * through onNameChanged and placeSelected. A non-empty name enables start through
 * startEnabledLiveData, and onStartButtonClicked checks that value again before it sends the
 * place. A successful creation saves preferences and restarts the app's task at the dashboard.
 * Logout clears the session and restarts at the welcome screen whether the server call succeeds or
 * fails. The loading dialog is driven through a SingleLiveEvent.
 */
package br.com.pelretra.integrador.modules.firstPlace

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.model.PlaceType as PlaceTypeDto
import br.com.pelretra.integrador.modules.dashboard.DashboardActivity
import br.com.pelretra.integrador.modules.welcome.WelcomeActivity
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.enums.PlaceType
import br.com.pelretra.integrador.utils.helpers.PreferencesHelper
import br.com.pelretra.integrador.utils.helpers.SessionHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepository
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepository
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class FirstPlaceViewModel : ViewModel() {

    /**
     * Stays null until the spinner reports a selection.
     */
    var placeType: PlaceType? = null
    var name: String? = null

    private var authenticationApiRepository: AuthenticationApiRepository = AuthenticationApiRepositoryImpl()
    private var repository: PlacesApiRepository = PlacesApiRepositoryImpl()

    private var authDisposable: Disposable? = null
    private var createPlaceDisposable: Disposable? = null

    /**
     * Starts false, so start stays disabled until a non-empty name arrives.
     */
    val startEnabledLiveData = MutableLiveData<Boolean?>()
    var showLoadingDialogLiveData = SingleLiveEvent<Boolean?>()

    init {
        startEnabledLiveData.value = false
    }

    fun onLogoutConfirmed(context: Context) {
        AnalyticsHelper.logSignOut()
        performLogout(context)
    }

    fun onNameChanged(name: String) {
        this.name = name
        updateStartEnabledState()
    }

    fun placeSelected(placeType: PlaceType?) {
        this.placeType = placeType
    }

    fun onStartButtonClicked(context: Context) {
        // Repeats the enabled check, so a click with name "" or null does nothing.
        if (startEnabledLiveData.value != true) return

        // The application context outlives the activity, so it stays usable when the network
        // result arrives later.
        val appContext = context.applicationContext

        showLoadingDialogLiveData.setValue(true)

        // The id is null because the place is new, and the type id is null if no category was
        // picked.
        createPlaceDisposable = repository
            .createPlace(Place(null, name, PlaceTypeDto(placeType?.id)))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { place ->
                    showLoadingDialogLiveData.setValue(false)
                    Timber.tag("PlaceCreated").d(place.toString())
                    // Marks that the user now has a place, saved in preferences.
                    PreferencesHelper.hasFirstPlace = true

                    // The selected place is only updated when the server returned an id.
                    place.id?.toInt()?.apply {
                        PreferencesHelper.selectedPlaceId = this
                    }

                    startDashboard(appContext)
                },
                { throwable ->
                    showLoadingDialogLiveData.setValue(false)
                    // On failure the loading dialog is hidden and the error is logged, and the
                    // user stays on this screen.
                    Timber.tag("PlaceCreated").e(throwable, throwable.localizedMessage)
                }
            )
    }

    override fun onCleared() {
        // Disposing stops a pending creation from saving preferences or starting the dashboard
        // after the view model is cleared.
        createPlaceDisposable?.dispose()
        super.onCleared()
    }

    private fun startDashboard(context: Context) {
        val intent = Intent(context, DashboardActivity::class.java).apply {
            // NEW_TASK is needed because the activity starts from the application context, and
            // CLEAR_TASK removes this screen from the back stack.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        context.startActivity(intent)
    }

    private fun performLogout(context: Context) {
        showLoadingDialogLiveData.setValue(true)

        authDisposable = authenticationApiRepository
            .logout()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { onLogoutResponse(context) },
                { throwable ->
                    Timber.tag("Logout").e(throwable, throwable.localizedMessage)
                    // A failed server logout still logs the user out locally.
                    onLogoutResponse(context)
                }
            )

    }

    private fun updateStartEnabledState() {
        // Only checks for empty text, so a name of " " still enables start.
        startEnabledLiveData.setValue(!name.isNullOrEmpty())
    }

    private fun onLogoutResponse(context: Context) {
        // Releases the finished logout subscription.
        authDisposable?.dispose()
        logoutUser(context)
        showLoadingDialogLiveData.setValue(false)
    }

    private fun logoutUser(context: Context) {
        // The session is cleared before the welcome screen opens.
        SessionHelper.logout()
        goBackToWelcomeScreen(context)
    }

    private fun goBackToWelcomeScreen(context: Context) {
        val intent = Intent(context, WelcomeActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        context.startActivity(intent)
    }
}
