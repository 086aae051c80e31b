/*
 * Backs the dashboard screen: it tracks which place and which panel are shown, loads the selected
 * place's alarm centrals, connects to each one and merges their priority events into one alert
 * message, and runs logout. The activity forwards its lifecycle and menu callbacks here (onCreate
 * or onNewIntent with extras, then onResume), and the view reacts only through the LiveData
 * fields. Selecting a place always clears the earlier streams, then fetches alarm centrals, which
 * starts one connection and one status stream per central. Network work runs on the io scheduler
 * and results arrive on the main thread, so LiveData values are set directly. A 401 from fetching
 * places or centrals sets a flag that onTokenRefreshed uses to retry through onResume.
 */
package br.com.pelretra.integrador.modules.dashboard

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.getAndroidDeviceId
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.welcome.WelcomeActivity
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.enums.DashboardFragment
import br.com.pelretra.integrador.utils.helpers.PlacesHelper
import br.com.pelretra.integrador.utils.helpers.SessionHelper
import br.com.pelretra.integrador.utils.livedata.SingleLiveEvent
import br.com.pelretra.integrador.utils.pokos.PriorityEvent
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepository
import br.com.pelretra.integrador.utils.repositories.AuthenticationApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.PlacesApiRepositoryImpl

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import retrofit2.HttpException

import timber.log.Timber

class DashboardViewModel : ViewModel() {

    var selectedMenuEntryLiveData: MutableLiveData<Int> = MutableLiveData()
    var selectedPlaceLiveData: MutableLiveData<Place> = MutableLiveData()
    var placesLiveData: MutableLiveData<ArrayList<Place>> = MutableLiveData()
    /**
     * Carries the panel to show plus a flag asking it to open on events; only setActiveFragment
     * posts it.
     */
    var activeFragmentLiveData: MutableLiveData<Pair<DashboardFragment, Boolean>> = MutableLiveData()
    /**
     * One-shot signals; setActiveFragment posts false here on every call to close the navigation
     * menu.
     */
    var navigationMenuOpenLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
    /**
     * Holds null with no priority events, the event's own message for one, and a count message for
     * more (see refreshPriorityAlert).
     */
    var priorityAlertMessageLiveData: SingleLiveEvent<String> = SingleLiveEvent<String>()
    var displaySnackbarLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()
    var loadingDialogLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent<Boolean>()

    /**
     * Last ordered list read from PlacesHelper; onResume fetches when it is empty and compares it
     * with the helper's list to spot changes.
     */
    private var myPlaces: List<Place> = emptyList()

    private val authenticationApiRepository: AuthenticationApiRepository =
        AuthenticationApiRepositoryImpl()

    private val devicesRepository = DevicesApiRepositoryImpl()

    /**
     * Streams are kept in separate groups so a new place or a new central list can cancel one
     * group without touching the others; after onDestroy disposes them, anything added later is
     * disposed at once.
     */
    private val connectionCompositeDisposable = CompositeDisposable()
    private val priorityEventsCompositeDisposable = CompositeDisposable()
    private val refreshPriorityEventsCompositeDisposable = CompositeDisposable()
    private val checkSectorsNameCompositeDisposable = CompositeDisposable()
    private var devicesDisposable: Disposable? = null
    /**
     * Merged priority events from all connected centrals, replaced per central by MAC in
     * updatePriorityEventsForAlarmCentral.
     */
    private val priorityEvents = arrayListOf<PriorityEvent>()
    /**
     * Remembered so every alert refresh re-posts the current snackbar visibility.
     */
    private var snackbarEnabled = true

    private var activeFragment: DashboardFragment? = null
    private var selectedPlace: Place? = null

    //region ************** SETUP ***************
    init {
        // Starts on the place panel, so activeFragmentLiveData holds (PLACE, false) before any
        // place is chosen.
        setActiveFragment(DashboardFragment.PLACE)
    }

    private var authDisposable: Disposable? = null
    private var placesDisposable: Disposable? = null
    /**
     * Set on a 401 from the places or centrals fetch; only onTokenRefreshed clears it.
     */
    private var waitingRefreshToken = false
    /**
     * Non-null after an intent carried a local event; the next onResume consumes it and skips its
     * normal reload, so the event's place selection is not overridden.
     */
    private var localEvent: LocalEvent? = null

    fun onCreate(extras: Bundle?, context: Context) {
        extras?.let { checkForLocalEvent(it, context) }
    }

    fun onResume(context: Context) {
        if (localEvent != null) {
            localEvent = null
            return
        }

        when {
            // No places loaded yet: fetch them, and setPlaces selects the stored place when they
            // arrive.
            myPlaces.isEmpty() -> fetchPlaces(context)

            // Places changed since the last load: reselect the stored place so the dashboard picks up the changes.
            PlacesHelper.getOrderedPlaces() != myPlaces
                    && activeFragment == DashboardFragment.PLACE -> {
                PlacesHelper.getSelectedPlace()?.let { setSelectedPlace(it, context) }
            }
        }
    }

    fun onNewIntent(extras: Bundle?, context: Context) {
        extras?.let { checkForLocalEvent(it, context) }
    }

    /**
     * Must run when the screen goes away; pending API calls and alarm streams stop delivering
     * results.
     */
    fun onDestroy() {
        connectionCompositeDisposable.dispose()
        priorityEventsCompositeDisposable.dispose()
        refreshPriorityEventsCompositeDisposable.dispose()
        checkSectorsNameCompositeDisposable.dispose()
        devicesDisposable?.dispose()
        authDisposable?.dispose()
        placesDisposable?.dispose()
    }

    /**
     * Back does not leave the screen here; it reselects the stored place, returning to the place
     * panel.
     */
    fun onBackPressed(context: Context) {
        returnToDashboard(context)
    }

    /**
     * Each menu entry except settings clears the selected place and its streams, then switches
     * panels.
     */
    fun profileMenuClicked() {
        clearSelectedPlace()
        setActiveFragment(DashboardFragment.PROFILE)
    }

    fun updatePasswordMenuClicked() {
        clearSelectedPlace()
        setActiveFragment(DashboardFragment.UPDATE_PASSWORD)
    }

    fun placeClicked(place: Place, context: Context) {
        setSelectedPlace(place, context)
    }

    fun managePlacesMenuClicked() {
        clearSelectedPlace()
        setActiveFragment(DashboardFragment.MANAGE_PLACES)
    }

    /**
     * Clears the selection and its streams without changing the active panel.
     */
    fun settingsMenuClicked() {
        clearSelectedPlace()
    }

    fun aboutMenuClicked() {
        clearSelectedPlace()
        setActiveFragment(DashboardFragment.ABOUT)
    }

    fun logoutClicked(context: Context) {
        AnalyticsHelper.logSignOut()
        performLogout(context)
    }

    fun seeMoreClicked() {
        managePlacesMenuClicked()
    }

    fun placesListUpdated(places: ArrayList<Place>) {
        updateMyPlaces()
    }

    fun onDevicesUpdated(context: Context) {
        loadAlarmCentrals(context)
    }

    /**
     * Posts the new value at once so the view updates without waiting for the next alert.
     */
    fun enableSnackbar(enable: Boolean) {
        snackbarEnabled = enable
        displaySnackbarLiveData.value = snackbarEnabled
    }

    /**
     * Reselects the place stored in PlacesHelper, which switches to the place panel and reloads
     * its centrals; does nothing if none is stored.
     */
    fun returnToDashboard(context: Context) {
        PlacesHelper.getSelectedPlace()?.let { setSelectedPlace(it, context) }
    }

    /**
     * Synchronized so the check and clear of the flag happen together; it retries only while the
     * place panel is active, by rerunning onResume.
     */
    fun onTokenRefreshed(context: Context) {
        synchronized(this) {
            if (activeFragment == DashboardFragment.PLACE && waitingRefreshToken) {
                waitingRefreshToken = false
                onResume(context)
            }
        }
    }

    /**
     * A bundle with a "localEvent" parcelable selects that event's place with showEvents true,
     * taken from myPlaces if already loaded or else after fetching places; without one it falls
     * back to places passed in the bundle.
     */
    private fun checkForLocalEvent(extras: Bundle, context: Context) {
        localEvent = extras.getParcelable("localEvent")

        localEvent?.let {
            val newPlace = myPlaces.firstOrNull { place ->
                place.id == it.placeId
            }

            if (newPlace != null) {
                setSelectedPlace(newPlace, context, true)
            } else {
                fetchPlaces(context, true, it.placeId)
            }
        } ?: checkForPlaces(extras, context)
    }

    /**
     * Uses the places handed over in the "places" extra when present, otherwise fetches them from
     * the API.
     */
    private fun checkForPlaces(extras: Bundle, context: Context) {
        extras.getParcelableArrayList<Place>("places")?.let {
            setPlaces(it, context)
        } ?: fetchPlaces(context)
    }

    /**
     * Stores the list in PlacesHelper, then picks the place by id from the helper's ordered list
     * when an id is given, else the helper's stored selection; if neither finds a place the
     * selection is left as it was. Example: selectedPlaceId 7 with no place of id 7 in the list
     * selects nothing.
     */
    private fun setPlaces(places: ArrayList<Place>, context: Context, showEvents: Boolean = false, selectedPlaceId: Int? = null) {
        PlacesHelper.updatePlaces(places.toList())

        val selectedPlace = if (selectedPlaceId != null) {
            PlacesHelper.getOrderedPlaces().firstOrNull { it.id == selectedPlaceId }
        } else {
            PlacesHelper.getSelectedPlace()
        }

        selectedPlace?.let {
            setSelectedPlace(it, context, showEvents)
        }
    }

    /**
     * Order matters: old alarm streams go first, the access time is updated before the ordered
     * list is read for placesLiveData, and selectedPlace is set before loadAlarmCentrals, which
     * reads it.
     */
    private fun setSelectedPlace(place: Place, context: Context, showEvents: Boolean = false) {
        clearConnections()
        PlacesHelper.updatePlaceLastAccessTime(place)
        updateMyPlaces()
        setActiveFragment(DashboardFragment.PLACE, showEvents)
        selectedPlace = place
        selectedPlaceLiveData.value = selectedPlace
        loadAlarmCentrals(context)
    }

    private fun updateMyPlaces() {
        myPlaces = PlacesHelper.getOrderedPlaces()
        placesLiveData.value = ArrayList(myPlaces)
    }

    /**
     * Cancels only the priority-event streams and clears AlarmHelper; connection, refresh and
     * sector-check groups are cleared by connectToAlarmCentrals before it reconnects.
     */
    private fun clearConnections() {
        priorityEventsCompositeDisposable.clear()
        AlarmHelper.clearAll()
    }

    private fun clearSelectedPlace() {
        clearConnections()
        selectedPlace = null
        selectedPlaceLiveData.value = null
    }

    /**
     * Posts only when the panel changes or events are requested: PLACE to PLACE with false posts
     * nothing, PLACE to PLACE with true posts (PLACE, true). The menu-close signal is sent every
     * time.
     */
    private fun setActiveFragment(fragmentType: DashboardFragment, showEvents: Boolean = false) {
        if (activeFragment != fragmentType || showEvents) {
            activeFragment = fragmentType
            activeFragmentLiveData.value = Pair(fragmentType, showEvents)
            selectedMenuEntryLiveData.value = fragmentType.position
        }

        navigationMenuOpenLiveData.value = false
    }

    private fun startWelcomeScreen(context: Context) {
        val welcomeIntent = Intent(context, WelcomeActivity::class.java)
        // CLEAR_TASK with NEW_TASK drops the dashboard task, so back does not return to it after
        // logout; NEW_TASK also lets a non-activity context start it.
        welcomeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        context.startActivity(welcomeIntent)
    }

    /**
     * The subscription disposes itself on either outcome; if the repository returns null, nothing
     * is subscribed and placesDisposable becomes null.
     */
    private fun fetchPlaces(context: Context, showEvents: Boolean = false, selectedPlaceId: Int? = null) {
        placesDisposable = PlacesApiRepositoryImpl()
            .fetchPlaces()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    placesDisposable?.dispose()
                    setPlaces(ArrayList(it), context, showEvents, selectedPlaceId)
                },{
                    placesDisposable?.dispose()
                    if (it is HttpException && it.code() == 401) {
                        waitingRefreshToken = true
                    }
                    Timber.tag("Fetch Places").e(it, it.localizedMessage)
                })
    }
    //endregion

    //region ************** ALARM CENTRALS  ***************

    private fun loadAlarmCentrals(context: Context) {
        // Does nothing without a selected place id; an earlier fetch is disposed first so only the
        // latest request's centrals are handled.
        selectedPlace?.id?.let {

            devicesDisposable?.dispose()
            devicesDisposable = devicesRepository
                .fetchAlarmCentrals(it)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { alarms ->
                        devicesDisposable?.dispose()
                        Timber.tag("FetchAlarms").d("Alarms count: ${alarms.size}")
                        // Connections and status streams are started for the same list, and each
                        // clears its own group first.
                        connectToAlarmCentrals(alarms, context)
                        observeAlarmPriorityEvents(alarms, context)
                    },
                    {
                        devicesDisposable?.dispose()
                        if (it is HttpException && it.code() == 401) {
                            waitingRefreshToken = true
                        }
                        Timber.tag("FetchAlarms").e(it, it.localizedMessage)
                    }
                )
        }
    }

    /**
     * Each call resets the merged priority events and cancels prior connections, refreshes and
     * sector checks, then connects each central using this device's Android id.
     */
    private fun connectToAlarmCentrals(alarms: List<AlarmCentral>?, context: Context) {
        connectionCompositeDisposable.clear()
        refreshPriorityEventsCompositeDisposable.clear()
        checkSectorsNameCompositeDisposable.clear()

        priorityEvents.clear()

        alarms?.forEach {
            connectionCompositeDisposable.add(
                AlarmHelper.getAlarmManagerFor(it)
                    .connect(it, context.getAndroidDeviceId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { connected ->
                            if (connected) {
                                // On connection, asks for the current status at once so priority
                                // events show without waiting for the stream, then copies the
                                // manager's PGM data back into this central.
                                refreshAlarmPriorityEvents(it, context)
                                it.pgms = AlarmHelper.getAlarmManagerFor(it).alarmCentral.pgms
                                it.updatePgms = AlarmHelper.getAlarmManagerFor(it).alarmCentral.updatePgms
                                // The flag is reset before the update so this central object does
                                // not start it again.
                                if (it.updatePgms==true) {
                                    it.updatePgms=false
                                    updatePgms(alarmCentral = it, context)
                                }
                            } else {
                                Timber.tag("ConnectToAlarmCentrals").e("ConnectToAlarmCentrals error")
                            }
                        },
                        { error ->
                            Timber.tag("ConnectToAlarmCentrals").e(error, error.localizedMessage)
                        }
                    )
            )
        }
    }

    /**
     * Renames each PGM with a label from its order plus one (order 0 gives "1"), then replaces the
     * central on the server: delete it, and only after the delete succeeds create it again in
     * addAlarmWithPgm.
     */
    internal fun updatePgms(alarmCentral: AlarmCentral, context: Context) {
        Timber.tag("AMT8000PGM").d("vai dar update ${alarmCentral.pgms}")
        alarmCentral.pgms?.forEach {
            it.name = context.getString(R.string.controller_label, "${(it.order.toInt() + 1)}")
        }

        // Requires a selected place; with none, the non-null assertion throws before any request.
        selectedPlace?.id!!.let {

            devicesRepository.deleteAlarmCentral(placeId = it, alarmCentral = alarmCentral)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        Timber.tag("AMT8000PGM").d("alarme deletado")
                        addAlarmWithPgm(alarmCentral, context)
                    },
                    {
                        Timber.tag("AMT8000PGM").e(it.localizedMessage, it)
                    }
                )
        }
    }

    /**
     * Clears the id so the server creates a new record, sets placeId to the selected place id as
     * text, and on success reselects the place, which reconnects and reloads centrals with the new
     * data.
     */
    private fun addAlarmWithPgm(alarmCentral: AlarmCentral, context: Context) {
        alarmCentral.id = null
        alarmCentral.placeId = selectedPlace?.id.toString()

        devicesRepository
            .createAlarmCentral(selectedPlace?.id.toString(), alarmCentral)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    Timber.tag("AMT8000PGM").d("alarme inserido novamente ${it.pgms?.size} old: ${alarmCentral.pgms?.size}")
                    setSelectedPlace(selectedPlace!!, context)
                },
                {
                    Timber.tag("AMT8000PGM").e(it, it.localizedMessage)
                }
            )

    }


    /**
     * One-off status query; only a status that carries priority events updates the merged list.
     */
    internal fun refreshAlarmPriorityEvents(alarmCentral: AlarmCentral, context: Context) {
        refreshPriorityEventsCompositeDisposable
            .add(
                AlarmHelper.getAlarmManagerFor(alarmCentral)
                    .getStatusNow()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            it?.status?.priorityEvents?.let { events ->
                                updatePriorityEventsForAlarmCentral(
                                    alarmCentral,
                                    events,
                                    context
                                )
                            }
                        },
                        {
                            Timber.tag("RefreshPriorityEvents").e(it, it.localizedMessage)
                        }
                    )
            )
    }

    fun checkSectorsName(alarmCentral: AlarmCentral) {
        checkSectorsNameCompositeDisposable.add(
            AlarmHelper.getAlarmManagerFor(alarmCentral)
                .getStatusNow()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                    },
                    {
                        Timber.tag("CheckSectorsName").e(it, it.localizedMessage)
                    }
                )
        )
    }

    private fun updateSectorsName(alarmCentral: AlarmCentral) {
        devicesRepository
            .updateAlarmCentral(placeId = selectedPlace?.id.toString(), alarmCentral = alarmCentral)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                },
                {
                    Timber.tag("updateSectorsName").e(it.localizedMessage, it)
                }
            )
    }

    /**
     * Subscribes to each central's ongoing status stream; every emission with priority events
     * replaces that central's entries. clearConnections cancels these on place change.
     */
    private fun observeAlarmPriorityEvents(alarms: List<AlarmCentral>?, context: Context) {
        priorityEventsCompositeDisposable.clear()

        alarms?.forEach {
            priorityEventsCompositeDisposable.add(
                AlarmHelper.getAlarmManagerFor(it)
                    .alarmStatus
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { status ->
                            status.status?.priorityEvents?.let { events ->
                                updatePriorityEventsForAlarmCentral(it, events, context)
                            }
                        },
                        {
                            Timber.tag("PriorityEvents").e(it, it.localizedMessage)
                        }
                    )
            )
        }
    }
    //endregion

    private fun performLogout(context: Context) {
        // Shows the loading dialog; onLogoutResponse hides it.
        loadingDialogLiveData.value = true
        authDisposable = authenticationApiRepository
            .logout()
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    onLogoutResponse(context)
                },
                {
                    Timber.tag("Logout").e(it, it.localizedMessage)
                    onLogoutResponse(context)
                })
    }

    /**
     * Disposes the request, clears the session and opens the welcome screen before hiding the
     * dialog.
     */
    private fun onLogoutResponse(context: Context) {
        authDisposable?.dispose()
        logoutUser(context)
        loadingDialogLiveData.value = false
    }

    private fun logoutUser(context: Context) {
        SessionHelper.logout()
        startWelcomeScreen(context)
    }

    internal fun updatePriorityEventsForAlarmCentral(
        alarmCentral: AlarmCentral,
        events: List<PriorityEvent>,
        context: Context
    ) {
        // Replaces rather than appends: this central's events, matched by MAC, are removed before
        // adding the new ones. Example: two old events for MAC A and one for B, then an update
        // with one event for A, leaves one for A and one for B.
        priorityEvents.removeAll { it.alarmCentralMac == alarmCentral.centralMac }
        priorityEvents.addAll(events)
        refreshPriorityAlert(context)
    }

    /**
     * Example: zero events posts null, one posts that event's message, three posts the
     * multiple-events string formatted with 3; snackbar visibility is posted afterward so the view
     * shows or hides the alert.
     */
    private fun refreshPriorityAlert(context: Context) {
        priorityAlertMessageLiveData.value =
            when {
                priorityEvents.count() == 0 -> {
                    null
                }
                priorityEvents.count() == 1 -> {
                    priorityEvents.firstOrNull()?.getEventMessage(context)
                }
                else -> {
                    context.getString(R.string.multiple_priority_events, priorityEvents.count())
                }
            }

        displaySnackbarLiveData.value = snackbarEnabled
    }
}
