package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.modules.gps.enums.GpsOperations
import br.com.pelretra.guardianrefactor.modules.gps.model.GpsData
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.AudioViewState
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.MosaicHelper
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.utils.view.timeline.PlaybackSpeed
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import timber.log.Timber

class PlaybackViewModel : ViewModel() {

    private val _errorMessageLiveEvent = SingleLiveEvent<Pair<String, Int?>>()
    private val _channelsLiveData = MutableLiveData<MosaicHelper>()
    private lateinit var _channelAudioStateLiveData: MutableLiveData<AudioViewState>
    private lateinit var _isPlayingLiveEvent: SingleLiveEvent<Boolean>
    private lateinit var _gpsDataLiveData: MutableLiveData<Pair<GpsOperations, GpsData>>
    private lateinit var generalDisposables: CompositeDisposable
    private lateinit var playDisposables: LinkedHashMap<ChannelPair, Disposable>
    private var lastGridSize = 0
    private var currentGridSize = 0
    private lateinit var waitingForPlay: MutableList<Pair<Int, Boolean>>
    private lateinit var currentSpeed: PlaybackSpeed
    private lateinit var currentVideoMode: VideoMode
    private var isSingleView = false

    private lateinit var shouldUpdatePlayedTime: MutableMap<ChannelPair, Boolean>

    private fun refreshPlayingChannels(
        oldChannels: List<Pair<Int, ChannelHelper>>,
        operation: ChannelOperation,
        shouldUpdateView: Boolean,
        shouldSetAudioState: Boolean,
        forceLiveMode: Boolean
    ) {
        clearResourcesToPlay()

        val videoMode = currentVideoMode

        val currentVisibleChannels = this.channelsOnScreen
            .mapNotNull { (index, channelPairHelper) -> channelPairHelper?.let { Pair(index, it) } }

        val helpersToReset = oldChannels.mapNotNull { (_, channelPairHelper) -> channelPairHelper }
            .toMutableList()

        val channelsToPlay = mutableListOf<Pair<Int, ChannelHelper>>()
        val channelsKeepPlaying = mutableListOf<Pair<Int, ChannelHelper>>()

        // More than 4 cells means the grid is larger than 2x2, which is treated as the 3x3 layout
        // here.
        val isCurrentScreenIn3x3 = currentGridSize > 4
        // This must be read before the reset on the next line, or it would always be true and
        // channels running at another speed would be kept instead of restarted.
        val isPlayingOnX1 = currentSpeed == PlaybackSpeed.X1

        setCurrentSpeed(PlaybackSpeed.X1)

        currentVisibleChannels.forEach {
            val channelPair = it.second.channelPair
            val videoDevice = VideoManager.getVideoDeviceByDeviceId(channelPair.deviceId)
            val channel = videoDevice?.getChannelByIndex(channelPair.channelIndex)
            val isChannelPlaying = channel?.isPlaying() == true
            // True only when live mode is forced on a channel that is still in a playback video
            // mode, so that channel has to be restarted as live.
            val isPlaybackInLiveMode = forceLiveMode &&
                    (channel?.videoMode?.takeIf {
                        channel != null && VideoMode.isPlayback(it)
                    } != null)
            val isChannelInCurrentVideoMode = channel?.videoMode == videoMode
            val isChannelInValidVideoMode = isChannelInCurrentVideoMode && !isPlaybackInLiveMode
            // A HIGH quality stream is kept only while both the current and previous grids have at
            // most 4 cells. Entering or leaving a larger grid restarts it so its quality can
            // change.
            val shouldChangeStreamToReduceChannels =
                (!isCurrentScreenIn3x3 && lastGridSize <= 4) ||
                        channel?.liveVideoQuality != VideoQuality.HIGH

            // This is the index of the channel among the previous helpers, or null if it was not
            // on screen before.
            val hasPlayedItAlready = helpersToReset.indexOfFirst { helper ->
                helper.channelPair == channelPair
            }.takeIf { index ->
                index != -1
            }

            // A channel keeps running only if every condition holds. Any mismatch sends it to
            // channelsToPlay to be started again.
            val isChannelPreviouslyPlaying =
                hasPlayedItAlready != null && isChannelPlaying && isPlayingOnX1 &&
                        isChannelInValidVideoMode && shouldChangeStreamToReduceChannels &&
                        !it.second.isLoadingVideo

            if (isChannelPreviouslyPlaying) {
                // Removing the helper stops the loop below from disposing the kept stream and
                // resetting it to IDLE.
                hasPlayedItAlready?.let { indexToRemove ->
                    helpersToReset.removeAt(indexToRemove)
                }
                channelsKeepPlaying.add(it)
            } else {
                channelsToPlay.add(it)
            }
        }

        // With more than 4 visible channels every stream is asked for LOW quality. Null passes no
        // quality override.
        val streamQuality = if (currentVisibleChannels.size > 4) VideoQuality.LOW else null

        // These helpers include old channels that were not kept, even ones that are still visible.
        // They are stopped and set to IDLE before being played again below.
        helpersToReset.forEach {
            val playDisposable = playDisposables[it.channelPair]
            playDisposable?.dispose()
            shouldUpdatePlayedTime[it.channelPair] = false
            it.callback?.invoke(ChannelStateEnum.IDLE)
        }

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

        // Kept channels pass on the caller's shouldUpdateView, while restarted channels never do.
        // Kept channels go first.
        channelsKeepPlaying.forEach { prepareChannelOrWaitToPlay(it, shouldUpdateView) }
        channelsToPlay.forEach { prepareChannelOrWaitToPlay(it, false) }

        setupGpsVisibility()
    }

    private fun setupGpsVisibility() {
        val data = GpsData(
            vehicleDevicesOnScreen.firstOrNull()?.getDeviceId.orEmpty()
        )

        // GPS focus follows single view and uses the first vehicle device on screen.
        val operation =
            if (isSingleView) GpsOperations.FOCUS else GpsOperations.REMOVE_FOCUS
        _gpsDataLiveData.value = Pair(operation, data)
    }

    private fun playSelectedChannel(
        channel: ChannelHelper,
        forceConnection: Boolean = false,
        forceLiveMode: Boolean = false,
        shouldUpdateView: Boolean = false
    ) {
        val (channelPair, surface, callback) = channel
        val videoDevice = VideoManager.getVideoDeviceByDeviceId(channelPair.deviceId)

        if (surface != null && callback != null && videoDevice != null) {
            // Unlike refreshPlayingChannels, a grid of more than 4 cells forces live mode here
            // even in single view.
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

    private fun changeSpeed(
        videoDevice: VideoDevice,
        channelIndex: Int,
        surface: VideoSurface,
        currentSpeed: PlaybackSpeed,
        speed: PlaybackSpeed
    ) {
        // The currentSpeed parameter shadows the property. It still holds the old speed after
        // setCurrentSpeed runs, so the log message shows both values.
        videoDevice.channelOperation(
            operation = ChannelOperation.CHANGE_SPEED,
            channelIndex = channelIndex,
            playbackRatioOld = currentSpeed.value,
            playbackRatioNew = speed.value,
            surface = surface
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    setCurrentSpeed(speed)
                    // A speed change resumes playback if it was paused.
                    if (!isPlaying()) {
                        playOrPauseChannels()
                    }
                    // The timeline is restarted so its time advances at the new speed.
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

    private fun advanceFrame(videoDevice: VideoDevice, channelIndex: Int) {
        val operation = ChannelOperation.FRAME_ADVANCE
        videoDevice.channelOperation(operation = operation, channelIndex = channelIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Advancing a frame leaves the video paused. Played time stops updating for
                    // this channel until it plays again.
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

    fun setAudioChannelState(device: VideoDevice, forceTwoWayDisabled: Boolean = false) {
        // Two-way audio takes priority over channel audio. forceTwoWayDisabled makes the state
        // ignore an active two-way session.
        _channelAudioStateLiveData.value = if (device.isTwoWayAudioEnabled && !forceTwoWayDisabled) {
            AudioViewState.TWO_WAY_ENABLED
        } else if (device.isAudioEnabled){
            AudioViewState.CHANNEL_ENABLED
        } else {
            AudioViewState.IDLE
        }
    }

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
        // Live is used when the current mode is live or when forced. Otherwise the channel is
        // played back.
        if (VideoMode.isLive(currentVideoMode) || forceLiveMode) {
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
                callback = callback,
                operation = operation,
                shouldUpdateView = shouldUpdateView,
                forceConnection = forceConnection
            )
        }
    }

    private fun updateChannelsLiveData(
        index: Int = 0,
        isSingleView: Boolean,
        lastVisibleChannels: List<Pair<Int, ChannelHelper>>? = null
    ) {
        // The mosaic is rebuilt from the current grid size each time, so currentGridSize must be
        // updated before this is called.
        _channelsLiveData.value =
            MosaicHelper(allChannelsList, lastVisibleChannels, isSingleView, currentGridSize, index)
    }

    private fun enableAudio(videoDevice: VideoDevice, channelIndex: Int) {
        // PROCESSING is shown until the chain ends. An error falls back to IDLE.
        _channelAudioStateLiveData.value = AudioViewState.PROCESSING
        (if (videoDevice.isTwoWayAudioEnabled) {
            // Two-way audio is turned off before channel audio is enabled. Single.just(true) lets
            // the chain run the same way when it was already off.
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

    companion object
}
