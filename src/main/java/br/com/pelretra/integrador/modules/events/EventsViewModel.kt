/*
 * Feeds an events screen for one place through LiveData. It shows a paged list of local events
 * from the events repository, plus priority events gathered from each alarm central linked to that
 * place. Choosing a place or refreshing resets paging and both lists, then starts the event page
 * load and the alarm-central fetch side by side. For each central, a connection is opened and,
 * once connected, a one-shot status read fills its priority events, while a separate subscription
 * to the central's status stream keeps them current. Results are handled on the main thread, where
 * the LiveData values and shared lists are updated.
 */
package br.com.pelretra.integrador.modules.events

import android.content.Context
import android.content.Intent
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.integrador.amt.AlarmHelper
import br.com.pelretra.integrador.amt.models.alarmcentral.AlarmCentral
import br.com.pelretra.integrador.amt.utils.getAndroidDeviceId
import br.com.pelretra.integrador.model.LocalEvent
import br.com.pelretra.integrador.model.Place
import br.com.pelretra.integrador.modules.eventDetails.EventDetailsActivity
import br.com.pelretra.integrador.utils.helpers.PlacesHelper
import br.com.pelretra.integrador.utils.pokos.PriorityEvent
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepository
import br.com.pelretra.integrador.utils.repositories.DevicesApiRepositoryImpl
import br.com.pelretra.integrador.utils.repositories.EventsApiRepository
import br.com.pelretra.integrador.utils.repositories.EventsApiRepositoryImpl
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

/**
 * ViewModel para listagem de eventos.
 * Carrega eventos e eventos prioritários do local selecionado.
 */
class EventsViewModel : ViewModel() {

    /**
     * Place whose events are shown; while it or its id is null, both loading functions return
     * without doing anything.
     */
    private var place: Place? = null

    // LIVE DATA
    var loadingEventsLiveData = MutableLiveData<Boolean>()
    /**
     * True only when both priority events and loaded events are empty; it is recomputed after each
     * event page and each priority update.
     */
    var emptyViewVisibleLiveData = MutableLiveData<Boolean>()
    /**
     * Each post hands over the same mutable priorityEvents instance, so observers receive the list
     * as it stands after every change.
     */
    var priorityEventsLiveData = MutableLiveData<List<PriorityEvent>>()
    var eventsLiveData = MutableLiveData<List<LocalEvent>>()

    // HELPERS
    private var isFetching = false
    /**
     * Zero-based page index sent to fetchLocalEvents; it advances only after a successful page,
     * and refreshEvents resets it to 0.
     */
    private var nextPageToLoad = 0
    /**
     * Starts false, so infinite scroll does nothing until a first page reports a next page.
     */
    private var hasNextPage = false

    // LIST TO REFRESH
    private var loadedEvents = ArrayList<LocalEvent>()

    // REPOSITORIES
    private val eventsRepository: EventsApiRepository = EventsApiRepositoryImpl()
    private val devicesRepository: DevicesApiRepository = DevicesApiRepositoryImpl()

    // RX
    private val connectionCompositeDisposable = CompositeDisposable()
    /**
     * Separate composites let connections, stream subscriptions and one-shot status reads each be
     * cleared on their own when centrals are reloaded.
     */
    private val priorityEventsCompositeDisposable = CompositeDisposable()
    private val refreshPriorityEventsCompositeDisposable = CompositeDisposable()
    private val eventsCompositeDisposable = CompositeDisposable()
    /**
     * Merged priority events of all centrals; each central's share is replaced as a unit, matched
     * by MAC.
     */
    private var priorityEvents = ArrayList<PriorityEvent>()


    /**
     * Inicia os eventos
     */
    fun setNewPlace(context: Context, newPlace: Place? = null) {
        // Without an explicit place, the place currently selected in PlacesHelper is used.
        this.place = newPlace ?: PlacesHelper.getSelectedPlace()
        refreshEvents(context)
    }

    /**
     * Limpa eventos carregados, estados e faz as chamadas à API
     * @param context
     */
    fun refreshEvents(context: Context) {
        // Reset before the requests so the first page is appended to an empty list and counted as
        // page 0.
        this.nextPageToLoad = 0
        this.loadedEvents.clear()
        this.priorityEvents.clear()

        // Publishing the emptied lists clears the screen right away, before any response arrives.
        eventsLiveData.value = loadedEvents
        priorityEventsLiveData.value = priorityEvents

        loadNextEventsForPlace()
        loadAlarmCentralsForPlace(context)
    }

    /**
     * Acionado quando o scroll atinge o fim
     */
    fun onInfiniteScrollTriggered() {
        // Blocks overlapping page requests; loadNextEventsForPlace sets the same flag itself for
        // refresh-driven loads.
        if(!this.isFetching && this.hasNextPage) {
            this.isFetching = true
            loadNextEventsForPlace()
        }
    }

    /**
     * Recarrega eventos da api
     */
    fun onDevicesUpdated(context: Context) {
        refreshEvents(context)
    }

    override fun onCleared() {
        eventsCompositeDisposable.dispose()
        connectionCompositeDisposable.dispose()
        priorityEventsCompositeDisposable.dispose()
        refreshPriorityEventsCompositeDisposable.dispose()
        super.onCleared()
    }


    // *************************************************************
    // API REQUESTS
    // *************************************************************

    /**
     * Carrega eventos com base no local atual
     */
    private fun loadNextEventsForPlace() {
        val place = this.place ?: return
        val placeId = place.id ?: return

        isFetching = true
        loadingEventsLiveData.value = true

        // Disposing the previous subscription drops an in-flight page, so an old response cannot
        // append to a list that a refresh has just cleared.
        eventsCompositeDisposable.clear()
        val disposable = eventsRepository.fetchLocalEvents(placeId, nextPageToLoad)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ paginatedResponse ->
            paginatedResponse.results?.let {
                // Null results add nothing, but the page counter still advances.
                loadedEvents.addAll(it)
            }
            // Example: page 0 returns with a non-null next, so hasNextPage becomes true and
            // nextPageToLoad becomes 1, and the next scroll requests page 1.
            hasNextPage = paginatedResponse.next != null
            nextPageToLoad++

            eventsLiveData.value = loadedEvents
            emptyViewVisibleLiveData.value = priorityEvents.isEmpty() && loadedEvents.isEmpty()

            loadingEventsLiveData.value = false
            isFetching = false
        }, {
            // On failure the page counter and hasNextPage stay as they were, so the next scroll
            // trigger asks for the same page again.
            Timber.tag("FetchEvents").e(it, it.localizedMessage)
            loadingEventsLiveData.value = false
            isFetching = false
        })
        disposable?.let { eventsCompositeDisposable.add(it) }
    }

    /**
     * Carrega central de alarmes atrelada ao place atual
     * @param context Context
     */
    private fun loadAlarmCentralsForPlace(context: Context) {
        val place = this.place ?: return
        val placeId = place.id ?: return

        devicesRepository.fetchAlarmCentrals(placeId)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                Timber.tag("FetchAlarms").d("Alarms count: ${it.size}")
                // The same list goes to both calls: status-stream subscriptions are made for every
                // central whether or not its connection succeeds.
                connectToAlarmCentrals(it, context)
                observeAlarmPriorityEvents(it)
            }, {
                Timber.tag("FetchAlarms").e(it, it.localizedMessage)
            })
    }

    /**
     * Cria conexões com cada central de alarme
     * @param alarms
     * @param context
     */
    private fun connectToAlarmCentrals(alarms: List<AlarmCentral>?, context: Context) {
        // Clearing drops the connections and pending status reads of a previous fetch before new
        // ones are opened.
        connectionCompositeDisposable.clear()
        refreshPriorityEventsCompositeDisposable.clear()
        priorityEvents.clear()

        alarms?.forEach { alarmCentral ->
            val disposable =
                AlarmHelper.getAlarmManagerFor(alarmCentral)
                    .connect(alarmCentral, context.getAndroidDeviceId())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ connected ->
                        if(connected) {
                            // A one-shot status read, made only after a successful connection,
                            // fills this central's events without waiting for the stream.
                            refreshAlarmPriorityEvents(alarmCentral)
                        } else {
                            Timber.tag("ConnectToAlarmCentrals").e("ConnectToAlarmCentrals error")
                        }
                    }, {
                        Timber.tag("ConnectToAlarmCentrals").e(it, it.localizedMessage)
                    })
            connectionCompositeDisposable.add(disposable)
        }
    }

    /**
     * Atualiza eventos prioritários
     * @param alarmCentral
     */
    private fun refreshAlarmPriorityEvents(alarmCentral: AlarmCentral) {
        val disposable =
            AlarmHelper.getAlarmManagerFor(alarmCentral)
                .getStatusNow()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null status or null priority list leaves this central's current entries
                    // untouched.
                    it.status?.priorityEvents?.let { priorityEvents ->
                        updatePriorityEventsForAlarmCentral(alarmCentral, priorityEvents)
                    }
                }, {
                    Timber.tag("RefreshPriorityEvents").e(it, it.localizedMessage)
                })
        refreshPriorityEventsCompositeDisposable.add(disposable)
    }

    /**
     * Long-lived subscriptions to each central's status stream; the stream and the one-shot read
     * both feed updatePriorityEventsForAlarmCentral.
     */
    private fun observeAlarmPriorityEvents(alarms: List<AlarmCentral>?) {
        priorityEventsCompositeDisposable.clear()

        alarms?.forEach { alarmCentral ->
            val disposable = AlarmHelper.getAlarmManagerFor(alarmCentral)
                .alarmStatus
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    it.status?.priorityEvents?.let { priorityEvents ->
                        updatePriorityEventsForAlarmCentral(alarmCentral, priorityEvents)
                    }
                }, {
                    Timber.tag("PriorityEvents").e(it, it.localizedMessage)
                })

            priorityEventsCompositeDisposable.add(disposable)
        }
    }

    private fun updatePriorityEventsForAlarmCentral(alarmCentral: AlarmCentral, events: List<PriorityEvent>) {
        // Example: central A held 2 entries and now reports 1; both old A entries are removed and
        // the 1 is appended, while other centrals' entries stay.
        priorityEvents.removeAll { it.alarmCentralMac == alarmCentral.centralMac }
        priorityEvents.addAll(events)

        if (priorityEvents.size > 1) {
            // Sorting by upper-cased description groups entries by central regardless of case;
            // null descriptions sort first.
            priorityEvents.sortBy { it.alarmCentralDescription?.toUpperCase() }
        }

        priorityEventsLiveData.value = priorityEvents
        emptyViewVisibleLiveData.value = priorityEvents.isEmpty() && loadedEvents.isEmpty()
    }

    fun eventClicked(context: Context?, localEvent: LocalEvent) {
        // Only events with a camera or at least one picture open details; a null picture count
        // counts as 0.
        if(localEvent.camera == null && (localEvent.numPictures ?: 0) == 0) {
            return
        }

        val intent = Intent(context, EventDetailsActivity::class.java)
        intent.putExtra("localEvent", localEvent)
        intent.putExtra("fromEventList", true)
        // With a null context the intent is built but no activity is started.
        context?.startActivity(intent)
    }
}
