package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.bookmark.models.Bookmark
import br.com.pelretra.guardianrefactor.bookmark.models.BookmarkChannel
import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.network.models.BookmarkRequest
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.AudioState
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoException
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.Pair
import kotlin.Unit

class PlaybackViewModel : ViewModel() {

    /**
     *  General
     */
    private val _loadingLiveData = MutableLiveData<Boolean>()
    private var generalDisposables = CompositeDisposable()
    private var bookmarkDisposable: Disposable? = null
    private var bookmarkId: Int? = null
    var hasEditedBookmark = false
    var isSingleView = false
    private var allChannels = LinkedHashMap<Int, ChannelHelper>()
    private lateinit var currentVideoMode: VideoMode
    private val _onUpdateTitleLiveEvent = SingleLiveEvent<Pair<String?, Boolean>>()
    private val _messageLiveEvent = SingleLiveEvent<Int>()
    private val _bookmarkChannelsUpdateFailedLiveEvent = SingleLiveEvent<Unit>()

    /**
     * Runs only in single view. `first` throws if no on-screen channel has this index, so the
     * channel must already be on screen. Returns early when the device id is unknown.
     */
    private fun checkIfShouldEnableAudio(deviceId: String, channelIndex: Int) {
        if (isSingleView) {
            val channel = getChannelsOnScreen()
                .first { it.second?.channelPair?.channelIndex == channelIndex }
            val videoDevice = channel.second
            val device = VideoManager.getVideoDeviceByDeviceId(deviceId) ?: return
            val currentChannel = videoDevice?.channelPair?.deviceId
                ?.let { VideoManager.getVideoDeviceByDeviceId(it) }
                ?.getChannels
                ?.firstOrNull { it.index == videoDevice.channelPair?.channelIndex }
            when {
                // Two-way audio is checked first, so a pending two-way request wins over a pending
                // channel audio request.
                device.twoWayAudioState == AudioState.SHOULD_ENABLE -> enableTwoWayAudio(
                    device,
                    channelIndex
                )
                currentChannel?.audioState == AudioState.SHOULD_ENABLE -> enableAudio(
                    device,
                    channelIndex
                )
                // When nothing is enabled, any leftover state on both the device and the channel
                // is reset to DISABLED.
                currentChannel?.audioState != AudioState.ENABLED && device.twoWayAudioState != AudioState.ENABLED -> {
                    device.twoWayAudioState = AudioState.DISABLED
                    currentChannel?.audioState = AudioState.DISABLED
                }
            }
        }
    }

    private fun updateViewMode(index: Int) {

        // Captured before the view mode flips and the selection clears, so the previous layout can
        // still be passed to updateChannelsLiveData.
        val lastVisibleChannels = getChannelsOnScreen()

        updateTitle()
        // Flips between grid and single view. The default also clears all channel triples.
        updateSingleView(!isSingleView)
        clearSelection()
        updateChannelsLiveData(index, isSingleView, lastVisibleChannels)
    }

    private fun updateTitle() {
        val bookmarkName = getBookmarkName()
        // A bookmark name takes priority over the device name. A grid with no bookmark gets a null
        // title.
        _onUpdateTitleLiveEvent.value = when {
            bookmarkName != null -> Pair(bookmarkName, true)
            isSingleView -> Pair(getFirstVisibleDevice()?.getName, false)
            else -> Pair(null, false)
        }
    }

    private fun updateSingleView(isSingleView: Boolean, updateAllTriples: Boolean = true) {
        this.isSingleView = isSingleView
        if (updateAllTriples) {
            clearAllChannelsTriples()
        }
    }

    private fun getVideoControlHelperState(videoMode: VideoMode? = null): VideoControlsHelper {
        // An explicit mode overrides currentVideoMode. Called without one before currentVideoMode
        // is set, the lateinit read throws.
        return when (videoMode ?: currentVideoMode) {
            VideoMode.LIVE -> if (isSingleView) VideoControlsHelper.LIVE_SINGLE_VIEW else VideoControlsHelper.LIVE_GRID
            VideoMode.PLAYBACK -> if (isSingleView) VideoControlsHelper.PLAYBACK_SINGLE_VIEW else VideoControlsHelper.PLAYBACK_GRID
        }
    }

    // Message resource of a video error, or the given default, or the generic error message
    private fun getErrorText(error: Throwable, defaultMessage: Int? = null): Int {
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
        device
            .channelOperation(ChannelOperation.ZOOM, channelIndex, scaleParams = scaleParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                // Results other than ScaleParams are ignored, so the callback only ever receives
                // scale values.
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
        val newBookmark = Bookmark(
            name = name,
            channels = getChannelsToBookmark()
        )

        // Only one bookmark request is kept in flight. Disposing the previous one drops its
        // callbacks, and loading stays true until the new request finishes.
        bookmarkDisposable?.dispose()
        _loadingLiveData.value = true

        // This subscription lives in bookmarkDisposable rather than generalDisposables, so only
        // the next bookmark call disposes it.
        bookmarkDisposable = getBookmarkRepository()
            .createBookmark(newBookmark)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    _loadingLiveData.value = false
                    BookmarkManager.updateBookmark(it)

                    hasEditedBookmark = true
                    // Remembered so that later channel updates target the bookmark just created.
                    bookmarkId = it.id
                    _onUpdateTitleLiveEvent.value = Pair(name, true)
                },
                {
                    _loadingLiveData.value = false
                    _messageLiveEvent.value = R.string.cant_register_bookmark
                }
            )
    }

    private fun updateBookmarkName(id: Int, name: String) {
        val newBookmark = BookmarkRequest(
            id = id,
            name = name
        )

        bookmarkDisposable?.dispose()
        _loadingLiveData.value = true

        bookmarkDisposable = getBookmarkRepository()
            .updateBookmark(newBookmark)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onBookmarkNameUpdateSuccess(id, name, it) },
                { onBookmarkNameUpdateFailed() }
            )
    }

    private fun updateBookmarkChannels() {
        // Does nothing until a bookmark id is known, either from creation or a name update.
        bookmarkId?.let { id ->
            val newBookmark = BookmarkRequest(
                id = id,
                channels = getChannelsToBookmark()
            )

            bookmarkDisposable?.dispose()
            _loadingLiveData.value = true

            bookmarkDisposable = getBookmarkRepository()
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
        // Taken from the response rather than the requested id.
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
        // Reported as a bare event rather than a message resource, so the view decides how to
        // react.
        _bookmarkChannelsUpdateFailedLiveEvent.call()
    }

    private fun getChannelsToBookmark(): List<BookmarkChannel> {
        // Position is the index in allChannels insertion order, counted before channels are
        // skipped. A channel whose device or channel id can't be found leaves a gap: with the
        // second of three channels missing, positions are 0 and 2.
        return allChannels.values.mapIndexedNotNull { position, it ->
            val (deviceId, channelIndex) = it.channelPair
            val device = VideoManager.getVideoDeviceByDeviceId(deviceId)

            device
                ?.getChannelByIndex(channelIndex)
                ?.id
                ?.let { channelId ->
                    BookmarkChannel(
                        portId = device.getId,
                        channelId = channelId,
                        position = position,
                        deviceGuid = deviceId
                    )
                }
        }
    }
    /*
     *  Commands to stop
     */
    private fun groupChannelsByDeviceId(channelsPair: MutableList<ChannelPair>): Map<String, List<Int>> {
        // Keeps the first-seen order of devices and of indexes. For example, [(A,1),(B,2),(A,3)]
        // becomes {A=[1,3], B=[2]}.
        return channelsPair
            .groupBy { it.deviceId }
            .mapValues { (_, pairs) -> pairs.map { it.channelIndex } }
    }

    /**
     * Stop channel/stream
     */
    private fun stopChannelsByDevice(channelsMap: Map<String, List<Int>>) {
        // Device ids unknown to VideoManager are skipped silently.
        channelsMap.forEach { (deviceId, channelIndexes) ->
            VideoManager.getVideoDeviceByDeviceId(deviceId)?.forceStopChannels(*channelIndexes.toIntArray())
        }
    }
}
