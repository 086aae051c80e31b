package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.modules.gps.enums.GpsOperations
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.AudioViewState
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.utils.constants.AppConfiguration
import br.com.pelretra.guardianrefactor.utils.extensions.isNetSDKErrorNotAuthorized
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.PicturesUpdatedData
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoChannelException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class PlaybackViewModel : ViewModel() {

    ////////////////////////
    // Private Properties //
    ////////////////////////
    private val _loadingLiveData = MutableLiveData<Boolean>()
    private val _errorMessageLiveEvent = SingleLiveEvent<Pair<String, Int>>()
    private val _alarmOutputsListLiveData = SingleLiveEvent<List<AlarmOutputItem>>()
    private val _alarmOutputsErrorLiveData = SingleLiveEvent<Int>()

    private val _gpsDataLiveData = MutableLiveData<Pair<GpsOperations, GpsData?>>()

    private lateinit var _channelAudioStateLiveData: MutableLiveData<AudioViewState>
    private lateinit var _messageLiveEvent: SingleLiveEvent<Int>
    private lateinit var _onUpdateTitleLiveEvent: SingleLiveEvent<Pair<String, Boolean>>
    private lateinit var _onRemoveBookmarkLiveEvent: SingleLiveEvent<Int>

    private var bookmarkDisposable: Disposable? = null
    private var alarmOutputsDisposables: Disposable? = null

    ///////////////////////
    // Private variables //
    ///////////////////////
    /**
     * Bookmark variables
     */
    private var bookmarkId: Int? = null

    //Map <ChannelIndex, ChannelHelper>
    private lateinit var allChannels: LinkedHashMap<Int, ChannelHelper>
    private var totalPages = 0
    private var selectedPage = 0
    private var isSingleView = false
    private var lastTotalPages = 0

    private var currentGridSize = 0

    private lateinit var updatedPictures: LinkedHashMap<Int, Set<Int>>

    private lateinit var currentVideoMode: VideoMode

    private lateinit var connectionDisposables: LinkedHashMap<String, Disposable>
    private lateinit var generalDisposables: CompositeDisposable

    private fun List<AlarmOutputItem>.sortItems(): List<AlarmOutputItem> {
        // Ordena os itens por deviceId, alarmId, alarmState e hasError
        val items = sortedWith(
            compareBy<AlarmOutputItem>({ it.deviceId }, { it.alarmId }, { it.alarmState }, { it.hasError })
        )
        return items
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
        _loadingLiveData.value = true

        val items = getAlarmOutputsList()
        // Cancels any earlier request still running, so its late result cannot replace this one's
        // list or loading state.
        alarmOutputsDisposables?.dispose()

        // Each device's request is resumed on its own, so one unreachable device only marks its
        // items. An authorization error is passed on and fails the whole zip, which then shows the
        // not-authorized message.
        alarmOutputsDisposables = Single.zip(
            getVideoDevicesOnScreen.map { videoDevice ->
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
                            // filter returns the same item objects, so setting hasError here
                            // changes the entries in items that are published later.
                            items.filter { item -> (item.deviceId == videoDevice.getDeviceId) }
                                .onEach { item -> item.hasError = true }
                            // Emits the error object rather than Unit, so the doOnSuccess check
                            // below leaves hasError set to true for this device.
                            Single.just<Any>(error)
                        }
                    }.doOnSuccess { response ->
                        if (response == Unit) {
                            items.filter { item -> (item.deviceId == videoDevice.getDeviceId) }
                                .onEach { item -> item.hasError = false }
                        }
                    }
            }
        ) { Unit }.subscribe({
            _loadingLiveData.value = false
            // With no items, only the error message is sent and no list is published.
            if (items.isEmpty()) {
                _alarmOutputsErrorLiveData.value = R.string.no_devices_with_alarm_outputs
                return@subscribe
            }
            // A single remaining item is shown already expanded.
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
        // Negative ids are ignored. An id with no matching bookmark leaves the current selection
        // and title unchanged.
        if (id < 0) return

        BookmarkManager.getBookmarkById(id)?.let {
            setBookmarkId(id)
            _onUpdateTitleLiveEvent.value = Pair(it.name, true)
        }
    }

    /**
     * Updates the name of the selected bookmark or creates a new one
     */
    fun onSaveBookmarkName(name: String) {
        // A new bookmark is created when no id is selected, and also when the selected id no
        // longer resolves in BookmarkManager.
        bookmarkId?.let { id -> BookmarkManager.getBookmarkById(id)?.let { updateBookmarkName(it.id, name) } }
            ?: createNewBookmark(name)
    }


    /**
     * Removes current selected bookmark
     */
    fun onRemoveBookmark() {
        // Throws if called without a selected bookmark.
        val id = bookmarkId ?: throw IllegalArgumentException("Bookmark id cannot be null")
        bookmarkDisposable?.dispose()
        _loadingLiveData.value = true
        bookmarkDisposable = bookmarkRepository.deleteBookmark(id).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                _loadingLiveData.value = false
                // The local bookmark is removed only after the repository delete succeeds. A
                // failed delete leaves it in place.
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


    fun getUpdatedPictures() = PicturesUpdatedData(updatedPictures)

    fun setSelectedPlaybackTime(timestamp: Long) =
        scrollTimelineTo(timestamp, VideoMode.PLAYBACK)

    fun setSelectedChannels(selectedChannels: List<ChannelPair>, isSingleView: Boolean) {
        // Keeps the isLoadingVideo flag of channels that stay selected, matched by channelPair.
        // Newly added channels start as not loading.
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

        // Keys are positions in selectedChannels (0..n-1), in selection order.
        allChannels = linkedMapOf(*channels)
        updateTitle()

        updateSingleView(isSingleView)
        updateChannelsLiveData(isSingleView = isSingleView)
    }

    fun updateGridSize(size: Int) {
        // Both values are read before setCurrentGridSize, so they describe the layout in use
        // before the change. With no channel on screen, the start index falls back to
        // allChannels.size.
        val initialChannelCellIndex = getChannelsOnScreen().firstOrNull()?.first ?: run { allChannels.size }
        val currentChannels = getChannelsOnScreen()

        setCurrentGridSize(size)
        updateSingleView(false, false)
        updateChannelsLiveData(initialChannelCellIndex, false, currentChannels)
        FirebaseAnalyticsHelper.sendVisualizationSelectedGridEvent(size)
    }

    fun runSingleViewOperation(
        operation: ChannelOperation,
        currentVideoSpeed: PlaybackSpeed? = null,
        newVideoSpeed: PlaybackSpeed? = null,
    ) {
        // Single-view operations need exactly one channel on screen. Any other count reports the
        // default error.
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
            // surfaceView, isPanoramicActivated.
            val (channelPair, surfaceView, isPanoramicActivated) = this

            val (deviceId, channelNumber) = channelPair

            val videoDevice = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: run {
                _errorMessageLiveEvent.value = Pair("", R.string.default_error_message)
                return
            }

            when (operation) {
                // When isPanoramicActivated is null, the picture and record operations do nothing
                // and report no error.
                ChannelOperation.PICTURE -> isPanoramicActivated?.let { panoramicEnable ->
                    getPictureFromCurrentChannel(videoDevice, channelNumber, panoramicEnable)
                }

                ChannelOperation.ENABLE_AUDIO -> enableAudio(videoDevice, channelNumber)
                ChannelOperation.ENABLE_TWO_WAY_AUDIO -> enableTwoWayAudio(videoDevice, channelNumber)
                ChannelOperation.DISABLE_AUDIO -> disableAudio(videoDevice, channelNumber)
                ChannelOperation.DISABLE_TWO_WAY_AUDIO -> disableTwoWayAudio(videoDevice)
                ChannelOperation.START_RECORD -> isPanoramicActivated?.let { panoramicEnable ->
                    recordChannel(
                        videoDevice, channelNumber, panoramicEnable
                    )
                }

                ChannelOperation.STOP_RECORD -> isPanoramicActivated?.let { panoramicEnable ->
                    stopRecordChannel(
                        videoDevice, channelNumber, panoramicEnable
                    )
                }

                // A stream quality change resets the audio state and stops the timeline before the
                // channels on screen are reloaded.
                ChannelOperation.UPDATE_LIVE_STREAM_QUALITY, ChannelOperation.UPDATE_PLAYBACK_STREAM_QUALITY -> {
                    _channelAudioStateLiveData.value = AudioViewState.IDLE
                    stopTimeline()
                    refreshPlayingChannels(getChannelsOnScreen(), operation)
                }

                ChannelOperation.PTZ_CONTROLLER -> initPtzController(videoDevice, channelNumber)

                ChannelOperation.FRAME_ADVANCE -> advanceFrame(videoDevice, channelNumber)

                ChannelOperation.CHANGE_SPEED -> {
                    // Unlike the other operations, a missing speed or surface throws instead of
                    // posting an error message.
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


    fun updateChannelsPage(
        page: Int, lastVisibleChannels: List<Pair<Int, ChannelHelper?>>? = null,
    ) {

        // Pending subscriptions and timeline events are cleared and recording is turned off before
        // the page changes.
        generalDisposables.clear()
        disableTimelineEventsObservable()
        setRecording(false)

        val channels = (lastVisibleChannels
            ?: getChannelsOnScreen()).mapNotNull { (index, channel) ->
            channel?.let {
                Pair(
                    index, channel
                )
            }
        }

        // keys is a live view of connectionDisposables. The differences below are taken before
        // setupConnectionObservables changes that map.
        val beforeUpdateDevicesIds = connectionDisposables.keys
        val oldPage = selectedPage

        selectedPage = page

        val afterUpdateDevicesIds =
            getChannelsOnScreen().mapNotNull { it.second?.channelPair?.deviceId }.toSet()

        // Devices that are no longer on screen get disconnected, and only newly visible ones get
        // connected. Devices on both pages keep their connection.
        val devicesToDisconnect = beforeUpdateDevicesIds - afterUpdateDevicesIds
        val devicesToConnect = afterUpdateDevicesIds - beforeUpdateDevicesIds

        // When a single channel was shown and the page or page count changed, that channel's audio
        // and two-way audio are turned off first.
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

        // When no device is left on screen, the GPS view is focused with no data.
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

        // Live mode resumes at the user's current time, and playback resumes at the timeline
        // position, so switching pages keeps the same moment.
        val time = if (VideoMode.isLive(currentVideoMode)) getCurrentUserTime() else getTimelineCurrentTime()

        stopTimeline()
        scrollTimelineTo(time, currentVideoMode)
        refreshPlayingChannels(
            channels, if (currentVideoMode == VideoMode.LIVE) ChannelOperation.PLAY
            else ChannelOperation.PLAYBACK, fixTimes = true,
            isComeBackFromLive = VideoMode.isLive(currentVideoMode)
        )
    }


}
