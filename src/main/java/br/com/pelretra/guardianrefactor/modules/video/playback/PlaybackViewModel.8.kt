package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.bookmark.BookmarkManager
import br.com.pelretra.guardianrefactor.modules.timeline.VideoControlsHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import timber.log.Timber

class PlaybackViewModel : ViewModel() {

    private val _removeTimelineEventsLiveData = MutableLiveData<Set<ChannelPair>>()

    private val _singleChannelOptionsLiveEvent = SingleLiveEvent<ChannelStateEnum>()

    private val _isStreamQualityHDLiveEvent = SingleLiveEvent<Boolean>()

    private val _isPlayingLiveEvent = SingleLiveEvent<Boolean>()

    private val _videoControlsLiveEvent = SingleLiveEvent<Pair<VideoControlsHelper, Boolean>>()

    private var currentTimeDisposable: Disposable? = null

    private var generalDisposables = CompositeDisposable()
    private var fetchPlayInfoDisposables = LinkedHashMap<ChannelPair, Disposable>()
    private var playDisposables = LinkedHashMap<ChannelPair, Disposable>()

    var isSingleView = false
    private var updatedPictures = LinkedHashMap<Int, MutableSet<Int>>()

    private fun playLiveChannel(
        device: VideoDevice,
        channelNumber: Int,
        surface: VideoSurface,
        operationStateListener: (ChannelStateEnum) -> Unit,
        connectionMode: ChannelOperation,
        connectionQuality: VideoQuality,
        updateView: Boolean,
        getAuth: Boolean
    ) {
        val channelPair = ChannelPair(device.getDeviceId, channelNumber)
        val deviceIp = device.getDeviceId
        val publishSubject = PublishSubject.create<Any>()
        // The regular operation reports PLAYING itself. With updateView the update operation does
        // not, unless it fails and falls back here.
        var playSingle = device.channelOperation(
            channelOperation = connectionMode,
            channelNumber = channelNumber,
            publishSubject = publishSubject,
            connectionQuality = connectionQuality,
            videoSurface = surface,
            getAuth = getAuth
        ).doOnSuccess { operationStateListener(ChannelStateEnum.PLAYING) }

        if (updateView) {
            // The channel shows IDLE while the existing view is being updated.
            operationStateListener(ChannelStateEnum.IDLE)
            Timber.tag("PLAYBACK").d("Will update channel $channelNumber from $deviceIp")
            // Captured in a val because playSingle is reassigned below. A lambda reading the var
            // would see the update operation itself and resume into it instead of the regular
            // operation.
            val backupSingle = playSingle
            // Reuse the existing view; fall back to the regular operation if updating it fails
            playSingle = device.channelOperation(
                channelOperation = ChannelOperation.UPDATE_CHANNEL_VIEW,
                channelNumber = channelNumber,
                videoSurface = surface
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { backupSingle }
        }

        // Destroying the surface cancels only the play-info fetch for this pair. The play
        // subscription is left to the ready listener.
        surface.setOnDestroyListener {
            fetchPlayInfoDisposables[channelPair]?.dispose()
        }

        // Playback starts only once the surface is ready. Any earlier subscription for the same
        // channel pair is disposed first, so each pair keeps at most one play subscription in the
        // map.
        surface.setOnReadyListener {
            playDisposables[channelPair]?.dispose()
            playDisposables.put(
                channelPair,
                playSingle.doOnSuccess {
                    // Runs on the thread that delivers success. takePicture schedules its own
                    // delayed work and does not block this chain.
                    takePicture(device, channelNumber)
                }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate { checkIfShouldEnableAudio(deviceIp, channelNumber) }
                    .subscribe({
                        playDisposables[channelPair]?.dispose()
                        Timber.tag("PLAYBACK").d(
                            "Playing channel $channelNumber live at port: ${
                                device.getChannelByIndex(
                                    channelNumber
                                )?.sdkPort
                            }"
                        )
                        // Marks a bookmark as edited when the device's video id already has at
                        // least one bookmark.
                        if (BookmarkManager.getBookmarksByVideoId(device.getId).firstOrNull() != null) {
                            setHasEditedBookmark(true)
                        }
                        operationStateListener(ChannelStateEnum.PLAYING)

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
                        // Starts the timeline clock only when none exists or the previous one was
                        // disposed. Successes on several channels therefore do not stack clocks.
                        if (currentTimeDisposable?.isDisposed == true || currentTimeDisposable == null) {
                            setTimelineTimeObservable()
                        }
                        // In live mode the timeline and play info are set up only in single view
                        // or a grid of 4. Playback always sets them up.
                        if (isSingleView || currentGridSize == 4) {
                            enableTimeline()
                            fetchPlayInfo(device, channelPair)
                        }
                    }, {
                        // A failure only resets the channel to IDLE, with no retry here.
                        operationStateListener(ChannelStateEnum.IDLE)
                    }))
        }
    }

    private fun takePicture(device: VideoDevice, channelNumber: Int) {
        // Waits 2 seconds after playback starts before taking the snapshot. The subscription lives
        // in generalDisposables, so it is cleared with that composite.
        Observable.timer(2, TimeUnit.SECONDS).flatMapSingle {
            device.channelOperation(
                channelOperation = ChannelOperation.TAKE_PICTURE,
                channelNumber = channelNumber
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

    private fun setSnapshotUpdatedForChannel(videoId: Int, channel: Int) {
        // Creates the set for a video id on first use. Because it is a set, repeated snapshots of
        // the same channel are recorded once.
        val channelSet = updatedPictures.getOrPut(videoId) { mutableSetOf() }
        channelSet.add(channel)
    }

    private fun playbackChannel(
        device: VideoDevice,
        channelNumber: Int,
        startTime: Long? = null,
        surface: VideoSurface,
        operationStateListener: (ChannelStateEnum) -> Unit,
        connectionMode: ChannelOperation = ChannelOperation.PLAYBACK,
        updateView: Boolean = false,
        getAuth: Boolean = false
    ) {
        // Loading state is published immediately, before the surface is ready or anything is
        // subscribed.
        _singleChannelOptionsLiveEvent.value = ChannelStateEnum.LOADING
        _videoControlsLiveEvent.value = VideoControlsHelper.LOADING_PLAYBACK to false
        // With no explicit start, starts from the timeline position shifted by the device's time
        // difference. For example, 1000 plus 30 gives 1030.
        val finalStartTime = startTime ?: timelineCurrentTime + device.getTimeDifference
        val publishSubject = PublishSubject.create<Any>()
        val deviceIp = device.getDeviceId
        val channelPair = ChannelPair(deviceIp, channelNumber)
        var playbackSingle = device.channelOperation(
            channelOperation = connectionMode,
            channelNumber = channelNumber,
            publishSubject = publishSubject,
            startTime = finalStartTime,
            videoSurface = surface,
            getAuth = getAuth
        ).doOnSuccess { operationStateListener(ChannelStateEnum.PLAYING) }

        if (updateView) {
            operationStateListener(ChannelStateEnum.IDLE)
            Timber.tag("PLAYBACK").d("Will update channel $channelNumber from $deviceIp")
            val backupSingle = playbackSingle
            // Reuse the existing view; fall back to the regular operation if updating it fails
            playbackSingle = device.channelOperation(
                channelOperation = ChannelOperation.UPDATE_CHANNEL_VIEW,
                channelNumber = channelNumber,
                videoSurface = surface
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { backupSingle }
        }

        surface.setOnDestroyListener {
            fetchPlayInfoDisposables[channelPair]?.dispose()
        }

        surface.setOnReadyListener {
            // Disposes any earlier playback subscription for this pair, so each pair keeps at most
            // one entry.
            playDisposables[channelPair]?.dispose()
            playDisposables.put(
                channelPair,
                playbackSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnTerminate {
                        checkIfShouldEnableAudio(deviceIp, channelNumber)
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

                        if (isSingleView) {
                            _isStreamQualityHDLiveEvent.value =
                                device.getChannelByIndex(channelNumber)?.playbackVideoQuality == VideoQuality.HIGH
                            _singleChannelOptionsLiveEvent.value = ChannelStateEnum.PLAYING
                            setAudioChannelState(device, true)
                            setupZoomListener(surface, device, channelNumber)
                        }

                        _isPlayingLiveEvent.value = true
                        // Unlike live, the controls' enabled flag follows isPlaying() rather than
                        // always being true.
                        _videoControlsLiveEvent.value =
                            getVideoControlHelperState(VideoMode.PLAYBACK) to isPlaying()

                        enableTimeline()
                        fetchPlayInfo(device, channelPair)
                        if (currentTimeDisposable?.isDisposed == true || currentTimeDisposable == null) {
                            setTimelineTimeObservable()
                        }
                    }, {
                        // A failure only resets the channel to IDLE, with no retry here.
                        operationStateListener(ChannelStateEnum.IDLE)
                    }))
        }
    }

    private fun removeTimelineEventsByChannel(channelsList: Set<ChannelPair>) {
        // Publishes the whole set at once, replacing any previous value.
        _removeTimelineEventsLiveData.value = channelsList
    }

}
