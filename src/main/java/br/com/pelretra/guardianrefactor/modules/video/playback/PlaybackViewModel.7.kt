package br.com.pelretra.guardianrefactor.modules.video.playback

import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.AudioViewState
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.utils.extensions.disposedBy
import br.com.pelretra.guardianrefactor.utils.livedata.SingleLiveEvent
import br.com.pelretra.guardianrefactor.video.VideoDevice
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.utils.enums.AudioState
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoConnectionState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlin.Pair
import timber.log.Timber

class PlaybackViewModel : ViewModel() {

    private val _errorMessageLiveEvent = SingleLiveEvent<Pair<String, Int?>>()

    private val _singleChannelOptionsLiveEvent =
        SingleLiveEvent<ChannelStateEnum>()

    private val _showSnackbarLiveEvent =
        SingleLiveEvent<Pair<Int, Uri?>>()



    /**
     * This must be assigned before any channel or audio operation runs. Every subscription below
     * is added to it, and reading it uninitialized throws.
     */
    private lateinit var generalDisposables: CompositeDisposable

    /**
     * setupConnectionCallback reads this when a device connects, so it must be set before any
     * connection event arrives.
     */
    private lateinit var currentVideoMode: VideoMode
    private val _channelAudioStateLiveData = MutableLiveData<AudioViewState>()

    private val _isPlayingLiveEvent = SingleLiveEvent<Boolean>()

    private fun disableAudio(
        videoDevice: VideoDevice,
        channelIndex: Int
    ) {

        _channelAudioStateLiveData.value = AudioViewState.PROCESSING

        val channelPair = videoDevice.getChannelByIndex(channelIndex)

        // A null channel does not match, so an unknown index still sends DISABLE_AUDIO. Only a
        // channel already DISABLED skips the call and goes straight back to IDLE.
        if (channelPair?.audioState == AudioState.DISABLED) {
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

    private fun disableTwoWayAudio(
        videoDevice: VideoDevice
    ) {

        _channelAudioStateLiveData.value = AudioViewState.PROCESSING

        // Unlike the other audio operations, this call passes no channel index.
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

                    // A success value that is not a Uri shows no snackbar but is still logged as
                    // saved.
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

    private fun recordChannel(
        videoDevice: VideoDevice,
        currentChannelIndex: Int,
        stateCallback: (ChannelStateEnum) -> Unit
    ) {
        // The recording state is published before the device confirms it. The error handler below
        // reverts it to PLAYING.
        _singleChannelOptionsLiveEvent.value = ChannelStateEnum.RECORDING
        setRecording(true)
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
                    setRecording(false)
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

    private fun stopRecordChannel(
        videoDevice: VideoDevice,
        currentChannelIndex: Int,
        stateCallback: (ChannelStateEnum) -> Unit
    ) {
        // The UI switches back to PLAYING before the stop is confirmed. It is not reverted if the
        // stop fails; only the error message is shown.
        stateCallback.invoke(ChannelStateEnum.PLAYING)
        enableTimeline()
        _singleChannelOptionsLiveEvent.value = ChannelStateEnum.PLAYING
        setRecording(false)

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

    private fun setupConnectionCallback(
        connectionState: VideoConnectionState,
        changedIdentify: String
    ) {
        // This runs before the device lookup, so recording is cleared even when the device id is
        // unknown and the method returns early.
        setRecording(false)

        val videoDevice = VideoManager.getVideoDeviceByDeviceId(changedIdentify)
            ?: return
        // This keeps only helpers for this device that have a callback. If none remain, the
        // connection change has no visible effect.
        val channelsOnScreen = getChannelsOnScreen()
            .filter { it.second?.channelPair?.deviceId == changedIdentify }
            .mapNotNull {
                it.second
            }
            .filter {
                it.callback != null
            }
        if (channelsOnScreen.isEmpty()) return

        when (connectionState) {
            VideoConnectionState.CONNECTED -> {

                val channelsToChangeState = channelsOnScreen

                    .filter {
                        // Only channels that exist on the device and are not already playing get
                        // restarted. A null channelIndex here throws.
                        val channelPair =
                            videoDevice.getChannelByIndex(it.channelPair?.channelIndex!!)

                        channelPair != null && !channelPair.isPlaying()

                    }

                for (helper in channelsToChangeState) {
                    val (_, surface, callback) = helper
                    if (surface == null || callback == null) continue

                    if (!hasChannelsPlaying && VideoMode.isLive(currentVideoMode)) { //primeiro canal sendo conectado, limpa timeline
                        scrollTimelineTo(
                            timeInMillis = getCurrentUserTime(),
                            videoMode = VideoMode.LIVE,
                            true
                        )
                        stopTimeline()
                    }
                    // Each channel is reset to IDLE before playSelectedChannel, so its callback
                    // sees the reset before playback starts.
                    setChannelState(ChannelStateEnum.IDLE, callback)

                    playSelectedChannel(
                        helper,
                        isLiveMode = VideoMode.isLive(currentVideoMode)
                    )
                }
            }
            VideoConnectionState.WAITING_RECONNECT -> {

                // This list is built before forceStopChannels below, so it holds the channels that
                // were playing when the connection dropped.
                val channelsToChangeState = channelsOnScreen
                    .filter {
                        videoDevice
                            .getChannelByIndex(it.channelPair!!.channelIndex)
                            ?.isPlaying() == true
                    }

                // The timeline stays active while any on-screen channel from another device is
                // still playing. Only when none is playing is it disabled and stopped, and playing
                // reported as false.
                val hasChannelsPlayingFromOtherDevice = getChannelsOnScreen()
                    .mapNotNull {
                        it.second?.channelPair
                    }
                    .filter {
                        it.deviceId != changedIdentify
                    }
                    .any {
                        VideoManager.getVideoDeviceByDeviceId(it.deviceId)
                            ?.getChannelByIndex(it.channelIndex)?.isPlaying() == true
                    }

                if (!hasChannelsPlayingFromOtherDevice) {
                    disableTimeline()
                    stopTimeline()
                    _isPlayingLiveEvent.value = false
                }

                VideoManager.getVideoDeviceByDeviceId(changedIdentify)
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

    private fun setChannelState(
        channelState: ChannelStateEnum,
        callback: ((currentState: ChannelStateEnum) -> Unit)
    ) {
        _singleChannelOptionsLiveEvent.value = channelState
        callback.invoke(channelState)
    }

}
