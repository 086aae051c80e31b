package br.com.pelretra.guardianrefactor.modules.video.playback

import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.amt.AlarmManager
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.modules.gps.enums.GpsOperations
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.AudioViewState
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.MosaicHelper
import br.com.pelretra.guardianrefactor.utils.enums.BottomLayout
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.models.TimelineChannelRecords
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable

class PlaybackViewModel : ViewModel() {

    // region SINGLE VIEW LOGIC

    var isSingleView = false
        set(value) {
            // The backing field is set before the LiveData, so an observer reading isSingleView in
            // its callback already sees the new value. LiveData.setValue must run on the main
            // thread.
            field = value
            _singleViewLiveData.value = value
        }

    private val _singleViewLiveData = MutableLiveData<Boolean>()
    val singleViewLiveData: LiveData<Boolean> = _singleViewLiveData
    // endregion

    // region ALARM OUTPUTS

    var alarmOutputs: MutableList<AlarmOutputItem> = mutableListOf()

    val alarmOutputsListLiveData: LiveData<List<AlarmOutputItem>>

    val alarmOutputsErrorLiveData: LiveData<Int>

    val updateAlarmOutputsToggleButtonLiveData: LiveData<Boolean>
    // endregion

    // region PTZ VARIABLES
    val closePtzLayout: SingleLiveEvent<Unit>
    val ptzCommandResultLiveEvent: SingleLiveEvent<Boolean>
    // endregion

    // region MOSAIC
    private var allChannels: LinkedHashMap<Int, ChannelHelper>
    val loadingLiveData: LiveData<Boolean>

    val currentGridSizeLiveData: LiveData<Int>

    val errorMessageLiveEvent: LiveData<Pair<String, Int>>

    val errorDialogLiveEvent: LiveData<Int>

    val singleChannelOptionsLiveEvent: LiveData<ChannelStateEnum>

    val showSnackbarLiveEvent: LiveData<Pair<Int, Uri>>

    val isRecordingLiveData: LiveData<Boolean>

    val channelsLiveData: LiveData<MosaicHelper>

    val enableTimelineLiveData: LiveData<Boolean>

    private val _timelineScrollLiveData = MutableLiveData<Pair<Long, Boolean>>()
    val timelineScrollLiveData: LiveData<Pair<Long, Boolean>> = _timelineScrollLiveData

    val updateTimelineEventsLiveData: MutableLiveData<Set<TimelineChannelRecords>>
    val removeTimelineEventsLiveData: MutableLiveData<Set<ChannelPair>>

    val showTrashCanLiveData: LiveData<Boolean>

    val isStreamQualityHDLiveEvent: LiveData<Boolean>

    val channelAudioStateLiveData: LiveData<AudioViewState>

    val showGrid16WarnLiveEvent: LiveData<Boolean>

    val isPlayingLiveEvent: LiveData<Boolean>

    val videoControlsLiveEvent: LiveData<Pair<VideoControlsHelper, Boolean>>

    val isSpeedChangedLiveEvent: LiveData<PlaybackSpeed>

    val messageLiveEvent: LiveData<Int>

    val onUpdateTitleLiveEvent: LiveData<Pair<String, Boolean>>

    val onRemoveBookmarkLiveEvent: LiveData<Int>

    private val _isBookmarkContextLiveEvent: SingleLiveEvent<Boolean>
    val isBookmarkContextLiveEvent: LiveData<Boolean>

    val bookmarkUpdateFailedLiveEvent: LiveData<Unit>

    val onSingleChannelClick: LiveData<Pair<Int, Boolean>>

    val gpsDataLiveData: LiveData<Pair<GpsOperations, GpsData>>

    val downloadLiveEvent: LiveData<Pair<Int, Uri>>

    val shareLiveEvent: LiveData<String>

    val shareOrDownloadErrorliveEvent: LiveData<Int>

    var currentVideoMode: VideoMode
        private set

    var bookmarkId: Int? = null
        /**
         * Every assignment, including back to null, republishes whether a bookmark is active. That
         * is how observers learn that bookmark context ended.
         */
        private set(value) {
            field = value
            _isBookmarkContextLiveEvent.value = value != null
        }

    var bookmarkIdList: ArrayList<Int>

    fun getBookmarkName(): String? = bookmarkId?.let {
        BookmarkManager.getBookmarkById(it)?.name
    }

    fun isInBookmarkContext() = bookmarkId != null

    private var hasEditedBookmark = false
    fun setHasEditedBookmark(hasEditedBookmark: Boolean) {
        this.hasEditedBookmark = hasEditedBookmark
    }

    fun getHasEditedBookmark(): Boolean {
        // An edit flag left over from an earlier bookmark is ignored once bookmarkId is cleared,
        // without resetting hasEditedBookmark.
        return hasEditedBookmark && bookmarkId != null
    }

    private var bookmarkDisposable: Disposable? = null
    private var alarmOutputsDisposables: Disposable? = null
    var isFromAdvancedSearch = false

    fun isSelecting(): Boolean {
        var isSelecting = false
        // True if any channel is selected; an empty map yields false.
        allChannels.values.forEach { if (it.isSelected()) isSelecting = true }
        return isSelecting
    }

    var currentLayout: BottomLayout

    // endregion

    // region ON CLASS DESTROYED ================================

    private var connectionDisposables: LinkedHashMap<String, Disposable>
    private var alarmDisposables: CompositeDisposable

    /**
     * Disposes every subscription this model owns, so none keeps running after the screen is gone.
     */
    override fun onCleared() {
        bookmarkDisposable?.dispose()
        alarmDisposables.dispose()
        alarmOutputsDisposables?.dispose()
        connectionDisposables.values.forEach { it.dispose() }
        // Clearing the map drops the disposed handles so none is disposed or looked up again.
        connectionDisposables.clear()
        super.onCleared()
    }

    // endregion

    private var lastTotalPages: Int = 0
    var totalPages: Int = 0
        set(value) {
            // Keeps the previous page count before updating
            lastTotalPages = field
            field = value
        }
    var selectedPage: Int = 0

    /**
     * An empty slot, or a device or channel that no longer resolves in VideoManager, counts as not
     * playing. The result is false when nothing on screen is resolvable.
     */
    fun getHasChannelsPlaying(): Boolean =
        getChannelsOnScreen().map {
            it.second?.channelPair
        }.any { playingChannel ->
            playingChannel?.run {
                VideoManager.getVideoDeviceByDeviceId(deviceId)?.getChannelByIndex(channelIndex)
                    ?.isPlaying()
            } ?: false
        }

    fun getFirstVisibleChannel(): Pair<Int, ChannelHelper?>? {
        // Returns the slot number and channel of the first occupied slot, or null when every
        // on-screen slot is empty.
        return getChannelsOnScreen().firstOrNull { it.second != null }
    }

    fun getFirstVisibleDevice(): VideoDevice? {
        return getFirstVisibleChannel()?.second?.run {
            channelPair?.deviceId?.let { VideoManager.getVideoDeviceByDeviceId(it) }
        }
    }

    fun getAllChannelsList(): List<Pair<Int, ChannelHelper?>> =
        allChannels.entries.map { Pair(it.key, it.value) }.sortedBy { it.first }

    /**
     * An empty list becomes null, so callers test only for null to know there are no alarm
     * devices.
     */
    fun getAlarmDevices(): List<AlarmDevice>? = AlarmManager.getAlarmDevices().let {
        if (it.isEmpty()) null else it
    }

    /**
     * Device ids are de-duplicated before lookup, so a device with several channels appears once.
     * Ids that no longer resolve are dropped.
     */
    fun getVehicleDevices(): List<VideoDevice> =
        getAllChannelsList().mapNotNull {
            it.second?.channelPair?.deviceId
        }.distinct().mapNotNull {
            VideoManager.getVideoDeviceByDeviceId(it)
        }.filter {
            it.getVideoDeviceModel.isVehicle
        }

    /**
     * Same as getVehicleDevices, but limited to channels currently on screen.
     */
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
     * Until a timeline scroll has been posted, getCurrentUserTime() stands in for the timeline
     * position.
     */
    fun getTimelineCurrentTime(): Long = _timelineScrollLiveData.value?.first
        ?: getCurrentUserTime()

    fun isPlayingSingleView(): Boolean = isSingleView && getHasChannelsPlaying()

    fun getHasChannelsOnScreenWithAlarmOutputs(): Boolean =
        getVideoDevicesOnScreen.any {
            // A device qualifies if it has either local alarm outputs or a multibox.
            it.getVideoDeviceModel.hasLocalAlarm || it.getVideoDeviceModel.hasMultibox
        }
}
