package br.com.pelretra.guardianrefactor.modules.video.playback

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.modules.gps.enums.GpsOperations
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.modules.ptz.PtzCommand
import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.AudioViewState
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.MosaicHelper
import br.com.pelretra.guardianrefactor.utils.enums.BottomLayout
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.models.HighlightDatesModel
import br.com.pelretra.guardianrefactor.utils.network.repositories.BookmarkRepository
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.TimelineChannelRecords
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.Calendar

class PlaybackViewModel : ViewModel() {

    private var isClosing = false

    private var connectionDisposables = LinkedHashMap<String, Disposable>()
    internal var playDisposables = LinkedHashMap<ChannelPair, Disposable>()
    private var fetchPlayInfoDisposables = LinkedHashMap<ChannelPair, Disposable>()
    private var generalDisposables = CompositeDisposable()
    private var bookmarkDisposable: Disposable? = null
    private var alarmDisposables = CompositeDisposable()
    private var alarmOutputsDisposables: Disposable? = null
    private var currentTimeDisposable: Disposable? = null
    private var downloadVideoDisposable: Disposable? = null
    private var ptzDisposable: Disposable? = null
    private var gpsDisposables: LinkedHashMap<String, Disposable> = linkedMapOf()
    private var pubSubEvents: PublishSubject<TimelineChannelRecords> = PublishSubject.create()
    /**
     * Declared after pubSubEvents because Kotlin runs property initializers in declaration order,
     * so the subject already exists when this initializer runs. Moving this line above it would
     * make the call see an uninitialized subject.
     */
    private var pubSubEventsDisposable: Disposable = enableTimelineEventsObservable()

    /**
     * The initial value 4 is stored directly without running the setter, so construction neither
     * clears channels nor emits to _currentGridSizeLiveData. Only later assignments do.
     */
    var currentGridSize = 4
        set(value) {
            // The setter runs on every assignment, even when the value is unchanged. It clears the
            // channels first and then stores the grid size being replaced.
            clearAllChannelsTriples()
            // This still reads the old value, because field is overwritten only on the next line.
            // Swapping these two lines would make lastGridSize equal the new size.
            lastGridSize = currentGridSize
            field = value
            _currentGridSizeLiveData.value = value

            // Assigning 16 again shows the warning again for as long as
            // PreferencesHelper.showGrid16Warn stays true.
            if (value == 16 && PreferencesHelper.showGrid16Warn) {
                _showGrid16WarnLiveEvent.value = true
            }
        }

    private var lastGridSize = 4
    private var lastTotalPages: Int = 0

    private val waitingForPlay = mutableListOf<Pair<Int, Boolean>>()

    private var selectedPage = 0

    private var totalPages: Int = 0

    private val _loadingLiveData = MutableLiveData<Boolean>()
    private val _singleViewLiveData = MutableLiveData<Boolean>()
    private val _currentGridSizeLiveData = MutableLiveData<Int>()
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
     * Starts at IDLE so observers receive a state before any audio change happens.
     */
    private val _channelAudioStateLiveData = MutableLiveData(AudioViewState.IDLE)
    private val _showGrid16WarnLiveEvent = SingleLiveEvent<Boolean>()
    internal val _isPlayingLiveEvent = SingleLiveEvent<Boolean>()
    internal val _videoControlsLiveEvent =
        SingleLiveEvent<Pair<VideoControlsHelper, Boolean>>()
    private val _isSpeedChangedLiveEvent = SingleLiveEvent<PlaybackSpeed>()
    private val _messageLiveEvent = SingleLiveEvent<Int>()
    private val _onUpdateTitleLiveEvent = SingleLiveEvent<Pair<String, Boolean>>()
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
    val onUpdateTitleLiveEvent: LiveData<Pair<String, Boolean>> = _onUpdateTitleLiveEvent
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

    private var alarmOutputs = mutableListOf<AlarmOutputItem>()

    /**
     * Built on first use only. Kotlin's default lazy is synchronized, so concurrent first reads
     * still create one instance.
     */
    private val bookmarkRepository: BookmarkRepository by lazy { BookmarkRepository() }

    private var allChannels = linkedMapOf<Int, ChannelHelper>()

    private var updatedPictures = linkedMapOf<Int, Set<Int>>()

    private var currentVideoMode = VideoMode.LIVE

    private var ptzController: PtzCommand? = null

    private val recordedDays = hashMapOf<ChannelPair, Pair<MutableSet<HighlightDatesModel>, MutableSet<Int>>>()

    private var isFromAdvancedSearch: Boolean = false

    private var bookmarkId: Int? = null
    private var bookmarkIdList = arrayListOf<Int>()
    private var hasEditedBookmark: Boolean = false

    private var isSingleView: Boolean = false

    private var currentLayout = BottomLayout.TIMELINE

    /**
     * Recomputed on every read from the device clock, so two reads in one method can differ.
     */
    private val currentUserTime: Long
        get() = Calendar.getInstance().timeInMillis

    private var shouldUpdatePlayedTime: MutableMap<ChannelPair, Boolean> = mutableMapOf()

    /**
     * Emits on every assignment, including the same speed again, so observers must tolerate
     * repeats.
     */
    private var currentSpeed: PlaybackSpeed = PlaybackSpeed.X1
        set(value) {
            field = value
            _isSpeedChangedLiveEvent.value = value
        }

    /**
     * Like currentSpeed, every assignment is pushed to _isRecordingLiveData, even when nothing
     * changed.
     */
    internal var isRecording: Boolean = false
        set(value) {
            field = value
            _isRecordingLiveData.value = value
        }

    /**
     * In single view, selectedPage is used directly as the channel index, and the helper is null
     * when that index is absent from allChannels. In grid view, page p covers indices from
     * currentGridSize * p up to but not including currentGridSize * (p + 1).
     */
    fun getChannelsOnScreen(): List<Pair<Int, ChannelHelper?>> {
        return if (isSingleView) {
            listOf(Pair(selectedPage, allChannels[selectedPage]))
        } else {
            // Keep only the channels that belong to the selected page of the grid
            getAllChannelsList().filter {
                // For example, grid 4 on page 2 keeps indices 8 to 11, and grid 16 on page 0 keeps
                // 0 to 15. The result is empty when the page holds no channels.
                it.first < (currentGridSize * (selectedPage + 1)) && it.first >= (currentGridSize * selectedPage)
            }
        }
    }

    /**
     * Channels without a helper or device id are dropped. Ids are deduplicated before lookup, so a
     * device shared by several on-screen channels is fetched once. Ids that VideoManager cannot
     * resolve are dropped too.
     */
    fun getGetVideoDevicesOnScreen(): MutableSet<VideoDevice> {
        return getChannelsOnScreen().map {
            it.second?.channelPair?.deviceId
        }.filterNotNull().distinct().mapNotNull {
            VideoManager.getVideoDeviceByDeviceId(it)
        }.toMutableSet()
    }

    /**
     * A value that was never set counts as disabled.
     */
    internal fun isTimelineEnabled() = _enableTimelineLiveData.value == true

    /**
     * A value that was never set counts as not playing.
     */
    internal fun isPlaying() = _isPlayingLiveEvent.value == true

    companion object {
        const val TAG = "PLAYBACK"
        internal const val CONSECUTIVE_SAME_RESULTS_LIMIT = 5
    }

}
