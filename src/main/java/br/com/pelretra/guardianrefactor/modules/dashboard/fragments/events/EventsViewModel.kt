/*
 * Keeps the dashboard's events list, filtered by device and date, and controls playback of one
 * video channel at a time. Events come first from EventsManager's cached events at construction,
 * and loadEventsList refreshes them through the repository on an IO thread. Every change to the
 * list or to a filter re-runs sendEventsListUpdate, which publishes the filtered result to
 * LiveData. Video control keeps a single playingChannel plus an isVideoPaused flag, and
 * setPlayingChannel stops the previous channel before starting the next. Device operations are
 * held in per-device CompositeDisposables, and both paths report errors as string resource ids.
 */
package br.com.pelretra.guardianrefactor.modules.dashboard.fragments.events

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.events.EventsManager
import br.com.pelretra.guardianrefactor.group.GroupManager
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.FilterItemType
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.filter.LastSelectedFilterItem
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.LocalEvent
import br.com.pelretra.guardianrefactor.utils.network.models.PaginatedResponse
import br.com.pelretra.guardianrefactor.utils.network.repositories.EventsRepository
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoException
import br.com.pelretra.guardianrefactor.video.utils.extensions.getEndOfDayTimestamp
import br.com.pelretra.guardianrefactor.video.utils.extensions.toCalendar

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject

import kotlin.ranges.LongRange

class EventsViewModel : ViewModel() {
    /**
     * Starts false, so observers see no loading state until loadEventsList runs.
     */
    private val _loadingEventsLiveData = MutableLiveData(false)
    /**
     * Carries string resource ids, both from events load failures and from getVideoErrorText for
     * video failures.
     */
    private val _errorMessageLiveData = SingleLiveEvent<Int>()
    private val _eventsListLiveData = MutableLiveData<List<LocalEvent>>()

    val loadingEventsLiveData: LiveData<Boolean> get() = _loadingEventsLiveData
    val errorMessageLiveData: LiveData<Int> get() = _errorMessageLiveData
    val eventsListLiveData: LiveData<List<LocalEvent>> get() = _eventsListLiveData

    private val eventsRepository: EventsRepository by lazy { EventsRepository() }
    /**
     * Kept so that a new load or onCleared can dispose the previous request, leaving at most one
     * events request live.
     */
    private var eventsDisposable: Disposable? = null
    /**
     * Unfiltered source list; sendEventsListUpdate derives the published list from it on every
     * update.
     */
    private var eventsList: List<LocalEvent> = listOf()

    val alarmDevicesCount: Int
        get() = AlarmManager.getAlarmDevicesCount()

    var selectedDeviceFilter: EventDeviceFilter = EventDeviceFilter.EventAllFilter
        private set
    var selectedDateFilter: EventDateFilter = EventDateFilter.ALL_TIME
        private set
    /**
     * Unlike the two filters, this has a public setter; it is compared against only when
     * selectedDateFilter is not ALL_TIME. It defaults to the TODAY bounds, and the !! throw if
     * TODAY has a null start or end.
     */
    var selectedTimeRangeFilter: LongRange = EventDateFilter.run {
        LongRange(EventDateFilter.TODAY.startTime!!, EventDateFilter.TODAY.endTime!!)
    }

    /**
     * The first value is the playback start time: null means live PLAY and non-null means PLAYBACK
     * from that time. The Triple holds the channel, its render surface and the listener that
     * receives PlayerState changes. The whole value is null when nothing is playing.
     */
    private var playingChannel: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>? = null
    /**
     * Set only when a pause or resume succeeds, and reset to false whenever the channel is
     * replaced or restarted.
     */
    private var isVideoPaused: Boolean = false

    /**
     * Keyed by deviceId; entries are created on demand by getCompositeDisposableForDevice.
     */
    private val videoDisposables = hashMapOf<String, CompositeDisposable>()

    init {
        // Cached events are published at once, before any network load.
        initEventsList()
    }

    override fun onCleared() {
        eventsDisposable?.dispose()
        clearVideoDisposables()
        super.onCleared()
    }

    fun onStop() {
        // forceStopChannel runs first because it needs playingChannel. clearVideoDisposables then
        // disposes whatever is still pending, including the STOP request that
        // setPlayingChannel(null) issues.
        forceStopChannel()
        clearVideoDisposables()
    }

    fun loadEventsList() {
        // Disposing the earlier subscription keeps an older response from overwriting a newer one.
        eventsDisposable?.dispose()
        _loadingEventsLiveData.value = true

        eventsDisposable = eventsRepository.getEvents()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                _loadingEventsLiveData.value = false
                updateLocalEvents(it)
            }, {
                _loadingEventsLiveData.value = false
                _errorMessageLiveData.value = R.string.load_events_error
            })
    }

    fun updateSelectedDeviceFilter(newFilter: EventDeviceFilter) {
        selectedDeviceFilter = newFilter
        // Only the device filter is persisted; a date filter change is not saved.
        updatePreferencesHelper(newFilter)
        sendEventsListUpdate()
    }

    fun updateSelectedDateFilter(newFilter: EventDateFilter) {
        selectedDateFilter = newFilter
        sendEventsListUpdate()
    }

    private fun updatePreferencesHelper(newFilter: EventDeviceFilter) {
        // For example, a group filter for group 7 stores (GROUP_FILTER_ITEM, 7). The All and
        // Custom filters both store (ALL_FILTER_ITEM, 0).
        val filterItem = newFilter.takeIf { it is EventDeviceFilter.EventGroupFilter }
            ?.let {
                val groupFilter = newFilter as EventDeviceFilter.EventGroupFilter
                Pair(FilterItemType.GROUP_FILTER_ITEM, groupFilter.group.id)
            }
            ?: Pair(FilterItemType.ALL_FILTER_ITEM, 0)
        PreferencesHelper.setLastSelectedFilterItem(
            LastSelectedFilterItem(filterItem.first, filterItem.second)
        )
    }

    fun onPlayChannel(channelInfo: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>?, forceFromStart: Boolean = false) {
        // Snapshot of the flag taken before any branch can change it.
        val isVideoPaused = this.isVideoPaused
        when {
            // Same channel, currently paused and not forced from the start: passing true makes
            // pauseOrResumeChannelVideo send shouldPause=false, which resumes.
            channelInfo?.second != null && isVideoPaused && !forceFromStart && channelInfo.second.first == playingChannel?.second?.first -> pauseOrResumeChannelVideo(channelInfo.second, isVideoPaused)
            // Restarting the channel that is already playing: replay it without stopping it first
            channelInfo != null && channelInfo.second.first == playingChannel?.second?.first && forceFromStart -> {
                // playingChannel is not replaced here, so it keeps its previous start time.
                this.isVideoPaused = false
                playChannel(channelInfo)
            }
            else -> {
                // Covers a different channel, null, and the same channel tapped while playing.
                // setPlayingChannel stops the current channel and then plays the new one, or only
                // stops when given null.
                setPlayingChannel(channelInfo)
            }
        }
    }

    fun onChannelPaused(channelInfo: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>) {
        val (playbackTime, channelPair) = channelInfo
        when {
            // With a start time, the channel is a playback stream and toggles pause. A live
            // stream, with a null time, is stopped instead.
            playbackTime != null -> pauseOrResumeChannelVideo(channelPair, isVideoPaused)
            else -> stopPlayingChannel(channelPair.first)
        }
    }

    fun stopPlayingChannel(pair: ChannelPair) {
        // Ignores any pair that is not the one currently playing.
        if (playingChannel?.second?.first == pair) {
            setPlayingChannel(null)
        }
    }

    private fun setPlayingChannel(value: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>?) {
        isVideoPaused = false
        playingChannel?.second?.let {
            // Clearing the old device's composite first cancels its pending play or pause before
            // STOP is sent. The STOP subscription then joins the same, now empty composite.
            videoDisposables[it.first.deviceId]?.clear()
            stopChannel(it)
        }
        if (value != null) {
            playChannel(value)
        }
        // Assigned after playChannel, so a later failure callback that calls
        // setPlayingChannel(null) stops this channel.
        playingChannel = value
    }

    private fun initEventsList() {
        eventsList = EventsManager.getCurrentEvents()
        sendEventsListUpdate()
    }

    private fun sendEventsListUpdate() {
        var result: List<LocalEvent>

        result = when (selectedDeviceFilter) {
            is EventDeviceFilter.EventAllFilter -> eventsList
            is EventDeviceFilter.EventCustomFilter -> {
                val filterCustomFilter = (selectedDeviceFilter as EventDeviceFilter.EventCustomFilter)
                filterByDeviceIds(eventsList, filterCustomFilter.devicesId)
            }
            is EventDeviceFilter.EventGroupFilter -> {
                val filterGroupFilter = (selectedDeviceFilter as EventDeviceFilter.EventGroupFilter)
                // Group membership is looked up on every update, so changes show on the next
                // filter change or reload.
                val alarmIds = GroupManager.getAlarmIdsForGroupId(filterGroupFilter.group.id).toSet()
                filterByDeviceIds(eventsList, alarmIds)
            }
        }

        result = when (selectedDateFilter) {
            EventDateFilter.ALL_TIME -> result
            else -> result.filter {
                // Events without a referenceTime are dropped by any date filter other than
                // ALL_TIME.
                val dateLongValue = it.referenceTime?.time
                val dateLongEnd = dateLongValue?.toCalendar()?.getEndOfDayTimestamp()

                // Both the event time and the value getEndOfDayTimestamp derives from it must lie
                // in the range. A range that ends before that derived value drops the event even
                // when its own time is inside.
                dateLongValue != null && dateLongEnd != null && (dateLongValue in selectedTimeRangeFilter) && (dateLongEnd in selectedTimeRangeFilter)
            }
        }

        _eventsListLiveData.value = result
    }

    private fun filterByDeviceIds(events: List<LocalEvent>, deviceIds: Set<Int>?): List<LocalEvent> {
        return events.filter {
            // Events without an alarmCentral are never kept, and a null id set yields an empty
            // list rather than all events.
            val alarmId = it.alarmCentral?.id
            alarmId != null && deviceIds != null && alarmId in deviceIds
        }
    }

    private fun updateLocalEvents(it: PaginatedResponse<LocalEvent>) {
        // A null result list is treated as empty, and that empty list is also handed to
        // EventsManager.
        val newEventList = it.results ?: listOf()
        EventsManager.updateEvents(newEventList)
        eventsList = newEventList
        sendEventsListUpdate()
    }

    private fun clearVideoDisposables() {
        // clear disposes each subscription; emptying the map afterwards means new composites are
        // created on demand.
        videoDisposables.forEach { it.value.clear() }
        videoDisposables.clear()
    }

    private fun forceStopChannel() {
        playingChannel?.second?.let {
            val (channel, _, stateListener) = it
            // If the device is unknown, it returns without notifying the listener or resetting
            // playingChannel.
            val video = VideoManager.getVideoDeviceByDeviceId(channel.deviceId) ?: return
            video.forceStopChannels(channel.channelIndex)
            stateListener.invoke(PlayerState.STOPPED)
            setPlayingChannel(null)
        }
    }

    private fun playChannel(channelInfo: Pair<Long?, Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>>) {
        val (channelPair, surface, stateChangeListener) = channelInfo.second
        val deviceId = channelPair.deviceId
        val video = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: return
        val channelIndex = channelPair.channelIndex
        val operation = when (channelInfo.first) {
            null -> ChannelOperation.PLAY
            else -> ChannelOperation.PLAYBACK
        }
        // A new subject is created for each play and passed to the device operation; nothing in
        // this class emits on it.
        val playFromStartListener = PublishSubject.create<Boolean>()

        stateChangeListener.invoke(PlayerState.TRYING_TO_PLAY)
        // The request waits until the surface reports ready, so TRYING_TO_PLAY always reaches the
        // listener before any request is made.
        surface.setOnReadyListener {
            video.channelOperation(
                operation = operation,
                channelIndex = channelIndex,
                subject = playFromStartListener,
                startTime = channelInfo.first,
                surface = surface
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        stateChangeListener.invoke(PlayerState.PLAYING)
                    },
                    {
                        stateChangeListener.invoke(PlayerState.STOPPED)
                        // Clears playingChannel, which issues STOP for whichever channel is
                        // current when the error arrives.
                        setPlayingChannel(null)
                        _errorMessageLiveData.value = getVideoErrorText(it)
                    }
                )
                .disposedBy(getCompositeDisposableForDevice(deviceId))
        }
    }

    private fun stopChannel(channel: Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) {
        val channelPair = channel.first
        val channelIndex = channelPair.channelIndex
        val stateChangeListener = channel.third
        val deviceId = channelPair.deviceId
        // A null device skips the whole stop, and no STOPPED state is sent.
        val video = VideoManager.getVideoDeviceByDeviceId(deviceId)

        video?.channelOperation(ChannelOperation.STOP, channelIndex)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.doOnDispose {
                stateChangeListener.invoke(PlayerState.STOPPED)
            }
            ?.subscribe(
                {
                    stateChangeListener.invoke(PlayerState.STOPPED)
                },
                {
                    _errorMessageLiveData.value = getVideoErrorText(it)
                }
            )?.disposedBy(getCompositeDisposableForDevice(deviceId))
    }

    private fun pauseOrResumeChannelVideo(
        channel: Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>,
        isVideoPaused: Boolean
    ) {
        val (channelPair, stateChangeListener) = channel.first to channel.third
        val channelIndex = channelPair.channelIndex
        val deviceId = channelPair.deviceId
        val video = VideoManager.getVideoDeviceByDeviceId(deviceId)
        // The parameter is the state before the call: false leads to a pause, true to a resume.
        val pause = !isVideoPaused

        video?.channelOperation(ChannelOperation.PLAY_PAUSE, channelIndex, shouldPause = pause)
            ?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                {
                    stateChangeListener.invoke(if (pause) PlayerState.PAUSED else PlayerState.PLAYING)
                    // The flag changes only on success. On failure, setPlayingChannel resets it to
                    // false.
                    this.isVideoPaused = pause
                },
                {
                    stateChangeListener.invoke(PlayerState.STOPPED)
                    setPlayingChannel(null)
                    _errorMessageLiveData.value = getVideoErrorText(it)
                }
            )?.disposedBy(getCompositeDisposableForDevice(deviceId))
    }

    fun getCompositeDisposableForDevice(deviceId: String): CompositeDisposable {
        // Each device id gets one composite, reused until clearVideoDisposables empties the map.
        return videoDisposables[deviceId] ?: CompositeDisposable().also { videoDisposables[deviceId] = it }
    }

    private fun getVideoErrorText(error: Throwable, defaultMessage: Int? = null): Int {
        // A VideoException supplies its own resource id. Any other error falls back to
        // defaultMessage, then to the generic error string.
        return when (error) {
            is VideoException -> error.messageResource
            else -> defaultMessage ?: R.string.default_error_message
        }
    }
}
