/*
 * Drives the video screen. It maps grid positions to ChannelHelper entries and works out which of
 * them are on screen for the current page, grid size or single view. It starts, refreshes or stops
 * their live or recorded streams on VideoDevice objects through RxJava and publishes the outcomes
 * through LiveData holders. An interval moves the timeline clock, and a 2 s poll per channel feeds
 * recorded ranges to the timeline and restarts channels whose played time stalls. Streams start
 * only after the view binds a surface and callback to a position; earlier requests wait in
 * waitingForPlay until updateChannel supplies them.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.GuardianApplication
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.bookmark.models.Bookmark
import br.com.pelretra.guardianrefactor.bookmark.models.BookmarkChannel
import br.com.pelretra.guardianrefactor.modules.gps.enums.GpsOperations
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsInfo
import br.com.pelretra.guardianrefactor.modules.ptz.PtzCommand
import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputType
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.AudioViewState
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.MosaicHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ZoomListener
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import br.com.pelretra.guardianrefactor.utils.enums.BottomLayout
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.extensions.isNetSDKErrorNotAuthorized
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.DevicePlayInfo
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.utils.network.models.BookmarkRequest
import br.com.pelretra.guardianrefactor.utils.network.repositories.BookmarkRepository
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.GenericOutputAlarm
import br.com.pelretra.guardianrefactor.video.models.PicturesUpdatedData
import br.com.pelretra.guardianrefactor.video.models.TimelineChannelRecords
import br.com.pelretra.guardianrefactor.video.utils.enums.AudioState
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoConnectionState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode.Companion.isPlayback
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode.Companion.isLive
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoChannelException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.time.YearMonth
import java.util.Calendar
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import kotlin.Pair
import kotlin.Unit
import timber.log.Timber

/**
 * Most Rx results are observed on the main thread before they touch fields or LiveData values. The
 * GPS paths observe on io and publish with postValue instead.
 */
class PlaybackViewModel : ViewModel() {

    /**
     * prepareToExitScreen sets this after it has already released resources, so the next onStop
     * skips a second releaseResources. onStop then resets it, and later stops release normally.
     */
    private var isClosing = false

    /**
     * Holds one connection-state subscription per device id, added and removed by
     * setupConnectionObservables. Its key set also serves as the list of devices being watched
     * when updateChannelsPage and onClickRemove work out which devices to drop or add.
     */
    private var connectionDisposables = LinkedHashMap<String, Disposable>()
    /**
     * Holds the pending start of each channel's stream, keyed by device and channel. A new start
     * on the same ChannelPair disposes the old one first, and the success callback disposes its
     * own entry once the stream is up.
     */
    internal var playDisposables = LinkedHashMap<ChannelPair, Disposable>()
    /**
     * Holds the per-channel 2 s play-info polls started by fetchPlayInfo. A poll ends when the
     * channel's surface is destroyed or when a stalled channel is restarted, and
     * disableTimelineEventsObservable ends all of them at once.
     */
    private var fetchPlayInfoDisposables = LinkedHashMap<ChannelPair, Disposable>()
    /**
     * Holds short-lived operations of the visible channels, such as audio, speed, zoom, pictures
     * and recording. clearResourcesToPlay, updateChannelsPage and releaseResources clear it rather
     * than dispose it, so the container stays usable for the next page.
     */
    private var generalDisposables = CompositeDisposable()
    /**
     * Every bookmark request shares this one field, so starting a create, rename, channel update
     * or delete cancels any earlier bookmark request still running.
     */
    private var bookmarkDisposable: Disposable? = null
    /**
     * Holds the PGM commands sent by onPgmPressed; they are cleared when the screen stops and
     * disposed in onCleared.
     */
    private var alarmDisposables = CompositeDisposable()
    private var alarmOutputsDisposables: Disposable? = null
    /**
     * Holds the timeline clock from setTimelineTimeObservable. Null or disposed means the clock is
     * not running, which the play success callbacks test before starting a new one.
     */
    private var currentTimeDisposable: Disposable? = null
    private var downloadVideoDisposable: Disposable? = null
    private var ptzDisposable: Disposable? = null
    /**
     * Holds the GPS subscribe or unsubscribe request for each device id.
     */
    private var gpsDisposables: LinkedHashMap<String, Disposable> = linkedMapOf()
    /**
     * Timeline records from every channel's poll pass through this subject before they reach
     * _updateTimelineEventsLiveData.
     */
    private var pubSubEvents: PublishSubject<TimelineChannelRecords> = PublishSubject.create()
    /**
     * Created while the object is constructed, so forwarding works from the start.
     * disableTimelineEventsObservable disposes it, and fetchPlayInfo subscribes again when it
     * finds it disposed or without observers.
     */
    private var pubSubEventsDisposable: Disposable = enableTimelineEventsObservable()

    /**
     * Number of cells per page. The setter first drops every helper's surface and callback, since
     * the view rebinds cells for the new layout. It then saves the outgoing size in lastGridSize
     * before overwriting it, and refreshPlayingChannels reads that pair to decide whether a stream
     * can be kept.
     */
    var currentGridSize = 4
        set(value) {
            clearAllChannelsTriples()
            lastGridSize = currentGridSize
            field = value
            _currentGridSizeLiveData.value = value

            // Choosing 16 cells shows a warning only while the preference allows it;
            // onWarnDialogSubmitted can turn it off.
            if (value == 16 && PreferencesHelper.getShowGrid16Warn()) {
                _showGrid16WarnLiveEvent.value = true
            }
        }

    /**
     * Grid size before the last change, read by refreshPlayingChannels.
     */
    private var lastGridSize = 4
    private var lastTotalPages: Int = 0

    /**
     * Positions whose stream was requested before their surface, callback or device was ready,
     * each stored with the view-update flag to use later. updateChannel plays and removes one
     * matching entry when the view binds that position.
     */
    private val waitingForPlay = mutableListOf<Pair<Int, Boolean>>()

    /**
     * In grid mode this is the page number; in single view it is used directly as the allChannels
     * key of the one channel shown.
     */
    var selectedPage = 0

    /**
     * updateChannelsPage compares the new and previous counts to decide whether the single visible
     * channel's audio must be switched off.
     */
    var totalPages: Int = 0
        set(value) {
            // Keeps the previous page count before updating
            lastTotalPages = field
            field = value
        }

    /**
     * The mutable holders below are written inside this class and exposed further down. The GPS
     * holder is also written with postValue from the GPS callbacks.
     */
    private val _loadingLiveData = MutableLiveData<Boolean>()
    private val _singleViewLiveData = MutableLiveData<Boolean>()
    private val _currentGridSizeLiveData = MutableLiveData<Int>()
    /**
     * Pairs a device name, or an empty text, with a message resource. It is internal so other
     * classes of the module can publish errors through it.
     */
    internal val _errorMessageLiveEvent = SingleLiveEvent<Pair<String, Int>>()
    private val _errorDialogLiveEvent = SingleLiveEvent<Int>()
    internal val _singleChannelOptionsLiveEvent = SingleLiveEvent<ChannelStateEnum>()
    private val _showSnackbarLiveEvent = SingleLiveEvent<Pair<Int, Uri>>()
    private val _isRecordingLiveData = MutableLiveData<Boolean>()
    private val _channelsLiveData = MutableLiveData<MosaicHelper>()
    private val _enableTimelineLiveData = MutableLiveData<Boolean>()
    private val _timelineScrollLiveData = MutableLiveData<Pair<Long, Boolean>>()
    private val _updateTimelineEventsLiveData = MutableLiveData<Set<TimelineChannelRecords>>()
    private val _removeTimelineEventsLiveData = MutableLiveData<Set<ChannelPair>>()
    private val _showTrashCanLiveData = MutableLiveData<Boolean>()
    internal val _isStreamQualityHDLiveEvent = SingleLiveEvent<Boolean>()
    /**
     * Starts at IDLE and shows PROCESSING while an audio request runs.
     */
    private val _channelAudioStateLiveData = MutableLiveData(AudioViewState.IDLE)
    private val _showGrid16WarnLiveEvent = SingleLiveEvent<Boolean>()
    internal val _isPlayingLiveEvent = SingleLiveEvent<Boolean>()
    internal val _videoControlsLiveEvent =
        SingleLiveEvent<Pair<VideoControlsHelper, Boolean>>()
    private val _isSpeedChangedLiveEvent = SingleLiveEvent<PlaybackSpeed>()
    private val _messageLiveEvent = SingleLiveEvent<Int>()
    private val _onUpdateTitleLiveEvent = SingleLiveEvent<Pair<String?, Boolean>>()
    private val _onRemoveBookmarkLiveEvent = SingleLiveEvent<Int>()
    private val _isBookmarkContextLiveEvent = SingleLiveEvent<Boolean>()
    private val _bookmarkChannelsUpdateFailedLiveEvent = SingleLiveEvent<Unit>()
    private val _alarmOutputsListLiveData = SingleLiveEvent<List<AlarmOutputItem>>()
    private val _alarmOutputsErrorLiveData = SingleLiveEvent<Int>()
    private val _updateAlarmOutputsToggleButtonLiveData = SingleLiveEvent<Boolean>()
    private val _closePtzLayout = SingleLiveEvent<Unit>()
    private val _ptzCommandResultLiveEvent = SingleLiveEvent<Boolean>()
    private val _onSingleChannelClick = SingleLiveEvent<Pair<Int, Boolean>>()
    private val _gpsDataLiveData = MutableLiveData<Pair<GpsOperations, GpsData?>>()
    private val _downloadLiveEvent = SingleLiveEvent<Pair<Int, Uri>>()
    private val _shareLiveEvent = SingleLiveEvent<String>()
    private val _shareOrDownloadErrorliveEvent = SingleLiveEvent<Int>()

    val loadingLiveData: LiveData<Boolean> = _loadingLiveData
    val singleViewLiveData: LiveData<Boolean> = _singleViewLiveData
    val currentGridSizeLiveData: LiveData<Int> = _currentGridSizeLiveData
    val errorMessageLiveEvent: LiveData<Pair<String, Int>> = _errorMessageLiveEvent
    val errorDialogLiveEvent: LiveData<Int> = _errorDialogLiveEvent
    val singleChannelOptionsLiveEvent: LiveData<ChannelStateEnum> = _singleChannelOptionsLiveEvent
    val showSnackbarLiveEvent: LiveData<Pair<Int, Uri>> = _showSnackbarLiveEvent
    val isRecordingLiveData: LiveData<Boolean> = _isRecordingLiveData
    val channelsLiveData: LiveData<MosaicHelper> = _channelsLiveData
    val enableTimelineLiveData: LiveData<Boolean> = _enableTimelineLiveData
    val timelineScrollLiveData: LiveData<Pair<Long, Boolean>> = _timelineScrollLiveData
    val updateTimelineEventsLiveData: MutableLiveData<Set<TimelineChannelRecords>> = _updateTimelineEventsLiveData
    val removeTimelineEventsLiveData: MutableLiveData<Set<ChannelPair>> = _removeTimelineEventsLiveData
    val showTrashCanLiveData: LiveData<Boolean> = _showTrashCanLiveData
    val isStreamQualityHDLiveEvent: LiveData<Boolean> = _isStreamQualityHDLiveEvent
    val channelAudioStateLiveData: LiveData<AudioViewState> = _channelAudioStateLiveData
    val showGrid16WarnLiveEvent: LiveData<Boolean> = _showGrid16WarnLiveEvent
    val isPlayingLiveEvent: LiveData<Boolean> = _isPlayingLiveEvent
    val videoControlsLiveEvent: LiveData<Pair<VideoControlsHelper, Boolean>> = _videoControlsLiveEvent
    val isSpeedChangedLiveEvent: LiveData<PlaybackSpeed> = _isSpeedChangedLiveEvent
    val messageLiveEvent: LiveData<Int> = _messageLiveEvent
    val onUpdateTitleLiveEvent: LiveData<Pair<String?, Boolean>> = _onUpdateTitleLiveEvent
    val onRemoveBookmarkLiveEvent: LiveData<Int> = _onRemoveBookmarkLiveEvent
    val isBookmarkContextLiveEvent: LiveData<Boolean> = _isBookmarkContextLiveEvent
    val bookmarkUpdateFailedLiveEvent: LiveData<Unit> = _bookmarkChannelsUpdateFailedLiveEvent
    val alarmOutputsListLiveData: LiveData<List<AlarmOutputItem>> = _alarmOutputsListLiveData
    val alarmOutputsErrorLiveData: LiveData<Int> = _alarmOutputsErrorLiveData
    val updateAlarmOutputsToggleButtonLiveData: LiveData<Boolean> = _updateAlarmOutputsToggleButtonLiveData
    val closePtzLayout: SingleLiveEvent<Unit> = _closePtzLayout
    val ptzCommandResultLiveEvent: SingleLiveEvent<Boolean> = _ptzCommandResultLiveEvent
    val onSingleChannelClick: LiveData<Pair<Int, Boolean>> = _onSingleChannelClick
    val gpsDataLiveData: LiveData<Pair<GpsOperations, GpsData?>> = _gpsDataLiveData
    val downloadLiveEvent: LiveData<Pair<Int, Uri>> = _downloadLiveEvent
    val shareLiveEvent: LiveData<String> = _shareLiveEvent
    val shareOrDownloadErrorliveEvent: LiveData<Int> = _shareOrDownloadErrorliveEvent

    var alarmOutputs = mutableListOf<AlarmOutputItem>()

    /**
     * Created on the first bookmark request.
     */
    private val bookmarkRepository: BookmarkRepository by lazy { BookmarkRepository() }

    /**
     * Maps a grid position to a channel helper across all pages. Page p of a grid of g cells
     * covers keys g*p to g*(p+1)-1, and keys may have gaps after removals.
     */
    private var allChannels = linkedMapOf<Int, ChannelHelper>()

    /**
     * Maps a video id to the channel indexes whose thumbnail takePicture refreshed while this
     * object lives.
     */
    private var updatedPictures = linkedMapOf<Int, MutableSet<Int>>()

    /**
     * Only scrollTimelineTo changes this, so moving the timeline and switching between live and
     * playback always happen together.
     */
    var currentVideoMode = VideoMode.LIVE
        private set

    /**
     * Set once PTZ_CONTROLLER returns a PtzCommand. Every ptz method does nothing while it is
     * null.
     */
    private var ptzController: PtzCommand? = null

    /**
     * Stores, per channel, the days already known to have recordings and the years already
     * queried, so each year is fetched once per channel.
     */
    private val recordedDays = hashMapOf<ChannelPair, Pair<MutableSet<HighlightDatesModel>, MutableSet<Int>>>()

    var isFromAdvancedSearch: Boolean = false

    /**
     * Id of the bookmark being shown. The setter tells the view whether the screen is now in
     * bookmark context.
     */
    var bookmarkId: Int? = null
        private set(value) {
            field = value
            _isBookmarkContextLiveEvent.value = value != null
        }
    var bookmarkIdList = arrayListOf<Int>()
    /**
     * Set after a successful bookmark save, or when a started live channel belongs to a device
     * referenced by a bookmark. getHasEditedBookmark ignores it outside bookmark context.
     */
    private var hasEditedBookmark: Boolean = false

    /**
     * Single view shows one channel per page; the setter mirrors the value to the view.
     */
    var isSingleView: Boolean = false
        set(value) {
            field = value
            _singleViewLiveData.value = value
        }

    var currentLayout = BottomLayout.TIMELINE

    /**
     * The phone's wall-clock time in milliseconds, read fresh on each access.
     */
    private val currentUserTime: Long
        get() = Calendar.getInstance().timeInMillis

    /**
     * Records per channel whether the stall detector in fetchPlayInfo may count unchanged played
     * times. It is set when each poll starts and cleared when the channel is reset, frame-stepped
     * or restarted after a stall.
     */
    private var shouldUpdatePlayedTime: MutableMap<ChannelPair, Boolean> = mutableMapOf()

    /**
     * Every assignment is sent to the view, even an unchanged value such as the reset to X1 in
     * refreshPlayingChannels.
     */
    private var currentSpeed: PlaybackSpeed = PlaybackSpeed.X1
        set(value) {
            field = value
            _isSpeedChangedLiveEvent.value = value
        }

    /**
     * Mirrored to the view. Connection-state changes reset it, and onTimelineClicked and the drag
     * handler check it while recording.
     */
    internal var isRecording: Boolean = false
        set(value) {
            field = value
            _isRecordingLiveData.value = value
        }

    /**
     * For example, a grid of 4 on page 1 keeps whichever of keys 4 to 7 exist. In single view the
     * list always holds exactly one pair, whose helper is null when that key is empty.
     */
    fun getChannelsOnScreen(): List<Pair<Int, ChannelHelper?>> {
        return if (isSingleView) {
            listOf(Pair(selectedPage, allChannels[selectedPage]))
        } else {
            // Keep only the channels that belong to the selected page of the grid
            getAllChannelsList().filter {
                it.first < (currentGridSize * (selectedPage + 1)) && it.first >= (currentGridSize * selectedPage)
            }
        }
    }

    /**
     * Device ids are de-duplicated before lookup, so a device with several visible channels
     * appears once. Ids that VideoManager no longer knows are dropped.
     */
    fun getVideoDevicesOnScreen(): MutableSet<VideoDevice> {
        return getChannelsOnScreen().map {
            it.second?.channelPair?.deviceId
        }.filterNotNull().distinct().mapNotNull {
            VideoManager.getVideoDeviceByDeviceId(it)
        }.toMutableSet()
    }

    /**
     * Reads the last published value, so it is false before anything was published.
     */
    internal fun isTimelineEnabled() = _enableTimelineLiveData.value == true

    internal fun isPlaying() = _isPlayingLiveEvent.value == true

    companion object {
        const val TAG = "PLAYBACK"
        /**
         * Number of consecutive 2 s polls with an unchanged played time before a channel counts as
         * stalled. With 5, the restart comes about 10 s after the time stops moving.
         */
        internal const val CONSECUTIVE_SAME_RESULTS_LIMIT = 5
    }

    /**
     * Returns null outside bookmark context or when BookmarkManager no longer has the id.
     */
    fun getBookmarkName(): String? = bookmarkId?.let {
        BookmarkManager.getBookmarkById(it)?.name
    }

    fun isInBookmarkContext() = bookmarkId != null

    fun setHasEditedBookmark(hasEditedBookmark: Boolean) {
        this.hasEditedBookmark = hasEditedBookmark
    }

    /**
     * True only while a bookmark is shown and something in this session saved it or played one of
     * its devices.
     */
    fun getHasEditedBookmark(): Boolean {
        return hasEditedBookmark && bookmarkId != null
    }

    /**
     * True when any channel on any page is marked for removal, which turns channel taps into
     * selection toggles.
     */
    fun isSelecting(): Boolean {
        var isSelecting = false
        allChannels.values.forEach { if (it.isSelected) isSelecting = true }
        return isSelecting
    }

    /**
     * Disposes the bookmark, alarm, alarm-output and connection subscriptions. Streams and the
     * timeline are stopped by releaseResources, not here.
     */
    override fun onCleared() {
        bookmarkDisposable?.dispose()
        alarmDisposables.dispose()
        alarmOutputsDisposables?.dispose()
        connectionDisposables.values.forEach { it.dispose() }
        connectionDisposables.clear()
        super.onCleared()
    }

    /**
     * Asks each visible channel's device whether it is playing instead of trusting local state. An
     * empty screen or an unknown device counts as not playing.
     */
    fun getHasChannelsPlaying(): Boolean =
        getChannelsOnScreen().map {
            it.second?.channelPair
        }.any { playingChannel ->
            playingChannel?.run {
                VideoManager.getVideoDeviceByDeviceId(deviceId)?.getChannelByIndex(channelIndex)
                    ?.isPlaying
            } ?: false
        }

    /**
     * Returns the first on-screen entry whose helper is set, skipping empty cells, or null when
     * the page has none.
     */
    fun getFirstVisibleChannel(): Pair<Int, ChannelHelper?>? {
        return getChannelsOnScreen().firstOrNull { it.second != null }
    }

    /**
     * Returns the device of the first non-empty visible cell.
     */
    fun getFirstVisibleDevice(): VideoDevice? {
        return getFirstVisibleChannel()?.second?.run {
            channelPair?.deviceId?.let { VideoManager.getVideoDeviceByDeviceId(it) }
        }
    }

    /**
     * Sorted by key because the map keeps insertion order, and addChannels can insert a later
     * position before an earlier one.
     */
    fun getAllChannelsList(): List<Pair<Int, ChannelHelper?>> =
        allChannels.entries.map { Pair(it.key, it.value) }.sortedBy { it.first }

    /**
     * Returns null instead of an empty list when no alarm device is registered.
     */
    fun getAlarmDevices(): List<AlarmDevice>? = AlarmManager.getAlarmDevices().let {
        if (it.isEmpty()) null else it
    }

    /**
     * Covers the channels of all pages, not just the visible ones; getVehicleDevicesOnScreen below
     * is limited to the page.
     */
    fun getVehicleDevices(): List<VideoDevice> =
        getAllChannelsList().mapNotNull {
            it.second?.channelPair?.deviceId
        }.distinct().mapNotNull {
            VideoManager.getVideoDeviceByDeviceId(it)
        }.filter {
            it.getVideoDeviceModel.isVehicle
        }

    fun getVehicleDevicesOnScreen(): List<VideoDevice> =
        getChannelsOnScreen().mapNotNull {
            it.second?.channelPair?.deviceId
        }.distinct().mapNotNull {
            VideoManager.getVideoDeviceByDeviceId(it)
        }.filter {
            it.getVideoDeviceModel.isVehicle
        }

    fun getVehicleDevicesIds(): List<String> =
        getVehicleDevices().map {
            it.getDeviceId
        }

    /**
     * Returns the time of the last timeline scroll, or the current wall-clock time before the
     * first scroll.
     */
    fun getTimelineCurrentTime(): Long = _timelineScrollLiveData.value?.first
        ?: currentUserTime

    fun isPlayingSingleView(): Boolean = isSingleView && getHasChannelsPlaying()

    /**
     * True when any device on screen has a local alarm or a multibox, the two sources that
     * getAlarmOutputsList reads.
     */
    fun getHasChannelsOnScreenWithAlarmOutputs(): Boolean =
        getVideoDevicesOnScreen().any {
            it.getVideoDeviceModel.hasLocalAlarm || it.getVideoDeviceModel.hasMultibox
        }

    /**
     * Called when the view binds a helper, with its surface and callback, to a position. A
     * position waiting in waitingForPlay is played now with its stored view flag. If its device is
     * unknown, the method returns at once, which leaves the entry queued and skips the rest. When
     * isAddingChannel is set, the device gets a connection observer, and bookmark and GPS state
     * are refreshed.
     */
    fun updateChannel(
        pair: Pair<Int, ChannelHelper>,
        isAddingChannel: Boolean
    ) {
        val updatedIdx = pair.first
        val updatedHelper = pair.second

        allChannels[updatedIdx] = updatedHelper

        // Only the first queued entry for this position is played and removed.
        waitingForPlay.find { it.first == updatedIdx }?.let {
            val videoDevice = VideoManager.getVideoDeviceByDeviceId(pair.second.channelPair.deviceId)
                    ?: return

            if (isSingleView)
                setAudioChannelState(videoDevice)

            playSelectedChannel(pair.second, shouldUpdateView = it.second)
            waitingForPlay.remove(it)
        }

        if(isAddingChannel) {
            val newDevices = setOf(updatedHelper.channelPair.deviceId)

            // update device status and bookmarks
            updateTrashCanLiveData()
            updateBookmarkChannels()
            setupConnectionObservables(devicesToAdd = newDevices)
            setupGpsVisibility()
        }
    }

    /**
     * With selectedPosition, the first channel goes to that key and replaces whatever was there;
     * the rest fill empty keys from 0 upward. For example, with keys 0 and 2 taken and no
     * selectedPosition, two channels land on keys 1 and 3. removeFirst needs a non-empty list when
     * selectedPosition is given.
     */
    fun addChannels(channels: List<ChannelPair>, selectedPosition: Int?) {
        val channelsToAdd = channels.toMutableList()
        val newDevices = channelsToAdd.map { it.deviceId }.toSet()

        // add to map/list
        if (selectedPosition != null) {
            val channelPair = channelsToAdd.removeFirst()
            val channelHelper = ChannelHelper(
                channelPair = channelPair,
            )
            allChannels[selectedPosition] = channelHelper
        }

        // Walks the keys upward until every remaining channel has a free slot. Keys already taken
        // are skipped and never overwritten.
        var position = 0
        while (channelsToAdd.isNotEmpty()) {

            if (allChannels[position] == null) {
                val channelPair = channelsToAdd.removeFirst()
                val channelHelper = ChannelHelper(
                    channelPair = channelPair,
                )

                allChannels[position] = channelHelper
            }
            position++
        }

        // update device status and bookmarks
        updateTrashCanLiveData()
        updateBookmarkChannels()
        setupConnectionObservables(devicesToAdd = newDevices)
    }

    /**
     * Removes the single visible channel in single view, or every selected channel in grid mode.
     * It stops their streams and cleans up connection, GPS, timeline and bookmark state. The
     * result is how many channels were stopped, which is 0 when single view shows an empty cell.
     */
    fun onClickRemove(): Int {
        val stopChannels = mutableSetOf<ChannelPair>()

        if (isSingleView) {
            val (idx, channelHelper) = getFirstVisibleChannel() ?: return 0
            // stop video playback
            channelHelper?.let {
                val (deviceId, channelNumber) = it.channelPair
                playDisposables[it.channelPair]?.dispose()
                it.callback?.invoke(ChannelStateEnum.NO_CHANNEL)
                VideoManager.getVideoDeviceByDeviceId(deviceId)?.forceStopChannels(channelNumber)

                // stop socket connection
                setupConnectionObservables(devicesToRemove = setOf(deviceId))
                stopChannels.add(it.channelPair)
            }

            // The key is removed even when its helper was null.
            allChannels.remove(idx)

            // GPS data is dropped only when no other vehicle channel of the same device remains in
            // the list.
            channelHelper?.channelPair?.deviceId?.let { deviceId ->
                if (!getVehicleDevicesIds().contains(deviceId)) {
                    handleVehicleChannelRemove(deviceList = listOf(deviceId))
                }
            }

            // Nothing is playing once the only visible channel is gone.
            _isPlayingLiveEvent.value = false

        } else {
            // get selected channels
            val removedChannels = allChannels.filterValues { it.isSelected }

            // stop all playing channels
            stopChannelsByDevice(
                channelsMap = groupChannelsByDeviceId(
                    channelsPair = removedChannels.values.mapNotNull { it.channelPair }
                )
            )

            // stop all playing channels
            removedChannels.forEach { (idx, channelHelper) ->
                val (channelPair, _, callback) = channelHelper
                // Disposing the pending start keeps a late success from reporting into the removed
                // cell.
                playDisposables[channelPair]?.dispose()
                callback?.invoke(ChannelStateEnum.NO_CHANNEL)
                stopChannels.add(channelPair)
                // remove from full list
                allChannels.remove(idx)
            }

            // stop socket connection
            setupConnectionObservables(
                devicesToRemove = connectionDisposables.keys.minus(
                    getChannelsOnScreen().mapNotNull { it.second?.channelPair?.deviceId }.toSet()
                )
            )

            // stop sharing vehicle data if needed
            handleVehicleChannelRemove(removedChannels.values.mapNotNull { it.channelPair.deviceId }.toList())
        }

        // remove associated events from timeline
        removeTimelineEventsByChannel(channelsList = stopChannels)

        // if no playing channel, stop timeline (and hide)
        if (!getHasChannelsPlaying()) {
            stopTimeline()
            disableTimeline()
        }

        // update trash can button
        updateTrashCanLiveData()
        updateBookmarkChannels()
        setupGpsVisibility()

        return stopChannels.size
    }

    /**
     * Toggles selection of the channel at that key. A missing key changes nothing, but the
     * trash-can state is still recomputed.
     */
    fun updateSelected(position: Int) {
        allChannels[position]?.let {
            it.isSelected = !it.isSelected
        }
        updateTrashCanLiveData()
    }

    /**
     * Releases streams and subscriptions when the screen stops, unless prepareToExitScreen already
     * did so for this stop.
     */
    fun onStop() {
        if (!isClosing) releaseResources()
        else isClosing = false
    }

    /**
     * Releases first and then sets the flag, so the onStop that follows leaving the screen finds
     * the flag set and skips a second release.
     */
    fun prepareToExitScreen() {
        releaseResources()
        isClosing = true
    }

    /**
     * Scrolling first matters: it switches the mode to PLAYBACK and stores the new time, which
     * playbackChannel reads as the start time for every visible channel.
     */
    fun onNewTimeSet(timestamp: Long) {
        stopTimeline()
        scrollTimelineTo(timestamp, VideoMode.PLAYBACK)
        refreshPlayingChannels(
            getChannelsOnScreen(),
            ChannelOperation.PLAYBACK,
            shouldSetAudioState = isSingleView,
        )
    }

    /**
     * While any channel is selected, a tap toggles selection; otherwise it switches between grid
     * and single view.
     */
    fun onClickChannel(position: Int) {
        if (isSelecting())
            updateSelected(position)
        else
            updateViewMode(position)
    }

    /**
     * When nothing plays in live mode, the timeline is reset to now before the channel restarts,
     * so it does not keep a stale position.
     */
    fun onClickRefresh(pair: Pair<Int, ChannelHelper?>) {
        if (isSelecting()) {
            updateSelected(pair.first)
            return
        }

        if (!getHasChannelsPlaying() && currentVideoMode.isLive) {
            scrollTimelineTo(currentUserTime, VideoMode.LIVE, true)
            stopTimeline()
        }

        pair.second?.let {
            playSelectedChannel(
                channel = it,
                forceLiveMode = currentVideoMode.isLive
            )
        }
    }

    /**
     * Sends PGM on or off to the alarm device with this MAC. The analytics event goes out before
     * the lookup, so it is sent even when no device matches or alarmOperation returns null.
     */
    fun onPgmPressed(macAddress: String, position: Int, activate: Boolean) {
        val alarmOperation = if (activate) AlarmDevice.AlarmOperation.PGM_ON else AlarmDevice.AlarmOperation.PGM_OFF

        val alarmDevice = AlarmManager.getAlarmDeviceByMAC(macAddress)
        FirebaseAnalyticsHelper.sendPgmEvent(position)

        alarmDevice?.let {
            val singlePGM = it.alarmOperation(
                operation = alarmOperation,
                pgmPosition = position
            ) ?: return

            singlePGM
                .subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    if (activate)
                        _messageLiveEvent.value = R.string.control_activated
                    else
                        _messageLiveEvent.value = R.string.control_deactivated
                }, { e ->
                    _errorMessageLiveEvent.value = Pair("${it.description}\n", getErrorText(e))
                })
                ?.disposedBy(alarmDisposables)

        }
    }

    /**
     * Switch outputs (type 1) report back through buttonCallback, and others through the
     * toggle-button event. A pulse output (type 0 being turned on) is turned off again by a second
     * command after output.timer seconds, or 0 when that is unset. If the device id is unknown, no
     * command is sent and neither callback fires.
     */
    fun sendAlarmOutputCommand(
        deviceId: String,
        output: GenericOutputAlarm,
        selectedOutputIndex: Int,
        buttonCallback: () -> Unit
    ) {
        val isSwitchType = output.type == 1
        val isPulse = output.type == 0 && output.state == 1

        val type: ChannelOperation
        // Local alarm outputs use their own index, while a multibox output index is offset by
        // selectedOutputIndex. For example, selectedOutputIndex 2 and index 3 give 6*2+3 = 15.
        val channelNumber = if (output.alarmOutputType == AlarmOutputType.LOCAL_ALARM) {
            type = ChannelOperation.LOCAL_ALARM_OUTPUT_COMMAND
            output.index
        } else {
            type = ChannelOperation.MULTIBOX_OUTPUT_COMMAND
            6 * selectedOutputIndex + output.index
        }

        var alarmOutputsCommandDisposable: Disposable? = null
        // The command disposes its own subscription when it ends, since nothing else keeps a
        // reference to it.
        alarmOutputsCommandDisposable = VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(
            // basic info
            operation = type,
            channelIndex = channelNumber,
            outputIndex = channelNumber,
            outputState = output.state,
        )?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.doOnTerminate { alarmOutputsCommandDisposable?.dispose() }
            ?.subscribe ({
                // A result that is not a Boolean counts as failure.
                val success = (it as? Boolean) ?: false
                if (success) {
                    if (isSwitchType)
                        buttonCallback()
                    else
                        _updateAlarmOutputsToggleButtonLiveData.value = true

                    _messageLiveEvent.value = if (output.state == 1) R.string.alarm_output_activated else R.string.alarm_output_deactivated

                    if (isPulse) {
                        // turn the pulse output off again once its timer runs out
                        var timerDisposable: Disposable? = null
                        // The repeated command carries state 0, so it is not a pulse start,
                        // schedules no further timer and reports alarm_output_deactivated.
                        timerDisposable = Single.timer((output.timer ?: 0).toLong(), TimeUnit.SECONDS)
                            .subscribe { _ ->
                                sendAlarmOutputCommand(
                                    deviceId,
                                    output.copy(state = 0),
                                    selectedOutputIndex,
                                    buttonCallback
                                )
                                timerDisposable?.dispose()
                            }

                    }
                } else {
                    _messageLiveEvent.value = R.string.operation_default_error_try_again
                }
            }, {
                // On error, the same callback or toggle event fires as on success, after the
                // message is set.
                val errorMessage = if (it.isNetSDKErrorNotAuthorized())
                    R.string.you_not_authorized
                else
                    R.string.operation_default_error_try_again

                _messageLiveEvent.value = errorMessage

                if (isSwitchType)
                    buttonCallback()
                else
                    _updateAlarmOutputsToggleButtonLiveData.value = true
            })
    }

    /**
     * Builds one item per on-screen device with at least one local alarm output, plus one item per
     * multibox of each device, then sorts them with sortItems.
     */
    fun getAlarmOutputsList(): List<AlarmOutputItem> =
        (mutableListOf<AlarmOutputItem>().also {
            getVideoDevicesOnScreen().forEach { videoDevice ->
                val videoDeviceModel = videoDevice.getVideoDeviceModel

                videoDeviceModel.localAlarm?.outputs?.let { outputs ->
                    if (outputs.isNotEmpty())
                        it.add(
                            AlarmOutputItem(
                                videoDevice.getDeviceId,
                                videoDeviceModel.name,
                                AlarmOutputType.LOCAL_ALARM,
                                outputs,
                                null,
                                GuardianApplication.applicationContext()
                                    .getString(R.string.local_alarm),
                                true,
                                true
                            )
                        )
                }

                videoDeviceModel.multiboxes?.let { multiboxesList ->
                    multiboxesList.forEach { multiboxModel ->
                        it.add(
                            AlarmOutputItem(
                                videoDevice.getDeviceId,
                                videoDeviceModel.name,
                                AlarmOutputType.MULTIBOX,
                                null,
                                multiboxModel,
                                multiboxModel.name,
                                true,
                                true
                            )
                        )
                    }
                }
            }
        }).sortItems()

    /**
     * Orders by deviceId, then type, then name, then hasError, so the items of one device stay
     * together.
     */
    private fun List<AlarmOutputItem>.sortItems(): List<AlarmOutputItem> {
        // Ordena os itens por deviceId, alarmId, alarmState e hasError
        return sortedWith(
            compareBy<AlarmOutputItem>({ it.deviceId }, { it.type }, { it.name }, { it.hasError })
        )
    }

    /**
     * Fetches the current state of the alarm outputs for all visible video devices
     * and updates the corresponding alarm output items.
     *
     * This method:
     * - Retrieves the current list of alarm output items.
     * - Disposes of any existing alarm output subscriptions.
     * - Initiates a subscription to fetch the alarm output states from each visible video device.
     * - Updates the loading state, alarm output items, and error messages accordingly.
     *
     * The resulting list is sorted with [sortItems] before being published.
     *
     * @see AlarmOutputItem
     * @see getVideoDevicesOnScreen
     * @see ChannelOperation.ALARM_OUTPUT_STATE
     */

    fun updateAlarmOutputsStates() {
        // Loading shows until every device answers or times out. The items are built first so that
        // per-device errors can mark them in place; the zipped value itself is ignored.
        _loadingLiveData.value = true

        val items = getAlarmOutputsList()
        alarmOutputsDisposables?.dispose()

        // Zips one ALARM_OUTPUT_STATE request per visible device, each limited by ALARM_TIMEOUT.
        // An unauthorized error fails the whole zip; any other error becomes a success value after
        // that device's items are marked hasError.
        alarmOutputsDisposables = Single.zip(
            getVideoDevicesOnScreen().map { videoDevice ->
                videoDevice.channelOperation(ChannelOperation.ALARM_OUTPUT_STATE)
                    .subscribeOn(
                        Schedulers.io()
                    ).timeout(
                        AppConfiguration.ALARM_TIMEOUT.first.toLong(),
                        AppConfiguration.ALARM_TIMEOUT.second
                    ).observeOn(AndroidSchedulers.mainThread()).onErrorResumeNext { error ->
                        // Marks the items of the failed device instead of failing the whole request
                        if (error.isNetSDKErrorNotAuthorized()) {
                            Single.error<Any>(error)
                        } else {
                            items.filter { item -> (item.deviceId == videoDevice.getDeviceId) }
                                .onEach { item -> item.hasError = true }
                            Single.just<Any>(error)
                        }
                    }.doOnSuccess { response ->
                        if (response == Unit) {
                            // Only a Unit response clears the mark. The error object substituted
                            // above is not Unit, so a failed device keeps hasError set to true.
                            items.filter { item -> (item.deviceId == videoDevice.getDeviceId) }
                                .onEach { item -> item.hasError = false }
                        }
                    }
            }
        ) { Unit }.subscribe({
            _loadingLiveData.value = false
            // No item was built, so there is nothing to list.
            if (items.isEmpty()) {
                _alarmOutputsErrorLiveData.value = R.string.no_devices_with_alarm_outputs
                return@subscribe
            }
            // A lone item is shown expanded.
            if (items.size == 1) {
                items.first().isExpanded = true
            }

            _alarmOutputsListLiveData.value = items.sortItems()
        }, { exception ->
            _alarmOutputsErrorLiveData.value =
                if (exception.isNetSDKErrorNotAuthorized())
                    R.string.you_not_authorized else R.string.error_connecting_to_device_try_again
            _loadingLiveData.value = false
        })
    }

    /**
     * Bookmark Functions
     */
    fun setSelectedBookmark(id: Int) {
        // Negative ids, and ids that BookmarkManager does not know, leave the current bookmark
        // unchanged.
        if (id < 0) return

        BookmarkManager.getBookmarkById(id)?.let {
            bookmarkId = id
            _onUpdateTitleLiveEvent.value = Pair(it.name, true)
        }
    }

    /**
     * Updates the name of the selected bookmark or creates a new one
     */
    fun onSaveBookmarkName(name: String) {
        // Renames when the current bookmark is known. With no bookmark, or with an id
        // BookmarkManager no longer finds, the inner let yields null and a new bookmark is created
        // with this name.
        bookmarkId?.let { id -> BookmarkManager.getBookmarkById(id)?.let { updateBookmarkName(it.id, name) } }
            ?: createNewBookmark(name)
    }

    /**
     * Removes current selected bookmark
     */
    fun onRemoveBookmark() {
        // Requires a current bookmark and throws otherwise. The local copy is removed and the view
        // told only after the server delete succeeds.
        val id = bookmarkId ?: throw IllegalArgumentException("Bookmark id cannot be null")
        bookmarkDisposable?.dispose()
        _loadingLiveData.value = true
        bookmarkDisposable = bookmarkRepository.deleteBookmark(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                _loadingLiveData.value = false
                BookmarkManager.removeBookmark(id)
                _onRemoveBookmarkLiveEvent.value = id
            }, {
                _loadingLiveData.value = false
                _messageLiveEvent.value = R.string.cant_delete_bookmark
            })
    }

    /**
     * Updates selected bookmark
     */
    fun onBookmarkUpdateRetry() = updateBookmarkChannels()

    /**
     * Wraps the map of refreshed thumbnails, from video id to channel indexes.
     */
    fun getUpdatedPictures() = PicturesUpdatedData(updatedPictures)

    /**
     * Also switches to PLAYBACK, since scrollTimelineTo sets the mode.
     */
    fun setSelectedPlaybackTime(timestamp: Long) =
        scrollTimelineTo(timestamp, VideoMode.PLAYBACK)

    /**
     * Rebuilds allChannels with the given channels at keys 0 to n-1. The fresh helpers carry no
     * surface or callback, but they keep the isLoadingVideo flag of any channel already present
     * with the same ChannelPair. Channels not in the list are dropped.
     */
    fun setSelectedChannels(selectedChannels: List<ChannelPair>, isSingleView: Boolean) {
        val updatedValues = allChannels.values.map { Pair(it.channelPair, it.isLoadingVideo) }

        /**
         * Dummy channels mapped with channel index
         */
        val channels = selectedChannels.mapIndexed { index, channelPair ->

            val value = updatedValues.find { item -> item.first == channelPair }?.second ?: run { false }

            Pair(
                index, ChannelHelper(
                    channelPair = channelPair, isLoadingVideo = value
                )
            )
        }.toTypedArray()

        allChannels = linkedMapOf(*channels)
        updateTitle()

        updateSingleView(isSingleView)
        updateChannelsLiveData(isSingleView = isSingleView)
    }

    /**
     * Reads the visible channels and the first visible key before the size changes, because
     * getChannelsOnScreen depends on currentGridSize, and MosaicHelper receives both. On an empty
     * page the index falls back to allChannels.size.
     */
    fun updateGridSize(size: Int) {
        val initialChannelCellIndex = getChannelsOnScreen().firstOrNull()?.first ?: run { allChannels.size }
        val currentChannels = getChannelsOnScreen()

        currentGridSize = size
        // The grid-size setter already cleared the surfaces and callbacks, so updateSingleView is
        // told not to do it again.
        updateSingleView(false, false)
        updateChannelsLiveData(initialChannelCellIndex, false, currentChannels)
        FirebaseAnalyticsHelper.sendVisualizationSelectedGridEvent(size)
    }

    /**
     * Runs a single-channel action on the one entry on screen. More or fewer entries, an empty
     * cell or an unknown device produce the default error message. CHANGE_SPEED throws
     * VideoChannelException when either speed or the surface is missing, and operations not listed
     * do nothing.
     */
    fun runSingleViewOperation(
        operation: ChannelOperation,
        currentVideoSpeed: PlaybackSpeed? = null,
        newVideoSpeed: PlaybackSpeed? = null,
    ) {
        if (getChannelsOnScreen().size != 1) {
            _errorMessageLiveEvent.value = Pair("", R.string.default_error_message)
            return
        }
        val channelHelper = getChannelsOnScreen().first().second ?: run {
            _errorMessageLiveEvent.value = Pair("", R.string.default_error_message)
            return
        }
        channelHelper.run {
            // Positional destructuring relies on ChannelHelper's component order: channelPair,
            // surfaceView, stateCallback.
            val (channelPair, surfaceView, stateCallback) = this

            val (deviceId, channelNumber) = channelPair

            val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: run {
                _errorMessageLiveEvent.value = Pair("", R.string.default_error_message)
                return
            }

            when (operation) {
                // When stateCallback is null, the picture and record operations do nothing
                // and report no error.
                ChannelOperation.PICTURE, ChannelOperation.TAKE_PICTURE -> stateCallback?.let { callback ->
                    getPictureFromCurrentChannel(videoDevice, channelNumber, callback)
                }

                ChannelOperation.ENABLE_AUDIO -> enableAudio(videoDevice, channelNumber)
                ChannelOperation.ENABLE_TWO_WAY_AUDIO -> enableTwoWayAudio(videoDevice, channelNumber)
                ChannelOperation.DISABLE_AUDIO -> disableAudio(videoDevice, channelNumber)
                ChannelOperation.DISABLE_TWO_WAY_AUDIO -> disableTwoWayAudio(videoDevice)
                ChannelOperation.START_RECORD -> stateCallback?.let { callback ->
                    recordChannel(
                        videoDevice, channelNumber, callback
                    )
                }

                ChannelOperation.STOP_RECORD -> stateCallback?.let { callback ->
                    stopRecordChannel(
                        videoDevice, channelNumber, callback
                    )
                }

                // A quality change resets the audio display and stops the clock, then restarts
                // every visible channel with the quality operation.
                ChannelOperation.UPDATE_LIVE_STREAM_QUALITY, ChannelOperation.UPDATE_PLAYBACK_STREAM_QUALITY -> {
                    _channelAudioStateLiveData.value = AudioViewState.IDLE
                    stopTimeline()
                    refreshPlayingChannels(getChannelsOnScreen(), operation)
                }

                ChannelOperation.PTZ_CONTROLLER -> initPtzController(videoDevice, channelNumber)

                ChannelOperation.FRAME_ADVANCE -> advanceFrame(videoDevice, channelNumber)

                ChannelOperation.CHANGE_SPEED -> {
                    if (currentVideoSpeed == null || newVideoSpeed == null || surfaceView == null) {
                        throw VideoChannelException("Current speed, new speed or surfaceView cannot be null")
                    }

                    changeSpeed(
                        videoDevice, channelNumber, surfaceView, currentVideoSpeed, newVideoSpeed
                    )
                }

                else -> {}
            }
        }
    }

    /**
     * Switches page. It stops page-level work, captures the channels shown before the switch (or
     * takes them from the caller) and changes selectedPage. It then compares devices so that only
     * connections no longer needed are dropped and only new ones are added. Grids larger than 4
     * cells go live; otherwise the new page restarts in the current mode.
     */
    fun updateChannelsPage(
        page: Int, lastVisibleChannels: List<Pair<Int, ChannelHelper?>>? = null,
    ) {

        // Page-level subscriptions, recording state and the timeline polls end before the page
        // changes.
        generalDisposables.clear()
        disableTimelineEventsObservable()
        isRecording = false

        // Must run before selectedPage changes, because getChannelsOnScreen reads it; empty cells
        // are dropped.
        val channels = (lastVisibleChannels
            ?: getChannelsOnScreen()).mapNotNull { (index, channel) ->
            channel?.let {
                Pair(
                    index, channel
                )
            }
        }

        val beforeUpdateDevicesIds = connectionDisposables.keys
        val oldPage = selectedPage

        selectedPage = page

        val afterUpdateDevicesIds =
            getChannelsOnScreen().mapNotNull { it.second?.channelPair?.deviceId }.toSet()

        // For example, with devices {A,B} watched and the new page showing {B,C}, A is
        // disconnected, C is connected and B stays.
        val devicesToDisconnect = beforeUpdateDevicesIds - afterUpdateDevicesIds
        val devicesToConnect = afterUpdateDevicesIds - beforeUpdateDevicesIds

        // With one visible channel, leaving its page or changing the page count switches its audio
        // and two-way audio off.
        if (channels.size == 1 && (oldPage != selectedPage || lastTotalPages != totalPages)) {
            val (deviceId, channelNumber) = channels.first().second.channelPair

            VideoManager.getVideoDeviceByDeviceId(deviceId)?.let { videoDevice ->
                disableAudio(videoDevice, channelNumber)
                disableTwoWayAudio(videoDevice)
            }
        }

        setupConnectionObservables(devicesToDisconnect, devicesToConnect)
        updateTrashCanLiveData()
        clearSelection()
        updateTitle()

        // An empty page asks the view to focus GPS with no data.
        if (afterUpdateDevicesIds.isEmpty()) {
            _gpsDataLiveData.value = Pair(GpsOperations.FOCUS, null)
        }

        /**
         * If Grid > Grid of 4 => Go Live
         */
        if (currentGridSize > 4 && !isSingleView) {
            goLiveMode(channels)
            return
        }

        // Live restarts at the current time, while playback resumes at the timeline's current
        // position.
        val time = if (currentVideoMode.isLive) currentUserTime else getTimelineCurrentTime()

        stopTimeline()
        scrollTimelineTo(time, currentVideoMode)
        refreshPlayingChannels(
            channels, if (currentVideoMode == VideoMode.LIVE) ChannelOperation.PLAY
            else ChannelOperation.PLAYBACK, shouldUpdateView = true,
            forceLiveMode = currentVideoMode.isLive
        )
    }

    /** PLAY OR PAUSE */

    fun playOrPauseChannels() {
        // Sends PLAY_PAUSE to every visible channel at once, pausing if anything plays and
        // resuming otherwise. Each channel's error is swallowed so that one failure does not block
        // the others. Afterwards the playing state is read again from the devices, and the clock
        // either stops or restarts at the current speed.
        getChannelsOnScreen().mapNotNull { it.second?.channelPair }.map {
            VideoManager.getVideoDeviceByDeviceId(it.deviceId)?.channelOperation(
                operation = ChannelOperation.PLAY_PAUSE, channelIndex = it.channelIndex,
                shouldPause = isPlaying()
            )?.ignoreElement()?.onErrorResumeWith(Completable.complete()) ?: Completable.complete()
        }.let {
            Completable.merge(it)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    _isPlayingLiveEvent.value = getHasChannelsPlaying()
                    if (!isPlaying()) {
                        stopTimeline()
                    } else {
                        setTimelineTimeObservable(currentSpeed)
                    }
                    _videoControlsLiveEvent.value = getVideoControlHelperState() to isPlaying()
                }, {})
                .disposedBy(generalDisposables)
        }
    }

    /**
     * Hides the timeline, then starts each visible helper in the current mode. Helpers without a
     * surface, a callback or a known device are skipped, not queued.
     */
    fun playChannelsOnScreen() {
        disableTimeline()
        getChannelsOnScreen().mapNotNull { it.second }.apply {
            this.forEach {
                playSelectedChannel(it)
            }
        }
    }

    /** WARNING MESSAGES AND SETTINGS */

    fun onWarnDialogSubmitted(dontShowMessageAgain: Boolean) {
        // The preference stores whether to show the warning, which is the inverse of the checkbox.
        PreferencesHelper.setShowGrid16Warn(!dontShowMessageAgain)
    }

    /**
     * Explains why the timeline cannot be opened, checking in order for a large grid, a recording
     * in progress, a channel still loading, or no channel at all.
     */
    fun onTimelineClicked() {
        when {
            (!isSingleView && currentGridSize > 4) -> {
                _errorMessageLiveEvent.value = Pair("", R.string.timeline_not_enabled)
            }
            isRecording -> {
                _errorMessageLiveEvent.value = Pair("", R.string.stop_record_video_tip)
            }
            else -> {
                getFirstVisibleChannel()?.second?.let {
                    _errorMessageLiveEvent.value = Pair("", R.string.wait_channel_to_load)
                } ?: kotlin.run {
                    _errorMessageLiveEvent.value = Pair("", R.string.no_channels_to_load)
                }
            }
        }
    }

    /**
     * Restarts the given channels, or else the visible ones, in live mode after resetting the
     * timeline to now with its parameters reset.
     */
    fun goLiveMode(channels: List<Pair<Int, ChannelHelper?>>? = null) {
        stopTimeline()
        scrollTimelineTo(currentUserTime, VideoMode.LIVE, true)
        refreshPlayingChannels(
            channels ?: getChannelsOnScreen(),
            shouldUpdateView = true,
            forceLiveMode = true
        )
    }

    /** DATES */

    // Retorna o par (Dias com gravações, Meses/ano com gravação) dos dias com gravações
    fun getRecordedDays(): Pair<Set<HighlightDatesModel>, Set<Int>> {
        // Returns the highlights for the first visible channel, or empty sets when nothing was
        // fetched; first() needs at least one entry on screen.
        return getChannelsOnScreen().first().second?.channelPair?.let {
            recordedDays[it]
        } ?: (LinkedHashSet<HighlightDatesModel>() to  LinkedHashSet<Int>())
    }

    // Salva os dias com gravação ao consultar o servidor
    private fun setRecordedDays(recordedDays: List<HighlightDatesModel>, selectedYear: Int) {
        // Merges the fetched days into the set for the first visible channel and marks the year as
        // queried.
        getChannelsOnScreen().first().second?.channelPair?.let { channelPair ->
            (this.recordedDays[channelPair] ?: (LinkedHashSet<HighlightDatesModel>() to  LinkedHashSet<Int>())).also {
                it.first.addAll(recordedDays)
                it.second.add(selectedYear)
                this.recordedDays[channelPair] = it
            }
        }
    }

    /**
     * Valida se o usuário já consultou os dias com gravação daquele ano anteriormente
     * e, caso ainda não tenha consultado, os busca no servidor.
     *
     * @param selectedMonth contém o mês atual e o ano atual.
     * @param callback Callback enviado para a View para exibir as datas corretamente
     */
    fun onDateChange(selectedMonth: YearMonth, callback: (List<HighlightDatesModel>?) -> Unit) {
        // Grid mode does nothing and never calls back. A year already queried calls back at once
        // with an empty list, since its days are already in recordedDays. Otherwise
        // RECORDED_DAYS_LOG is requested: a list result is stored and passed on, an error passes
        // null, and any other result type calls nothing.
        if (!isSingleView) return
        else if (!shouldRequestRecordedDays(selectedMonth.year)) return callback(listOf())
        else {
            getChannelsOnScreen().first().second?.channelPair?.let {
                val (deviceId, channel) = it
                var disposable: Disposable? = null

                // The subscription disposes itself when done, since nothing else holds it.
                disposable = VideoManager.getVideoDeviceByDeviceId(deviceId)?.channelOperation(
                    operation = ChannelOperation.RECORDED_DAYS_LOG, channelIndex = channel,
                    yearMonth = selectedMonth
                )?.subscribeOn(Schedulers.io())
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe({ recordedDays ->
                        (recordedDays as? List<HighlightDatesModel>)?.also {
                            setRecordedDays(it, selectedMonth.year)
                            callback( it)
                            disposable?.dispose()
                        }
                    }, {
                        callback(null)
                        disposable?.dispose()
                    })
            } ?: kotlin.run {
                // The single cell has no channel.
                _errorMessageLiveEvent.value = Pair("", R.string.no_record_found)
            }
        }
    }

    // Valida se o usuário já consultou os dias com gravação daquele ano anteriormente
    private fun shouldRequestRecordedDays(selectedYear: Int): Boolean {
        // For example, once any month of year Y has been fetched for this channel, every month of
        // Y answers false.
        return if (!isSingleView) false
        else getChannelsOnScreen().first().second?.channelPair?.let {
            !(recordedDays[it]?.second?.contains(selectedYear) ?: false)
        } ?: false
    }

    // Libera recursos
    private fun releaseResources() {
        // Runs in this order: GPS subscriptions end, then page subscriptions and pending PTZ,
        // alarm, download and alarm-output work are cancelled, then an active recording is
        // stopped, and last the clock, the visible streams and the timeline feed. STOP_RECORD goes
        // through runSingleViewOperation, so it only runs with exactly one entry on screen.
        if (getVehicleDevices().isNotEmpty()) {
            handleGpsSubscribe(false)
        }
        // Observáveis
        generalDisposables.clear()
        ptzDisposable?.dispose()
        // clear() keeps generalDisposables and alarmDisposables reusable.
        alarmDisposables.clear()
        downloadVideoDisposable?.dispose()
        alarmOutputsDisposables?.dispose()

        // Modos
        if (isRecording) {
            runSingleViewOperation(ChannelOperation.STOP_RECORD)
        }

        // Renderização
        stopTimeline()
        stopChannelsOnScreen()

        // Eventos de resposta dos timelines do servidor
        disableTimelineEventsObservable()
    }

    // Limpa a surface e o callback anteriormente utilizados pelos canais
    private fun clearAllChannelsTriples() {
        // Helpers stay in the map but lose their surface and callback, so nothing draws to or
        // reports through the old layout's views until updateChannel binds new ones.
        for ((_, it) in allChannels) {
            it.surface = null
            it.callback = null
        }
    }

    // Desconecta do backend os canais utilizados na tela atual
    private fun stopChannelsOnScreen() {
        // Makes one forceStopChannels call per device for the channels of the current page.
        getChannelsOnScreen().mapNotNull { it.second?.channelPair }.let {
            stopChannelsByDevice(groupChannelsByDeviceId(it))
        }
    }

    // Limpa a seleção atual
    private fun clearSelection() {
        // Also refreshes the trash-can button, which may hide now that nothing is selected.
        for ((_, it) in allChannels) {
            it.isSelected = false
        }
        updateTrashCanLiveData()
    }

    // Atualiza a sessão de botões exibida na parte de baixo da tela
    private fun updateTrashCanLiveData() {
        // The button is visible while selecting, or in single view with a channel shown, and the
        // value is only written when it changes.
        var show = isSelecting()
        if (!show) {
            show = isSingleView && getFirstVisibleChannel()?.second != null
        }

        if (show != _showTrashCanLiveData.value) _showTrashCanLiveData.value = show
    }

    // Envia o cursor em um determinado horário
    private fun scrollTimelineTo(timeInMillis: Long, videoMode: VideoMode, resetTimelineParameters: Boolean = false) {
        // The only writer of currentVideoMode; the flag tells the view to reset the timeline's own
        // parameters.
        currentVideoMode = videoMode
        _timelineScrollLiveData.value = timeInMillis to resetTimelineParameters
    }

    // Paraliza o timeline
    internal fun stopTimeline() {
        // Stops only the clock; the timeline stays visible.
        currentTimeDisposable?.dispose()
    }

    // Ativa o timeline
    internal fun enableTimeline() {
        _enableTimelineLiveData.value = true
    }

    // Desabilita o timeline
    private fun disableTimeline() {
        _enableTimelineLiveData.value = false
    }

    // Limpa todos os recursos referentes a reprodução dos canais selecionados
    private fun clearResourcesToPlay() {
        // Clears page work and the clock, hides the timeline, and puts the options bar and every
        // visible cell in IDLE before channels restart.
        ptzDisposable?.dispose()
        generalDisposables.clear()

        stopTimeline()
        disableTimeline()
        if (isSingleView) {
            _singleChannelOptionsLiveEvent.value = ChannelStateEnum.IDLE
        }
        getChannelsOnScreen().mapNotNull { it.second }.forEach {
            it.callback?.invoke(ChannelStateEnum.IDLE)
        }
    }

    // Define o estado de conexão de cada dispositivo de vídeo
    private fun setupConnectionObservables(
        devicesToRemove: Set<String>? = null,
        devicesToAdd: Set<String>? = null
    ) {
        // Removals run before additions, so a device in both sets ends up subscribed. Unknown ids
        // are ignored, and each emitted state goes to setupConnectionCallback.
        devicesToRemove?.forEach {
            connectionDisposables.remove(it)?.dispose()
        }
        devicesToAdd?.forEach { deviceId ->
            VideoManager.getVideoDeviceByDeviceId(deviceId)?.let { videoDevice ->
                connectionDisposables[deviceId] = videoDevice
                    .getConnectionState
                    .subscribe { state ->
                        setupConnectionCallback(state, deviceId)
                    }
            }
        }
    }

    /**
     * Restarts the visible channels after a page, mode, quality or time change, reusing the
     * streams that can stay. Channels that were shown before but are not kept are reset to IDLE,
     * with their pending start cancelled.
     */
    private fun refreshPlayingChannels(
        oldChannels: List<Pair<Int, ChannelHelper?>>,
        operation: ChannelOperation = ChannelOperation.PLAY,
        shouldUpdateView: Boolean = false,
        shouldSetAudioState: Boolean = false,
        forceLiveMode: Boolean = false
    ) {
        clearResourcesToPlay()

        // Captured before the loop so that every channel is compared with the same mode.
        val videoMode = currentVideoMode

        val currentVisibleChannels = getChannelsOnScreen()
            .mapNotNull { (index, channelPairHelper) -> channelPairHelper?.let { Pair(index, it) } }

        val helpersToReset = oldChannels.mapNotNull { (_, channelPairHelper) -> channelPairHelper }
            .toMutableList()

        val channelsToPlay = mutableListOf<Pair<Int, ChannelHelper>>()
        val channelsKeepPlaying = mutableListOf<Pair<Int, ChannelHelper>>()

        val isCurrentScreenIn3x3 = currentGridSize > 4
        // Read before currentSpeed is reset below, so a channel playing faster or slower than X1
        // is always restarted.
        val isPlayingOnX1 = currentSpeed == PlaybackSpeed.X1

        currentSpeed = PlaybackSpeed.X1

        currentVisibleChannels.forEach {
            val channelPair = it.second.channelPair
            val videoDevice = VideoManager.getVideoDeviceByDeviceId(channelPair.deviceId)
            val channel = videoDevice?.getChannelByIndex(channelPair.channelIndex)
            val isChannelPlaying = channel?.isPlaying == true
            // A channel currently in playback counts as invalid when live is forced, so it is
            // restarted live.
            val isPlaybackInLiveMode = forceLiveMode &&
                    (channel?.videoMode?.takeIf {
                        channel != null && it.isPlayback
                    } != null)
            val isChannelInCurrentVideoMode = channel?.videoMode == videoMode
            val isChannelInValidVideoMode = isChannelInCurrentVideoMode && !isPlaybackInLiveMode
            // Keeps HIGH-quality streams only when both the new and the previous grid have 4 cells
            // or fewer; other qualities may stay in any grid. For example, on moving to a grid of
            // more than 4 cells, a HIGH channel fails this test and restarts, at LOW when more
            // than 4 channels are visible.
            val shouldChangeStreamToReduceChannels =
                (!isCurrentScreenIn3x3 && lastGridSize <= 4) ||
                        channel?.liveVideoQuality != VideoQuality.HIGH

            val previousHelperIndex = helpersToReset.indexOfFirst { helper ->
                helper.channelPair == channelPair
            }.takeIf { index ->
                index != -1
            }

            // A channel is kept only when it was shown before, still plays at X1 in the wanted
            // mode, passes the quality test and is not loading. Kept helpers are removed from
            // helpersToReset so they are not reset below.
            val isChannelPreviouslyPlaying =
                previousHelperIndex != null && isChannelPlaying && isPlayingOnX1 &&
                        isChannelInValidVideoMode && shouldChangeStreamToReduceChannels &&
                        !it.second.isLoadingVideo

            if (isChannelPreviouslyPlaying) {
                previousHelperIndex?.let { indexToRemove ->
                    helpersToReset.removeAt(indexToRemove)
                }
                channelsKeepPlaying.add(it)
            } else {
                channelsToPlay.add(it)
            }
        }

        // More than 4 visible channels request LOW quality; otherwise null leaves the quality
        // unspecified.
        val streamQuality = if (currentVisibleChannels.size > 4) VideoQuality.LOW else null

        helpersToReset.forEach {
            playDisposables[it.channelPair]?.dispose()
            shouldUpdatePlayedTime[it.channelPair] = false
            it.callback?.invoke(ChannelStateEnum.IDLE)
        }

        // Starts one channel when its surface, callback and device are ready, and otherwise queues
        // its position in waitingForPlay.
        fun prepareChannelOrWaitToPlay(
            channelToPlay: Pair<Int, ChannelHelper>,
            shouldUpdateChannelView: Boolean
        ) {
            val (index, channelHelper) = channelToPlay
            val (channelPair, surfaceView, callback) = channelHelper
            val videoDevice = VideoManager.getVideoDeviceByDeviceId(channelPair.deviceId)

            if (surfaceView != null && callback != null && videoDevice != null) {
                if (shouldSetAudioState) setAudioChannelState(videoDevice)
                val channelIndex = channelPair.channelIndex
                // A grid of more than 4 cells in grid mode always plays live, whatever
                // forceLiveMode says.
                playOrPlaybackChannel(
                    videoDevice,
                    channelIndex,
                    surfaceView,
                    operation,
                    callback,
                    streamQuality,
                    forceLiveMode = forceLiveMode || (currentGridSize > 4 && !isSingleView),
                    shouldUpdateView = shouldUpdateChannelView
                )
            } else {
                // Surface, callback or device not ready yet: play it later
                waitingForPlay.add(Pair(index, shouldUpdateView))
            }
        }

        // Kept channels reuse their view when shouldUpdateView is set, while the others always
        // start a fresh stream.
        channelsKeepPlaying.forEach { prepareChannelOrWaitToPlay(it, shouldUpdateView) }
        channelsToPlay.forEach { prepareChannelOrWaitToPlay(it, false) }

        setupGpsVisibility()
    }

    /**
     * Sends FOCUS in single view and REMOVE_FOCUS in grid mode, with the id of the first vehicle
     * device on screen if there is one.
     */
    private fun setupGpsVisibility() {
        val data = GpsData(
            getVehicleDevicesOnScreen().firstOrNull()?.getDeviceId.orEmpty()
        )

        val operation =
            if (isSingleView) GpsOperations.FOCUS else GpsOperations.REMOVE_FOCUS
        _gpsDataLiveData.value = Pair(operation, data)
    }

    /**
     * Starts one channel in the current mode. Unlike refreshPlayingChannels, it drops the request
     * when the surface, callback or device is missing. It also forces live whenever the grid has
     * more than 4 cells, even in single view.
     */
    private fun playSelectedChannel(
        channel: ChannelHelper,
        forceConnection: Boolean = false,
        forceLiveMode: Boolean = false,
        shouldUpdateView: Boolean = false
    ) {
        val (channelPair, surface, callback) = channel
        val videoDevice = VideoManager.getVideoDeviceByDeviceId(channelPair.deviceId)

        if (surface != null && callback != null && videoDevice != null) {
            val operation = if (currentVideoMode == VideoMode.PLAYBACK) {
                ChannelOperation.PLAYBACK
            } else {
                ChannelOperation.PLAY
            }
            playOrPlaybackChannel(
                videoDevice,
                channelPair.channelIndex,
                surface,
                operation,
                callback,
                forceConnection = forceConnection,
                forceLiveMode = forceLiveMode || currentGridSize > 4,
                shouldUpdateView = shouldUpdateView
            )
        }
    }

    /**
     * On success the new speed becomes current, a paused stream is resumed through
     * playOrPauseChannels, and the clock restarts at the new speed.
     */
    private fun changeSpeed(
        videoDevice: VideoDevice,
        channelIndex: Int,
        surface: VideoSurface,
        currentSpeed: PlaybackSpeed,
        speed: PlaybackSpeed
    ) {
        videoDevice.channelOperation(
            operation = ChannelOperation.CHANGE_SPEED,
            channelIndex = channelIndex,
            currentSpeed = currentSpeed.value,
            speed = speed.value,
            surface = surface
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    this.currentSpeed = speed
                    if (!isPlaying()) {
                        playOrPauseChannels()
                    }
                    setTimelineTimeObservable(speed)
                    Timber.tag("PLAYBACK").d("Changing speed from $currentSpeed to $speed")
                },
                {
                    _errorMessageLiveEvent.value = Pair(videoDevice.getName, getErrorText(it))
                    Timber.tag("PLAYBACK").e(it, "Error changing speed on channel $channelIndex")
                }
            )
            .disposedBy(generalDisposables)
    }

    /**
     * After stepping a frame the stream counts as paused, and stall detection is switched off for
     * the channel because its played time will not move.
     */
    private fun advanceFrame(videoDevice: VideoDevice, channelIndex: Int) {
        val operation = ChannelOperation.FRAME_ADVANCE
        videoDevice.channelOperation(operation = operation, channelIndex = channelIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    _isPlayingLiveEvent.value = false
                    shouldUpdatePlayedTime[ChannelPair(videoDevice.getDeviceId, channelIndex)] = false
                    Timber.tag("PLAYBACK").d("Advancing frame from channel $channelIndex")
                },
                {
                    _errorMessageLiveEvent.value = Pair(videoDevice.getName, getErrorText(it))
                    Timber.tag("PLAYBACK").e(it, "Error advancing frame on channel $channelIndex")
                }
            )
            .disposedBy(generalDisposables)
    }

    /**
     * Two-way audio takes precedence over channel audio unless forceTwoWayDisabled is set, which
     * playback uses; with neither enabled the state is IDLE.
     */
    fun setAudioChannelState(device: VideoDevice, forceTwoWayDisabled: Boolean = false) {
        _channelAudioStateLiveData.value = if (device.isTwoWayAudioEnabled && !forceTwoWayDisabled) {
            AudioViewState.TWO_WAY_ENABLED
        } else if (device.isAudioEnabled){
            AudioViewState.CHANNEL_ENABLED
        } else {
            AudioViewState.IDLE
        }
    }

    /**
     * Chooses the live path when the mode is live or live is forced, and playback otherwise.
     * streamQuality only reaches the live path.
     */
    private fun playOrPlaybackChannel(
        videoDevice: VideoDevice,
        channelIndex: Int,
        surface: VideoSurface,
        operation: ChannelOperation,
        callback: (ChannelStateEnum) -> Unit,
        streamQuality: VideoQuality? = null,
        forceConnection: Boolean = false,
        shouldUpdateView: Boolean = false,
        forceLiveMode: Boolean = false
    ) {
        if (currentVideoMode.isLive || forceLiveMode) {
            playLiveChannel(
                videoDevice,
                channelIndex,
                surface,
                callback,
                operation,
                streamQuality,
                shouldUpdateView,
                forceConnection = forceConnection
            )
        } else {
            playbackChannel(
                videoDevice,
                channelIndex,
                surface = surface,
                operationStateListener = callback,
                connectionMode = operation,
                updateView = shouldUpdateView,
                forceConnection = forceConnection
            )
        }
    }

    /**
     * Publishes a new MosaicHelper snapshot of all channels, with the layout, the optional
     * previously visible channels and the cell index to focus.
     */
    private fun updateChannelsLiveData(
        index: Int = 0,
        isSingleView: Boolean,
        lastVisibleChannels: List<Pair<Int, ChannelHelper?>>? = null
    ) {
        _channelsLiveData.value =
            MosaicHelper(getAllChannelsList(), lastVisibleChannels, isSingleView, currentGridSize, index)
    }

    /**
     * Shows PROCESSING, disables two-way audio first when it is on, and then enables channel
     * audio. Success shows CHANNEL_ENABLED, and any failure returns to IDLE with the device's
     * error.
     */
    private fun enableAudio(videoDevice: VideoDevice, channelIndex: Int) {
        _channelAudioStateLiveData.value = AudioViewState.PROCESSING
        (if (videoDevice.isTwoWayAudioEnabled) {
            videoDevice.channelOperation(ChannelOperation.DISABLE_TWO_WAY_AUDIO)
        } else Single.just(true))
            .flatMap {
                videoDevice.channelOperation(
                    ChannelOperation.ENABLE_AUDIO,
                    channelIndex = channelIndex
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    _channelAudioStateLiveData.value = AudioViewState.CHANNEL_ENABLED
                    Timber.tag("PLAYBACK")
                        .d("Enabled audio on ${videoDevice.getChannelByIndex(channelIndex)?.name}")
                },
                {
                    _channelAudioStateLiveData.value = AudioViewState.IDLE
                    _errorMessageLiveEvent.value = Pair(videoDevice.getName, getErrorText(it))
                    Timber.tag("PLAYBACK").e(it)
                }
            )
            .disposedBy(generalDisposables)
    }

    /**
     * A channel whose audio is already disabled only resets the display; an unknown channel still
     * sends the request.
     */
    private fun disableAudio(
        videoDevice: VideoDevice,
        channelIndex: Int
    ) {

        _channelAudioStateLiveData.value = AudioViewState.PROCESSING

        val channel = videoDevice.getChannelByIndex(channelIndex)

        if (channel?.audioState == AudioState.DISABLED) {
            _channelAudioStateLiveData.value = AudioViewState.IDLE
            return
        }

        videoDevice.channelOperation(ChannelOperation.DISABLE_AUDIO, channelIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    _channelAudioStateLiveData.value = AudioViewState.IDLE
                    Timber.tag("PLAYBACK").d("Disabled audio on ${videoDevice.getName}")
                },
                {
                    _channelAudioStateLiveData.value = AudioViewState.IDLE

                    _errorMessageLiveEvent.value =
                        Pair(
                            videoDevice.getName,
                            getErrorText(it)
                        )
                    Timber.tag("PLAYBACK").e(it)
                }
            )
            .disposedBy(generalDisposables)
    }

    /**
     * Mirrors enableAudio: channel audio is disabled first when it is on, and then two-way audio
     * is enabled.
     */
    private fun enableTwoWayAudio(
        videoDevice: VideoDevice,
        channelIndex: Int

    ) {
        _channelAudioStateLiveData.value = AudioViewState.PROCESSING
        (if (videoDevice.isAudioEnabled) {
            videoDevice.channelOperation(ChannelOperation.DISABLE_AUDIO, channelIndex)
        } else {
            Single.just(true)
        })
            .flatMap {
                videoDevice.channelOperation(ChannelOperation.ENABLE_TWO_WAY_AUDIO, channelIndex)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    _channelAudioStateLiveData.value = AudioViewState.TWO_WAY_ENABLED
                    Timber.tag("PLAYBACK").d("Enabled two way audio on ${videoDevice.getName}")
                },
                {
                    _channelAudioStateLiveData.value = AudioViewState.IDLE

                    _errorMessageLiveEvent.value =
                        Pair(
                            videoDevice.getName,
                            getErrorText(it)
                        )
                    Timber.tag("PLAYBACK").e(it)
                }
            )
            .disposedBy(generalDisposables)
    }

    /**
     * IDLE is shown whether or not the request succeeds.
     */
    private fun disableTwoWayAudio(
        videoDevice: VideoDevice
    ) {

        _channelAudioStateLiveData.value = AudioViewState.PROCESSING

        videoDevice.channelOperation(ChannelOperation.DISABLE_TWO_WAY_AUDIO)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    _channelAudioStateLiveData.value = AudioViewState.IDLE
                    Timber.tag("PLAYBACK").d("Disabled two way audio on ${videoDevice.getName}")
                },
                {
                    _channelAudioStateLiveData.value = AudioViewState.IDLE

                    _errorMessageLiveEvent.value =
                        Pair(
                            videoDevice.getName,
                            getErrorText(it)
                        )
                    Timber.tag("PLAYBACK").e(it)
                }
            )
            .disposedBy(generalDisposables)
    }

    /**
     * The cell shows PICTURE while the gallery capture runs, and a result that is not a Uri gets
     * no snackbar.
     */
    private fun getPictureFromCurrentChannel(
        videoDevice: VideoDevice,
        channelIndex: Int,
        stateCallback: (ChannelStateEnum) -> Unit
    ) {
        stateCallback.invoke(ChannelStateEnum.PICTURE)
        videoDevice.channelOperation(ChannelOperation.PICTURE, channelIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { uri ->
                    val imageUri = uri as? Uri

                    if (imageUri != null) {
                        _showSnackbarLiveEvent.value =
                            Pair(
                                R.string.image_saved_on_gallery, imageUri
                            )
                    }
                    Timber.tag("PLAYBACK").d("Picture saved on gallery")

                },
                {
                    _errorMessageLiveEvent.value =
                        Pair(
                            videoDevice.getName,
                            getErrorText(it)
                        )
                    Timber.tag("PLAYBACK").e(it, "Picture failed on channel $channelIndex")
                }
            )
            .disposedBy(generalDisposables)
    }

    /**
     * The UI enters recording before the device confirms, so the timeline hides at once. A failure
     * reverts the cell to playing and shows the error.
     */
    private fun recordChannel(
        videoDevice: VideoDevice,
        currentChannelIndex: Int,
        stateCallback: (ChannelStateEnum) -> Unit
    ) {
        _singleChannelOptionsLiveEvent.value = ChannelStateEnum.RECORDING
        isRecording = true
        disableTimeline()
        stateCallback.invoke(ChannelStateEnum.RECORDING)
        videoDevice.channelOperation(
            ChannelOperation.START_RECORD,
            currentChannelIndex
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    Timber.tag("PLAYBACK").d("Recording channel $currentChannelIndex")
                },
                {
                    // Recording could not start: go back to the playing state
                    isRecording = false
                    enableTimeline()
                    setChannelState(ChannelStateEnum.PLAYING, stateCallback)
                    _errorMessageLiveEvent.value =
                        Pair(
                            videoDevice.getName,
                            getErrorText(it)
                        )
                    Timber.tag("PLAYBACK").e(it, "Recording failed on channel $currentChannelIndex")
                }
            )
            .disposedBy(generalDisposables)
    }

    /**
     * The UI returns to playing before the device answers, and a Uri result is offered in a
     * snackbar.
     */
    private fun stopRecordChannel(
        videoDevice: VideoDevice,
        currentChannelIndex: Int,
        stateCallback: (ChannelStateEnum) -> Unit
    ) {
        stateCallback.invoke(ChannelStateEnum.PLAYING)
        enableTimeline()
        _singleChannelOptionsLiveEvent.value = ChannelStateEnum.PLAYING
        isRecording = false

        videoDevice.channelOperation(
            ChannelOperation.STOP_RECORD,
            currentChannelIndex
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { uri ->
                    val videoUri = uri as? Uri
                    if (videoUri != null) {
                        _showSnackbarLiveEvent.value =
                            Pair(
                                R.string.video_saved_on_gallery, videoUri
                            )
                    }
                    Timber.tag("PLAYBACK").d("STOP Recording channel $currentChannelIndex")

                },
                {
                    _errorMessageLiveEvent.value =
                        Pair(
                            videoDevice.getName,
                            getErrorText(it)
                        )
                    Timber.tag("PLAYBACK").e(it, "Stop recording failed on channel $currentChannelIndex")
                }
            )
            .disposedBy(generalDisposables)
    }

    /**
     * Reacts to one device's connection state. Any state ends recording mode. Only the visible
     * channels of this device that have a callback are considered, and nothing happens when there
     * are none.
     */
    private fun setupConnectionCallback(
        connectionState: VideoConnectionState,
        deviceId: String
    ) {
        isRecording = false

        val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId)
            ?: return
        val channelsOnScreen = getChannelsOnScreen()
            .filter { it.second?.channelPair?.deviceId == deviceId }
            .mapNotNull {
                it.second
            }
            .filter {
                it.callback != null
            }
        if (channelsOnScreen.isEmpty()) return

        when (connectionState) {
            VideoConnectionState.CONNECTED -> {

                // On CONNECTED, the channels that the device reports as not playing are restarted
                // in the current mode.
                val channelsToChangeState = channelsOnScreen

                    .filter {
                        val channel =
                            videoDevice.getChannelByIndex(it.channelPair?.channelIndex!!)

                        channel != null && !channel.isPlaying

                    }

                // Helpers without a surface or callback are skipped.
                for (helper in channelsToChangeState) {
                    val (_, surface, callback) = helper
                    if (surface == null || callback == null) continue

                    if (!getHasChannelsPlaying() && currentVideoMode.isLive) { //primeiro canal sendo conectado, limpa timeline
                        scrollTimelineTo(
                            timeInMillis = currentUserTime,
                            videoMode = VideoMode.LIVE,
                            true
                        )
                        stopTimeline()
                    }
                    setChannelState(ChannelStateEnum.IDLE, callback)

                    playSelectedChannel(
                        helper,
                        forceLiveMode = currentVideoMode.isLive
                    )
                }
            }
            VideoConnectionState.WAITING_RECONNECT -> {

                // On WAITING_RECONNECT, the playing channels are collected before
                // forceStopChannels runs, so these are the ones later marked STOPPED.
                val channelsToChangeState = channelsOnScreen
                    .filter {
                        videoDevice
                            .getChannelByIndex(it.channelPair!!.channelIndex)
                            ?.isPlaying == true
                    }

                val hasChannelsPlayingFromOtherDevice = getChannelsOnScreen()
                    .mapNotNull {
                        it.second?.channelPair
                    }
                    .filter {
                        it.deviceId != deviceId
                    }
                    .any {
                        VideoManager.getVideoDeviceByDeviceId(it.deviceId)
                            ?.getChannelByIndex(it.channelIndex)?.isPlaying == true
                    }

                // The timeline keeps running only while a channel of another device is still
                // playing.
                if (!hasChannelsPlayingFromOtherDevice) {
                    disableTimeline()
                    stopTimeline()
                    _isPlayingLiveEvent.value = false
                }

                VideoManager.getVideoDeviceByDeviceId(deviceId)
                    ?.forceStopChannels()
                for (helper in channelsToChangeState) {
                    val callback = helper.callback ?: continue
                    setChannelState(ChannelStateEnum.STOPPED, callback)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Sets the single-channel options bar and the cell to the same state.
     */
    private fun setChannelState(
        channelState: ChannelStateEnum,
        callback: ((currentState: ChannelStateEnum) -> Unit)
    ) {
        _singleChannelOptionsLiveEvent.value = channelState
        callback.invoke(channelState)
    }

    /**
     * Builds the live start Single now but subscribes only when the surface reports ready,
     * disposing any earlier start for the channel. A destroyed surface ends the channel's
     * play-info poll.
     */
    private fun playLiveChannel(
        device: VideoDevice,
        channelNumber: Int,
        surface: VideoSurface,
        operationStateListener: (ChannelStateEnum) -> Unit,
        connectionMode: ChannelOperation = ChannelOperation.PLAY,
        connectionQuality: VideoQuality? = null,
        updateView: Boolean = false,
        forceConnection: Boolean = false
    ) {
        val channelPair = ChannelPair(device.getDeviceId, channelNumber)
        val deviceId = device.getDeviceId
        val publishSubject = PublishSubject.create<Boolean>()
        // The regular operation reports PLAYING itself, on the main thread as the listener updates the
        // channel's views. With updateView the update operation does not, unless it fails and falls back here.
        var playSingle = device.channelOperation(
            operation = connectionMode,
            channelIndex = channelNumber,
            subject = publishSubject,
            videoQuality = connectionQuality,
            surface = surface,
            skipConnectionTest = forceConnection
        ).doOnSuccess { AndroidSchedulers.mainThread().scheduleDirect { operationStateListener(ChannelStateEnum.PLAYING) } }

        // The cell shows IDLE while the existing view is being updated.
        if (updateView) {
            operationStateListener(ChannelStateEnum.IDLE)
            Timber.tag("PLAYBACK").d("Will update channel $channelNumber from $deviceId")
            val backupSingle = playSingle
            // Reuse the existing view; fall back to the regular operation if updating it fails
            playSingle = device.channelOperation(
                operation = ChannelOperation.UPDATE_CHANNEL_VIEW,
                channelIndex = channelNumber,
                surface = surface
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { backupSingle }
        }

        surface.setOnDestroyListener {
            fetchPlayInfoDisposables[channelPair]?.dispose()
        }

        // Each ready event cancels the channel's previous start and subscribes again, so the
        // stream never starts before the surface can draw.
        surface.setOnReadyListener {
            playDisposables[channelPair]?.dispose()
            // After a success, takePicture refreshes the thumbnail 2 s later. doOnTerminate runs
            // the pending-audio check whether the start succeeded or failed.
            playDisposables.put(
                channelPair,
                playSingle.doOnSuccess {
                    takePicture(device, channelNumber)
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { checkIfShouldEnableAudio(deviceId, channelNumber) }
                    .subscribe({
                        playDisposables[channelPair]?.dispose()
                        Timber.tag("PLAYBACK").d(
                            "Playing channel $channelNumber live at port: ${
                                device.getChannelByIndex(
                                    channelNumber
                                )?.sdkPort
                            }"
                        )
                        // Any bookmark that references this device's video id marks the bookmark
                        // as edited.
                        if (BookmarkManager.getBookmarksByVideoId(device.getId).firstOrNull() != null) {
                            setHasEditedBookmark(true)
                        }
                        operationStateListener(ChannelStateEnum.PLAYING)

                        // In single view, also sets the HD badge from the live quality, the
                        // options bar, the audio display, and zoom and drag handling on the
                        // surface.
                        if (isSingleView) {
                            _isStreamQualityHDLiveEvent.value =
                                device.getChannelByIndex(channelNumber)?.liveVideoQuality == VideoQuality.HIGH
                            _singleChannelOptionsLiveEvent.value = ChannelStateEnum.PLAYING
                            setAudioChannelState(device)
                            setupZoomListener(surface, device, channelNumber)
                        }

                        _isPlayingLiveEvent.value = true
                        _videoControlsLiveEvent.value =
                            getVideoControlHelperState(VideoMode.LIVE) to true
                        // Starts the clock only when it is not already running, so a second
                        // channel coming up does not reset it.
                        if (currentTimeDisposable?.isDisposed == true || currentTimeDisposable == null) {
                            setTimelineTimeObservable()
                        }
                        // For live video, the timeline and play-info polling run only in single
                        // view or a 4-cell grid.
                        if (isSingleView || currentGridSize == 4) {
                            enableTimeline()
                            fetchPlayInfo(device, channelPair)
                        }
                    }, PlayLiveChannelErrorHandler(this, channelPair, device, channelNumber, operationStateListener)))
        }
    }

    /**
     * Takes one snapshot, not saved to the gallery, 2 s after the stream starts, and records the
     * channel in updatedPictures; failures are only logged.
     */
    private fun takePicture(device: VideoDevice, channelNumber: Int) {
        Observable.timer(2, TimeUnit.SECONDS).flatMapSingle {
            device.channelOperation(
                operation = ChannelOperation.TAKE_PICTURE,
                channelIndex = channelNumber,
                toGallery = false
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                setSnapshotUpdatedForChannel(device.getId, channelNumber)
                Timber.tag("PLAYBACK").d("Updated Picture for channel ${device.getDeviceId}#$channelNumber")
            }, {
                Timber.tag("PLAYBACK").e(it, "Failed to update picture for channel ${device.getDeviceId}#$channelNumber")
            }).disposedBy(generalDisposables)
    }

    /**
     * Creates the set for a video id on first use.
     */
    private fun setSnapshotUpdatedForChannel(videoId: Int, channel: Int) {
        val channelSet = updatedPictures.getOrPut(videoId) { mutableSetOf() }
        channelSet.add(channel)
    }

    /**
     * Follows the same flow as playLiveChannel, for recorded video. The start time is startTime
     * when given, and otherwise the timeline time plus device.getTimeDifference: a timeline at T
     * with difference D starts at T+D. The clock later subtracts D from the device's reported
     * time, so both sides use the same offset.
     */
    private fun playbackChannel(
        device: VideoDevice,
        channelNumber: Int,
        startTime: Long? = null,
        surface: VideoSurface,
        operationStateListener: (ChannelStateEnum) -> Unit,
        connectionMode: ChannelOperation = ChannelOperation.PLAYBACK,
        updateView: Boolean = false,
        forceConnection: Boolean = false
    ) {
        // The loading state shows in both the options bar and the video controls until the stream
        // starts.
        _singleChannelOptionsLiveEvent.value = ChannelStateEnum.LOADING
        _videoControlsLiveEvent.value = VideoControlsHelper.LOADING_PLAYBACK to false
        val finalStartTime = startTime ?: getTimelineCurrentTime() + device.getTimeDifference
        val publishSubject = PublishSubject.create<Boolean>()
        val deviceId = device.getDeviceId
        val channelPair = ChannelPair(deviceId, channelNumber)
        var playbackSingle = device.channelOperation(
            operation = connectionMode,
            channelIndex = channelNumber,
            subject = publishSubject,
            startTime = finalStartTime,
            surface = surface,
            skipConnectionTest = forceConnection
        ).doOnSuccess { AndroidSchedulers.mainThread().scheduleDirect { operationStateListener(ChannelStateEnum.PLAYING) } }

        if (updateView) {
            operationStateListener(ChannelStateEnum.IDLE)
            Timber.tag("PLAYBACK").d("Will update channel $channelNumber from $deviceId")
            val backupSingle = playbackSingle
            // Reuse the existing view; fall back to the regular operation if updating it fails
            playbackSingle = device.channelOperation(
                operation = ChannelOperation.UPDATE_CHANNEL_VIEW,
                channelIndex = channelNumber,
                surface = surface
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { backupSingle }
        }

        surface.setOnDestroyListener {
            fetchPlayInfoDisposables[channelPair]?.dispose()
        }

        surface.setOnReadyListener {
            playDisposables[channelPair]?.dispose()
            playDisposables.put(
                channelPair,
                playbackSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        checkIfShouldEnableAudio(deviceId, channelNumber)
                    }
                    .subscribe({
                        playDisposables[channelPair]?.dispose()
                        Timber.tag("PLAYBACK").d(
                            "Playing channel $channelNumber playback at port: ${
                                device.getChannelByIndex(
                                    channelNumber
                                )?.sdkPort
                            } with startTime: $finalStartTime"
                        )
                        operationStateListener(ChannelStateEnum.PLAYING)

                        // Playback forces the two-way audio display off.
                        if (isSingleView) {
                            _isStreamQualityHDLiveEvent.value =
                                device.getChannelByIndex(channelNumber)?.playbackVideoQuality == VideoQuality.HIGH
                            _singleChannelOptionsLiveEvent.value = ChannelStateEnum.PLAYING
                            setAudioChannelState(device, true)
                            setupZoomListener(surface, device, channelNumber)
                        }

                        _isPlayingLiveEvent.value = true
                        _videoControlsLiveEvent.value =
                            getVideoControlHelperState(VideoMode.PLAYBACK) to isPlaying()

                        // Unlike live, playback always enables the timeline and polls play info.
                        enableTimeline()
                        fetchPlayInfo(device, channelPair)
                        if (currentTimeDisposable?.isDisposed == true || currentTimeDisposable == null) {
                            setTimelineTimeObservable()
                        }
                    }, PlaybackChannelErrorHandler(this, channelPair, device, channelNumber, operationStateListener)))
        }
    }

    /**
     * The view removes the records of these channels from the timeline.
     */
    private fun removeTimelineEventsByChannel(channelsList: Set<ChannelPair>) {
        _removeTimelineEventsLiveData.value = channelsList
    }

    /**
     * Habilita um Observable reativo para processar os dados de vídeo que serão mostrados no timeline.
     *
     * @return Disposable com a conexão Rx que recebe os eventos
     */
    private fun enableTimelineEventsObservable(): Disposable {
        // Each record set from the subject reaches the view as a new one-element set; errors are
        // only printed.
        return pubSubEvents.subscribe(
            { channelRecordsList ->
                _updateTimelineEventsLiveData.value = mutableSetOf(channelRecordsList)
            },
            { error ->
                error.printStackTrace()
            }
        )
    }

    /**
     * Cancela todas as inscrições de eventos timeline.
     */
    private fun disableTimelineEventsObservable() {
        // Stops every play-info poll, clears the timeline records held by the LiveData and ends
        // the forwarding subscription, which fetchPlayInfo restores later.
        fetchPlayInfoDisposables.values.forEach { it.dispose() }
        fetchPlayInfoDisposables.clear()
        _updateTimelineEventsLiveData.value = null
        pubSubEventsDisposable.dispose()
    }

    /**
     * Atualiza periodicamente o tempo do timeline de acordo com a velocidade de reprodução.
     *
     * @param speed Velocidade de reprodução (padrão é X1)
     */
    private fun setTimelineTimeObservable(speed: PlaybackSpeed = PlaybackSpeed.X1) {
        // The period is max(200, 1000/speed) ms, and the speed is used only in playback. A speed
        // value of 1 gives 1000 ms, 4 gives 250, and 8 gives 125, which is raised to 200. The
        // first tick waits the timeline time modulo 1000 ms, for example 345 ms for a time ending
        // in 12345.
        val timeInterval = getTimeIntervalValue(if (currentVideoMode.isPlayback) speed else PlaybackSpeed.X1)
        val period = maxOf(200L, timeInterval)
        val initialDelay = getTimelineCurrentTime() % 1_000

        currentTimeDisposable?.dispose()

        currentTimeDisposable = Observable.interval(initialDelay, period, TimeUnit.MILLISECONDS)
            .flatMapSingle {
                // Single-view playback reads the real position from the device, minus the time
                // difference. Live advances from now by one period, and grid playback advances the
                // timeline by one period.
                val nextTime: Single<Long> = when {
                    isSingleView && currentVideoMode.isPlayback-> {
                        // No modo de canal único podemos obter o tempo atual para comparar com o tempo do timeline
                        val exception = IllegalArgumentException("Error trying to get playback current time")
                        val device = getFirstVisibleDevice() ?: return@flatMapSingle Single.error(exception)
                        val channelPair = getFirstVisibleChannel()?.second?.channelPair ?: return@flatMapSingle Single.error(exception)
                        val channel = device.getChannelByIndex(channelPair.channelIndex) ?: return@flatMapSingle Single.error(exception)

                        device.channelOperation(
                            ChannelOperation.PLAYBACK_CURRENT_TIME,
                            channel.index
                        ).flatMap { result ->
                            if (result is Long) {
                                return@flatMap Single.just((result - device.getTimeDifference))
                            } else {
                                return@flatMap Single.error(exception)
                            }
                        }
                    }
                    currentVideoMode.isLive -> Single.just(currentUserTime + period) // caso esteja em live incrementar um período para não ficar atrasado
                    else -> Single.just(getTimelineCurrentTime() + period) // Não pode obter o time atual, incrementa baseado na lógica do timeline
                }

                nextTime
            }
            .onErrorReturn {
                // onErrorReturn ends the interval after one last emission of the current timeline
                // time. The terminated subscription then reports isDisposed, so the next
                // successful play start restarts the clock.
                getTimelineCurrentTime()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { newTimelineTime ->
                    scrollTimelineTo(newTimelineTime, currentVideoMode)
                },
                { error ->
                    error.printStackTrace()
                }
            )
    }

    /**
     * Retorna o intervalo recomendado em milesegundos  para a velocidade de reprodução.
     *
     * @param speed Velocidade de reprodução (padrão é X1)
     *
     * @return Intervalo em milesegundos entre atualizações
     */
    private fun getTimeIntervalValue(speed: PlaybackSpeed = PlaybackSpeed.X1): Long {
        // Returns the milliseconds of timeline per tick at the given speed: 1000 divided by the
        // speed value, converted to Long.
        return (1_000L / speed.value).toLong()
    }

    /**
     * Configura listeners de click e drag para a surface de vídeo.
     *
     * @param surface Superfície de vídeo
     * @param device Dispositivo
     * @param channelIndex Canal
     */
    private fun setupZoomListener(surface: VideoSurface, device: VideoDevice, channelIndex: Int) {
        // Wires taps, pinch and drag on the surface for the channel at its absolute key, and the
        // key, not the page position, is sent to the view. Zoom results from the device update the
        // listener's scale, and drags are reported only while not recording. Nothing is wired when
        // the channel is not in the map.
        val position = getAllChannelsList().firstOrNull {
            it.second?.channelPair?.deviceId == device.getDeviceId && it.second?.channelPair?.channelIndex == channelIndex
        }?.first

        if (position == null) return

        surface.setOnClickListener { _onSingleChannelClick.value = Pair(position, false) }

        surface.setOnTouchListener(ZoomListener(
            surface,
            { scaleParams, zoomListenerCallback ->
                zoom(device, channelIndex, scaleParams) { updatedParams ->
                    zoomListenerCallback.scale = updatedParams
                }
            },
            { resetZoom(device, channelIndex) },
            { inDrag -> if (!isRecording) _onSingleChannelClick.value = Pair(position, inDrag)}
        ))
    }

    /**
     * Chama a requisição para obter os horários de vídeo existentes a cada 2s
     *
     * @param device Dispositivo
     * @param channelPair Canal
     */
    private fun fetchPlayInfo(device: VideoDevice, channelPair: ChannelPair) {
        // Polls play info every 2 s, starting at once, replacing any earlier poll for the channel
        // and re-enabling the forwarding subject if needed. Each DevicePlayInfo sends the
        // channel's records, tagged with its page position, to the timeline and feeds the stall
        // counter. For example, a played time of 10 on six polls in a row gives counts 0, 1, 2, 3,
        // 4 and 5, so the sixth poll restarts the channel.
        fetchPlayInfoDisposables[channelPair]?.dispose()

        if (!pubSubEvents.hasObservers() || pubSubEventsDisposable.isDisposed) {
            pubSubEventsDisposable = this.enableTimelineEventsObservable()
        }

        var playInfoLiveCounter = 0
        var lastPlayedTime = -1
        shouldUpdatePlayedTime[channelPair] = true

        fetchPlayInfoDisposables[channelPair] = Observable.interval(0, 2, TimeUnit.SECONDS)
            .flatMapSingle {
                FetchPlayInfoAction(device, channelPair, this, kotlin.jvm.internal.Ref.IntRef().also { r -> r.element = playInfoLiveCounter })(it)
            }
            .onErrorReturnItem(Unit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    val devicePlayInfo = response as? DevicePlayInfo ?: return@subscribe

                    pubSubEvents.onNext(TimelineChannelRecords(
                        channelPair,
                        device.getTimeDifference,
                        getChannelPositionOnScreen(channelPair),
                        devicePlayInfo.records.toMutableList()
                    ))

                    // The counter grows only when the played time repeats, the device says the
                    // channel is playing and stall tracking is on; any other poll resets it.
                    if (devicePlayInfo.playedTime != null && devicePlayInfo.playedTime == lastPlayedTime && shouldUpdatePlayedTime[channelPair] == true) {
                        // Se o tempo não está mudando há alguns ciclos, ajustamos o canal
                        val channel = device.getChannelByIndex(channelPair.channelIndex)

                        if (channel?.isPlaying == true) {
                            playInfoLiveCounter++
                        } else {
                            playInfoLiveCounter = 0
                        }
                    } else {
                        playInfoLiveCounter = 0
                    }

                    // A null played time keeps the previous value for the next comparison.
                    if (devicePlayInfo.playedTime != null) {
                        lastPlayedTime = devicePlayInfo.playedTime
                    }

                    if (playInfoLiveCounter >= CONSECUTIVE_SAME_RESULTS_LIMIT) {
                        handlePlaybackStuck(channelPair, devicePlayInfo, device)
                    }
                },
                { error ->
                    error.printStackTrace()
                }
            )
    }

    /**
     * Reinicia a reprodução de um canal cujo tempo parou de avançar, voltando ao vivo quando não há gravações.
     */
    private fun handlePlaybackStuck(channelPair: ChannelPair, devicePlayInfo: DevicePlayInfo, device: VideoDevice) {
        // Restarts a stalled channel when its helper still has a surface and callback. isInLive
        // holds when no records are in range and the device clock is past the channel time, with a
        // missing time counting as 0. In single view that sends the whole screen live; otherwise
        // the channel is reset and restarted, live or from currentChannelTime.
        val (_, surface, callback) = allChannels.values.firstOrNull {
            it.channelPair == channelPair
        } ?: return

        if (surface == null || callback == null) return

        val isInLive = devicePlayInfo.hasRecordsInRange != true &&
                device.getCurrentTime > (devicePlayInfo.currentChannelTime ?: 0L)

        if (isSingleView && isInLive) {
            this@PlaybackViewModel.goLiveMode()
            return
        }

        // In single view, the speed, the audio display and the clock are reset before the restart.
        if (isSingleView) {
            currentSpeed = PlaybackSpeed.X1
            setAudioChannelState(device)
            this@PlaybackViewModel.stopTimeline()
        }

        playDisposables[channelPair]?.dispose()
        fetchPlayInfoDisposables[channelPair]?.dispose()
        shouldUpdatePlayedTime[channelPair] = false
        callback.invoke(ChannelStateEnum.IDLE)

        if (isInLive) {
            this@PlaybackViewModel.playLiveChannel(
                device,
                channelPair.channelIndex,
                surface,
                callback
            )
        } else {
            // A null currentChannelTime makes playbackChannel fall back to the timeline time plus
            // the device offset.
            this@PlaybackViewModel.playbackChannel(
                device,
                channelPair.channelIndex,
                devicePlayInfo.currentChannelTime,
                surface,
                callback
            )
        }
    }

    /**
     * Obtém a posição de um canal na grade.
     *
     * @param channelPair Par de canal e dispositivo
     *
     * @return A posição do canal na grade ou -1 se não encontrado
     */
    private fun getChannelPositionOnScreen(channelPair: ChannelPair): Int {
        // Subtracts the page's first key from the absolute key. For example, grid 4, page 2 and
        // key 9 give 1; in single view the key equals the page, which gives 0.
        return allChannels.entries.firstOrNull {
            it.value.channelPair == channelPair
        }?.key?.minus(selectedPage * if (isSingleView) 1 else currentGridSize) ?: -1
    }

    /**
     * Runs after a start ends, in single view only. A pending two-way request is enabled first,
     * otherwise pending channel audio; when neither is enabled, both states are set to DISABLED.
     * The channel is looked up by index among the visible ones, and first requires a match.
     */
    private fun checkIfShouldEnableAudio(deviceId: String, channelIndex: Int) {
        if (isSingleView) {
            val channel = getChannelsOnScreen()
                .first { it.second?.channelPair?.channelIndex == channelIndex }
            val channelHelper = channel.second
            val device = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: return
            val currentChannel = channelHelper?.channelPair?.deviceId
                ?.let { VideoManager.getVideoDeviceByDeviceId(it) }
                ?.getChannels
                ?.firstOrNull { it.index == channelHelper.channelPair?.channelIndex }
            when {
                device.twoWayAudioState == AudioState.SHOULD_ENABLE -> enableTwoWayAudio(
                    device,
                    channelIndex
                )
                currentChannel?.audioState == AudioState.SHOULD_ENABLE -> enableAudio(
                    device,
                    channelIndex
                )
                currentChannel?.audioState != AudioState.ENABLED && device.twoWayAudioState != AudioState.ENABLED -> {
                    device.twoWayAudioState = AudioState.DISABLED
                    currentChannel?.audioState = AudioState.DISABLED
                }
            }
        }
    }

    /**
     * Toggles single view around the tapped key, clears the selection and passes the channels that
     * were visible before the switch.
     */
    private fun updateViewMode(index: Int) {

        val lastVisibleChannels = getChannelsOnScreen()

        updateTitle()
        updateSingleView(!isSingleView)
        clearSelection()
        updateChannelsLiveData(index, isSingleView, lastVisibleChannels)
    }

    /**
     * Uses the bookmark name first, then the first visible device's name in single view, and
     * otherwise no title.
     */
    private fun updateTitle() {
        val bookmarkName = getBookmarkName()
        _onUpdateTitleLiveEvent.value = when {
            bookmarkName != null -> Pair(bookmarkName, true)
            isSingleView -> Pair(getFirstVisibleDevice()?.getName, false)
            else -> Pair(null, false)
        }
    }

    /**
     * By default it also clears every helper's surface and callback, since the cells are rebound
     * after a layout change.
     */
    private fun updateSingleView(isSingleView: Boolean, updateAllTriples: Boolean = true) {
        this.isSingleView = isSingleView
        if (updateAllTriples) {
            clearAllChannelsTriples()
        }
    }

    /**
     * Maps the mode and single view to one of four control layouts; without an argument the
     * current mode is used.
     */
    private fun getVideoControlHelperState(videoMode: VideoMode? = null): VideoControlsHelper {
        return when (videoMode ?: currentVideoMode) {
            VideoMode.LIVE -> if (isSingleView) VideoControlsHelper.LIVE_SINGLE_VIEW else VideoControlsHelper.LIVE_GRID
            VideoMode.PLAYBACK -> if (isSingleView) VideoControlsHelper.PLAYBACK_SINGLE_VIEW else VideoControlsHelper.PLAYBACK_GRID
        }
    }

    // Message resource of a video error, or the given default, or the generic error message
    internal fun getErrorText(error: Throwable, defaultMessage: Int? = null): Int {
        return if (error is VideoException) {
            error.messageResource
        } else {
            defaultMessage ?: R.string.default_error_message
        }
    }

    /*
     * Zoom
     */
    private fun zoom(
        device: VideoDevice,
        channelIndex: Int,
        scaleParams: VideoDevice.ScaleParams,
        callback: (VideoDevice.ScaleParams) -> Unit
    ) {
        // Sends the scale parameters for a channel. Only a ScaleParams result is passed back, and
        // errors show as a message.
        device
            .channelOperation(ChannelOperation.ZOOM, channelIndex, scaleParams = scaleParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                if (it !is VideoDevice.ScaleParams) return@subscribe
                callback(it)
            }, {
                _messageLiveEvent.value = getErrorText(it)
            })
            .disposedBy(generalDisposables)
    }

    private fun resetZoom(device: VideoDevice, channelIndex: Int) {
        device
            .channelOperation(ChannelOperation.RESET_ZOOM, channelIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                //nothing
            }, {
                _messageLiveEvent.value = getErrorText(it)
            })
            .disposedBy(generalDisposables)
    }

    /*
     * Bookmark
     */
    private fun createNewBookmark(name: String) {
        // Sends the current channels as a new bookmark. On success it is stored, becomes the
        // current bookmark and titles the screen.
        val newBookmark = Bookmark(
            name = name,
            channels = getChannelsToBookmark()
        )

        bookmarkDisposable?.dispose()
        _loadingLiveData.value = true

        bookmarkDisposable = bookmarkRepository
            .createBookmark(newBookmark)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    _loadingLiveData.value = false
                    BookmarkManager.updateBookmark(it)

                    hasEditedBookmark = true
                    bookmarkId = it.id
                    _onUpdateTitleLiveEvent.value = Pair(name, true)
                },
                {
                    _loadingLiveData.value = false
                    _messageLiveEvent.value = R.string.cant_register_bookmark
                }
            )
    }

    /**
     * Renames the bookmark on the server. Success updates the local name and makes the returned
     * bookmark current.
     */
    private fun updateBookmarkName(id: Int, name: String) {
        val newBookmark = BookmarkRequest(
            id = id,
            name = name
        )

        bookmarkDisposable?.dispose()
        _loadingLiveData.value = true

        bookmarkDisposable = bookmarkRepository
            .updateBookmark(newBookmark)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onBookmarkNameUpdateSuccess(id, name, it) },
                { onBookmarkNameUpdateFailed() }
            )
    }

    /**
     * Works only in bookmark context and sends the full current channel list. A failure fires an
     * event that the view can answer with onBookmarkUpdateRetry.
     */
    private fun updateBookmarkChannels() {
        bookmarkId?.let { id ->
            val newBookmark = BookmarkRequest(
                id = id,
                channels = getChannelsToBookmark()
            )

            bookmarkDisposable?.dispose()
            _loadingLiveData.value = true

            bookmarkDisposable = bookmarkRepository
                .updateBookmark(newBookmark)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    ::onBookmarkChannelsUpdateSuccess,
                    { onBookmarkChannelsUpdateFailed() }
                )
        }
    }

    private fun onBookmarkNameUpdateSuccess(id: Int, name: String, bookmark: Bookmark) {
        _loadingLiveData.value = false
        BookmarkManager.updateBookmarkName(id, name)
        hasEditedBookmark = true
        bookmarkId = bookmark.id
        _onUpdateTitleLiveEvent.value = Pair(name, true)
    }

    private fun onBookmarkChannelsUpdateSuccess(bookmark: Bookmark) {
        _loadingLiveData.value = false
        BookmarkManager.updateBookmark(bookmark)
        hasEditedBookmark = true
    }

    private fun onBookmarkNameUpdateFailed() {
        _loadingLiveData.value = false
        _messageLiveEvent.value = R.string.cant_update_bookmark_name
    }

    private fun onBookmarkChannelsUpdateFailed() {
        _loadingLiveData.value = false
        _bookmarkChannelsUpdateFailedLiveEvent.call()
    }

    /**
     * position is the iteration index over allChannels.values in insertion order, counted before
     * channels with an unknown device or channel id are dropped.
     */
    private fun getChannelsToBookmark(): List<BookmarkChannel> {
        return allChannels.values.mapIndexedNotNull { position, it ->
            val (deviceId, channelIndex) = it.channelPair
            val device = VideoManager.getVideoDeviceByDeviceId(deviceId)

            device
                ?.getChannelByIndex(channelIndex)
                ?.id
                ?.let { channelId ->
                    BookmarkChannel(
                        videoId = device.getId,
                        channelId = channelId,
                        position = position,
                        deviceId = deviceId
                    )
                }
        }
    }

    /*
     *  Commands to stop
     */
    private fun groupChannelsByDeviceId(channelsPair: List<ChannelPair>): Map<String, List<Int>> {
        // For example, (A,1), (B,2) and (A,3) give {A=[1,3], B=[2]}.
        return channelsPair
            .groupBy { it.deviceId }
            .mapValues { (_, pairs) -> pairs.map { it.channelIndex } }
    }

    /**
     * Stop channel/stream
     */
    private fun stopChannelsByDevice(channelsMap: Map<String, List<Int>>) {
        // Unknown device ids are skipped.
        channelsMap.forEach { (deviceId, channelIndexes) ->
            VideoManager.getVideoDeviceByDeviceId(deviceId)?.forceStopChannels(*channelIndexes.toIntArray())
        }
    }

    fun clearPtzController() {
        ptzController = null
    }

    /**
     * Requests a PTZ controller for the channel. A PtzCommand result is kept for the ptz methods,
     * any other result is ignored, and an error shows a dialog and closes the PTZ layout.
     */
    private fun initPtzController(
        device: VideoDevice,
        channelIndex: Int = 0
    ) {

        device.channelOperation(
            ChannelOperation.PTZ_CONTROLLER,
            channelIndex
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                ptzDisposable?.dispose()

                when (response) {
                    is PtzCommand -> {
                        ptzController = response
                        Timber.tag("PLAYBACK")
                            .d("Initializing ptz controller at channel: ${device.getChannelByIndex(channelIndex)?.name}")
                    }
                }
            }, { error ->
                ptzDisposable?.dispose()
                _errorDialogLiveEvent.value = R.string.operation_default_error_try_again
                _closePtzLayout.call()
                Timber.tag("PLAYBACK").e(error)
            }).also { ptzDisposable = it }
    }

    /**
     * Handles PTZ Iris command
     * @param cmd iris command, 0 or 1
     */
    fun ptzHandleIrisButton(cmd: Int) {
        // A button press sends start and then stop at once, giving a single step; other commands
        // are only logged.
        when (cmd) {
            0, 1 -> {
                ptzController?.iris(cmd, true)
                ptzController?.iris(cmd, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Iris command")
        }
    }

    /**
     * Handles PTZ Focus command
     * @param cmd focus command, 0 or 1
     */
    fun ptzHandleFocusButton(cmd: Int) {
        // Uses the same start-then-stop step as ptzHandleIrisButton, for focus.
        when (cmd) {
            0, 1 -> {
                ptzController?.focus(cmd, true)
                ptzController?.focus(cmd, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Focus command")
        }
    }

    /**
     * Handles PTZ Zoom command
     * @param cmd zoom command, 0 or 1
     */
    fun ptzHandleZoomButton(cmd: Int) {
        // Uses the same start-then-stop step as ptzHandleIrisButton, for zoom.
        when (cmd) {
            0, 1 -> {
                ptzController?.zoom(cmd, true)
                ptzController?.zoom(cmd, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Zoom command")
        }
    }

    /**
     * Handles PTZ at device
     * @param cmd direction, 1, 2, 4 or 8
     * @param speed PTZ speed
     */
    fun ptzHandleJoystickArrows(cmd: Int, speed: Int) {
        // Moves one step in a direction and then stops; other values are ignored without logging.
        when (cmd) {
            1, 2, 4, 8 -> {
                ptzController?.move(cmd, speed)
                ptzController?.stop()
            }
            else -> return
        }
    }

    /**
     * Moves continuously until stopMovePtz is called.
     */
    fun movePtz(dir: Int, speed: Int) {
        ptzController?.move(dir, speed)
    }

    fun stopMovePtz() {
        ptzController?.stop()
    }

    /**
     * Handles PTZ Zoom slider
     * @param cmd 0 or 1 to start zooming, -1 to stop
     */
    fun ptzHandleZoomSlider(cmd: Int) {
        // 0 or 1 starts zooming, which continues until -1 stops both directions.
        when (cmd) {
            0, 1 -> {
                ptzController?.zoom(cmd, true)
            }

            -1 -> {
                ptzController?.zoom(1, false)
                ptzController?.zoom(0, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Zoom command")
        }
    }

    /**
     * Handles PTZ Focus slider
     * @param cmd 0 or 1 to start focusing, -1 to stop
     */
    fun ptzHandleFocusSlider(cmd: Int) {
        // 0 or 1 starts focusing, which continues until -1 stops both directions.
        when (cmd) {
            0, 1 -> {
                ptzController?.focus(cmd, true)
            }

            -1 -> {
                ptzController?.focus(0, false)
                ptzController?.focus(1, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Focus command")
        }
    }

    /**
     * Handles PTZ Iris slider
     * @param cmd 0 or 1 to start the iris change, -1 to stop
     */
    fun ptzHandleIrisSlider(cmd: Int) {
        // 0 or 1 starts the iris change, which continues until -1 stops both directions.
        when (cmd) {
            0, 1 -> {
                ptzController?.iris(cmd, true)
            }

            -1 -> {
                ptzController?.iris(0, false)
                ptzController?.iris(1, false)
            }
            else -> Timber.tag("PLAYBACK").e("Invalid PTZ Iris command")
        }
    }

    /**
     * Handles PTZ Osd menu
     */
    fun ptzHandleOsdMenu(cmd: Int) {
        ptzController?.callPtzFunction(cmd)
    }

    /**
     * Handles PTZ Preset menu
     */
    fun ptzHandlePreset(cmd: Int, presetId: Int) {
        // Also false when no controller is set.
        _ptzCommandResultLiveEvent.value =
            ptzController?.callPtzFunction(cmd, presetId = presetId) == true
    }

    /**
     * Handles PTZ Tour menu
     */
    fun ptzHandleTour(cmd: Int, tourId: Int) {
        // Tours always go through the TOUR function, with cmd as the last parameter
        _ptzCommandResultLiveEvent.value = ptzController?.callPtzFunction(PtzCommand.TOUR, tourId, startStopTour = cmd)
    }

    /**
     * Handles PTZ Scan menu
     */
    fun ptzHandleScan(cmd: Int, scanId: Int) {
        // cmd selects the function and scanId is passed positionally; the result is null when no
        // controller is set.
        _ptzCommandResultLiveEvent.value = ptzController?.callPtzFunction(cmd, scanId)
    }

    fun ptzHandlePattern(cmd: Int, patternId: Int) {
        _ptzCommandResultLiveEvent.value = ptzController?.callPtzFunction(cmd, patternId)
    }

    fun ptzHandlePan(cmd: Int) {
        _ptzCommandResultLiveEvent.value = ptzController?.callPtzFunction(cmd)
    }

    /**
     * True when the device reports a non-zero local channel count at least equal to the channel
     * index. An unknown device, an unknown count or an empty cell logs and returns false.
     */
    fun isCurrentChannelAnalog(): Boolean {
        getChannelsOnScreen().first().second?.channelPair?.let { (deviceId, channel) ->
            VideoManager.getVideoDeviceByDeviceId(deviceId)?.getVideoDeviceModel?.localChannelsCount?.let { localChannelsCount ->
                return localChannelsCount != 0 && localChannelsCount >= channel
            }
        }
        Timber.tag("PLAYBACK").e("Unable to get channel informations")
        return false
    }

    /**
     * With a known deviceId, only that device is handled; an unknown or missing id falls back to
     * every vehicle device in the channel list.
     */
    fun handleGpsSubscribe(isToSubscribe: Boolean, deviceId: String? = null) {

        (if (deviceId != null) VideoManager.getVideoDeviceByDeviceId(deviceId)?.let {
            listOf(
                it
            )
        }
            ?: getVehicleDevices() else getVehicleDevices())
            .forEach { device ->
                when (isToSubscribe) {
                    true -> subscribeGpsCallback(device)
                    false -> unsubscribeGpsCallback(device)
                }
            }
    }

    /**
     * Unsubscribes GPS for each listed device that is a vehicle and no longer has channels in the
     * list.
     */
    private fun handleVehicleChannelRemove(
        deviceList: List<String>
    ) {
        for (deviceId in deviceList) {
            if (deviceId in getVehicleDevicesIds()) {
                continue
            }

            Pair(
                GpsOperations.REMOVE,
                GpsData(deviceId)
            )

            VideoManager.getVideoDeviceByDeviceId(deviceId)?.getVideoDeviceModel?.isVehicle?.takeIf { it }
                ?.also {
                    handleGpsSubscribe(isToSubscribe = false, deviceId = deviceId)
                }
        }
    }

    /**
     * Handles one GPS reading. An invalid antenna unsubscribes the device, but the reading is
     * still posted below while the device has channels in the list. A device no longer listed has
     * its GPS entry disposed. postValue lets this run off the main thread.
     */
    private fun handleGpsCallback(gpsData: Pair<String, GpsInfo>) {
        VideoManager.getVideoDeviceByDeviceId(gpsData.first)?.let { videoDevice ->

            // Desmarca o registrador quando o GPS não está válido
            if (!gpsData.second.antennaState) {
                Pair(
                    GpsOperations.ERROR,
                    GpsData(videoDevice.getName)
                )

                unsubscribeGpsCallback(videoDevice)
            }

            //Verifica se a câmera está presente em getVehicleDevices()
            if (getVehicleDevices().any { it.getDeviceId == videoDevice.getDeviceId }) {
                _gpsDataLiveData.postValue(
                    Pair(
                        GpsOperations.GPS_CALLBACK,
                        GpsData(
                            videoDevice.getDeviceId,
                            GpsInfo(
                                longitude = gpsData.second.longitude,
                                latitude = gpsData.second.latitude,
                                height = gpsData.second.height,
                                speed = gpsData.second.speed,
                                antennaState = gpsData.second.antennaState
                            )
                        )
                    )
                )
            } else {
                gpsDisposables[videoDevice.getDeviceId]?.dispose()
            }
        }
    }

    /**
     * Replaces the device's entry with a new subscription whose readings go to handleGpsCallback.
     * An error posts ERROR with the device name.
     */
    private fun subscribeGpsCallback(
        device: VideoDevice
    ) {
        gpsDisposables[device.getDeviceId] = device.channelOperation(
            ChannelOperation.SUBSCRIBE_GPS_CALLBACK,
            subject = PublishSubject.create(),
            gpsCallback = ::handleGpsCallback
        )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({}, {
                _gpsDataLiveData.postValue(
                    Pair(
                        GpsOperations.ERROR,
                        GpsData(device.getName)
                    )
                )
            })
    }

    /**
     * Stores the unsubscribe request under the device id; the request disposes that entry once it
     * ends, and errors are only logged.
     */
    private fun unsubscribeGpsCallback(
        device: VideoDevice
    ) {
        gpsDisposables[device.getDeviceId] =
            device.channelOperation(
                ChannelOperation.UNSUBSCRIBE_GPS_CALLBACK
            )
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doAfterTerminate {
                    gpsDisposables[device.getDeviceId]?.dispose()
                }
                .subscribe({}, {
                    Timber.e(it)
                })
    }

    /**
     * Downloads the first visible channel's clip between the given times. With needToSave the
     * result is copied to the gallery and its Uri reported. Otherwise the downloaded path is kept
     * and Uri.EMPTY marks the share case, which sends the path to the view. Errors use the NetSDK
     * message when there is one, and otherwise a download or share error.
     */
    fun downloadOrShareVideo(eventStartTime: Long?, eventEndTime: Long?, needToSave: Boolean) {
        val firstVisibleChannel =
            getFirstVisibleChannel() ?: return
        val channelHelper =
            firstVisibleChannel.second ?: return
        val (deviceId, channelIndex) = channelHelper.channelPair ?: return

        _loadingLiveData.value = true
        // A null path means no file could be prepared, so the error is reported without contacting
        // the device.
        var filePath = FileManager.createFileForDownload(deviceId, channelIndex, needToSave)
        if (filePath != null) {
            val device = VideoManager.getVideoDeviceByDeviceId(deviceId)
            val channel = device?.getChannelByIndex(channelIndex)

            downloadVideoDisposable?.dispose()

            downloadVideoDisposable = device?.channelOperation(
                operation = ChannelOperation.DOWNLOAD_BY_DATA_TYPE,
                channelIndex = channelIndex,
                startTime = eventStartTime,
                endTime = eventEndTime,
                needToSave = needToSave,
                saveFileName = filePath,
            )
                ?.flatMap {
                    val downloadedPath = it as String
                    if (needToSave && channel != null) {
                        FileManager.saveMp4File(
                            filePath = downloadedPath,
                            channel = channel,
                            ctx = GuardianApplication.applicationContext()
                        )
                    } else {
                        filePath = downloadedPath
                        Single.just(Uri.EMPTY)
                    }
                }?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    downloadVideoDisposable?.dispose()
                    if (it != Uri.EMPTY) {
                        _downloadLiveEvent.value = Pair(R.string.video_saved_on_gallery, it)
                    } else {
                        _shareLiveEvent.value = filePath
                    }
                    _loadingLiveData.value = false
                }, { error ->
                    downloadVideoDisposable?.dispose()
                    _shareOrDownloadErrorliveEvent.value =
                        getErrorMessage(error)
                            ?: if (needToSave) R.string.download_error else R.string.share_error

                    _loadingLiveData.value = false
                })
        } else {
            _shareOrDownloadErrorliveEvent.value = if (needToSave) {
                R.string.download_error
            } else {
                R.string.share_error
            }
            _loadingLiveData.value = false
        }
    }

    /**
     * Only a NetSDKException carries a message resource here; other errors return null so the
     * caller picks its own message.
     */
    private fun getErrorMessage(throwable: Throwable): Int? {
        return if (throwable is NetSDKException) {
            throwable.messageResource
        } else {
            null
        }
    }
}
