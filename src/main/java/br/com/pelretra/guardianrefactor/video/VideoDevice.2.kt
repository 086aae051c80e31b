package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.models.EventParams
import br.com.pelretra.guardianrefactor.video.models.FaceEventParams
import br.com.pelretra.guardianrefactor.video.models.InitDeviceInfo
import br.com.pelretra.guardianrefactor.video.models.NetworkInfoModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceStorage
import br.com.pelretra.guardianrefactor.video.sdk.PtzController
import br.com.pelretra.guardianrefactor.video.sdk.VideoConnection
import br.com.pelretra.guardianrefactor.video.utils.enums.AudioState
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelOperation
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.ConnectionError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.ConnectionException
import com.company.NetSDK.AV_CFG_ChannelVideoColor
import com.company.NetSDK.CFG_ENCODE_INFO
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.subjects.PublishSubject
import java.time.YearMonth
import java.util.Calendar

/**
 * Represents a Video Surveillance Device!
 */
class VideoDevice {

    // Connection fields
    val connection: VideoConnection

    // Device related fields
    private val _videoDeviceModel: VideoDeviceModel

    // Two way audio state fields
    private lateinit var twoWayAudioState: AudioState

    // Manage all channels related to this device
    private lateinit var _channels: List<ChannelStream>

    /**
     * Class that contain the config to set the zoom
     */
    class ScaleParams {
        // The defaults are the identity view: ScaleParams() prints as "ScaleParams{scale=1.0,
        // translate_x=0.0, translate_y=0.0}".
        var scale: Float = 1.0f
        var translateX: Float = 0f
        var translateY: Float = 0f

        // Labels use translate_x and translate_y even though the properties are translateX and
        // translateY.
        override fun toString(): String {
            return "ScaleParams{" +
                    "scale=" + scale +
                    ", translate_x=" + translateX +
                    ", translate_y=" + translateY +
                    '}'
        }
    }

    /**
     * The single dispatch entry point: each call handles exactly one ChannelOperation and reports
     * its outcome through the given SingleEmitter.
     */
    companion object {
        /**
         * Manage some VideoDevices, ex: getLiveStream, getPlaybackStream, pause video, changeVideoQuality, getPlaybackStream, etc.
         */
        @JvmOverloads
        fun channelOperation(device: VideoDevice, skipConnectionTest: Boolean = false, operation: ChannelOperation, skipSavingMethod: Boolean = false, videoDeviceModel: VideoDeviceModel? = null, channelIndex: Int? = null, surface: VideoSurface? = null, subject: PublishSubject<*>? = null, quality: VideoQuality? = null, startTime: Long? = null, isPlaying: Boolean? = null, startFlagOne: Boolean? = null, startFlagTwo: Boolean? = null, speed: Float? = null, currentSpeed: Float? = null, pictureFlag: Boolean = true, imageColor: AV_CFG_ChannelVideoColor? = null, encodeInfo: CFG_ENCODE_INFO? = null, channelName: String? = null, scaleParams: ScaleParams? = null, password: String? = null, newPassword: String? = null, storage: VideoDeviceStorage? = null, initializeFirst: Boolean = false, networkInfo: NetworkInfoModel? = null, endTime: Long? = null, dataType: String? = null, overwrite: Boolean = false, ntpEnabled: Boolean? = null, ntpValue: Int? = null, calendar: Calendar? = null, callback: ((Calendar) -> Unit)? = null, selectedMonth: YearMonth? = null, initInfo: InitDeviceInfo? = null, eventParams: EventParams? = null, faceEventParams: FaceEventParams? = null, remoteFile: String? = null, localFile: String? = null, alarmIndex: Int? = null, alarmCommand: Int? = null, multiboxFlag: Boolean = false, alertOperation: Boolean? = null, emitter: SingleEmitter<Any>) {
            // While a reconnection is pending, every operation force-stops all channels and fails
            // with CONNECTION_FAILURE; skipConnectionTest is the only way past this check.
            if (device.connection.isWaitingReconnection && !skipConnectionTest) {
                // While waiting to reconnect, just ignore all events and throw connection failure
                device.forceStopChannels()

                // Every signal in this method is guarded by isDisposed, so nothing is delivered to
                // a subscriber that is gone; an onError on a disposed RxJava emitter would
                // otherwise be routed to the global RxJavaPlugins error handler.
                if (!emitter.isDisposed)
                    emitter.onError(
                        ConnectionException(ConnectionError.CONNECTION_FAILURE)
                    )

                // Nothing in the when block runs after this, not even DISCONNECT.
                return
            }

            // Most branches call connect() first. Missing arguments are reported as
            // IllegalArgumentException, and any exception from the device goes to onError through
            // each branch's catch.
            when (operation) {
                ChannelOperation.CONNECT -> {
                    try {
                        val deviceId = device.getId
                        // The stored method is read before connect and passed to it; it is written
                        // back only after connect returns without throwing.
                        val lastConnectionMethod = PreferencesHelper.getLastConnectionMethod(
                            deviceId
                        )
                        // Copy the channel list before connecting, because connect may replace
                        // _channels; this copy is the baseline for detecting that change.
                        val oldChannel = mutableListOf<ChannelStream>()
                        oldChannel.addAll(device._channels)
                        device.connect(
                            lastConnectionMethod,
                            skipSavingMethod
                        )
                        // List inequality compares elements in order, so VideoManager is told only
                        // when the channels or their order changed, and it gets both the old and
                        // the new list.
                        if (device._channels != oldChannel) {
                            VideoManager.updateChannels(device, oldChannel, device._channels)
                        }

                        // Alert support is checked only after connect and after any channel update
                        // has been reported.
                        device.checkIfSupportsAlerts()

                        // With skipSavingMethod the stored method is left as it was, so this
                        // connection attempt does not replace it.
                        if (!skipSavingMethod)
                            PreferencesHelper.setLastConnectionMethod(
                                deviceId,
                                device.connectionMethod
                            )

                        if (!emitter.isDisposed)
                            // Emits the method in effect after connect, the same value that was
                            // just saved unless saving was skipped.
                            emitter.onSuccess(device.connectionMethod)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.INITIALIZATION_CONNECT -> {
                    try {
                        // Unlike CONNECT, this branch neither compares channels nor saves the
                        // connection method; success carries true.
                        device.initializationConnect()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(true)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.DISCONNECT -> {
                    try {
                        device.disconnect()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(true)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.UPDATE_DEVICE -> {
                    try {
                        if (videoDeviceModel != null) {
                            device.updateDevice(videoDeviceModel)
                            // After the model is replaced, multibox inputs and outputs are
                            // refreshed with initGlobalRetrieval = false, before the model is
                            // emitted.
                            device.multiboxInputsAndOutputs(initGlobalRetrieval = false)

                            if (!emitter.isDisposed)
                                // Emits the device's current model, not the argument that was
                                // passed in.
                                emitter.onSuccess(device.getVideoDeviceModel)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("videoDeviceModel parameter cannot be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.UPDATE_IDS -> {
                    try {
                        if (videoDeviceModel != null) {
                            // Unlike UPDATE_DEVICE, this branch does not refresh multibox inputs
                            // and outputs.
                            device.updateIds(videoDeviceModel)

                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.getVideoDeviceModel)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("videoDeviceModel parameter cannot be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.ALL_SNAPSHOTS -> {
                    try {
                        device.connect()

                        // getAllSnapshots signals the emitter itself; there is no onSuccess in
                        // this branch.
                        device.getAllSnapshots(emitter)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_SNAPSHOT -> {
                    try {
                        device.connect()
                        // getChannelSnapshot signals the emitter itself and receives channelIndex
                        // even when it is null.
                        device.getChannelSnapshot(emitter, channelIndex)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.PLAY, ChannelOperation.UPDATE_LIVE_STREAM_QUALITY -> {
                    try {
                        device.connect()

                        // Check if has audio enabled and twoWayAudioEnabled then re-enable after start the new video stream
                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        // The null check on channelIndex sits inside the predicate, so a null
                        // index matches no channel and leads to the IllegalArgumentException below
                        // instead of a crash.
                        if (channel != null && surface != null) {
                            // Both audio flags are read before playLive touches the stream;
                            // afterwards only a channel that was ENABLED is marked SHOULD_ENABLE,
                            // never one that was off.
                            val hasAudioEnabled = channel.audioState == AudioState.ENABLED
                            val isTwoWayAudioEnabled = device.isTwoWayAudioEnabled
                            // The quality update runs before playLive; on PLAY the stored quality
                            // is left as it is.
                            if (operation == ChannelOperation.UPDATE_LIVE_STREAM_QUALITY)
                                channel.updateVideoQuality(device.getId)
                            device.playLive(channel, surface, subject, quality)

                            if (hasAudioEnabled)
                                channel.audioState = AudioState.SHOULD_ENABLE


                            if (isTwoWayAudioEnabled)
                                device.twoWayAudioState = AudioState.SHOULD_ENABLE

                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel or surface parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.PLAYBACK, ChannelOperation.UPDATE_PLAYBACK_STREAM_QUALITY -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null && surface != null && startTime != null) {
                            val hasAudioEnabled = channel.audioState == AudioState.ENABLED

                            // The channel is stopped before the quality update and before playback
                            // starts at startTime; the live branch has no such stop.
                            device.stop(channel)
                            if (operation == ChannelOperation.UPDATE_PLAYBACK_STREAM_QUALITY)
                                channel.updateVideoQuality(device.getId, true)
                            device.playback(channel, surface, startTime, subject)

                            if (hasAudioEnabled)
                                // Only channel audio is marked for restore after playback; the
                                // two-way audio state is not touched in this branch.
                                channel.audioState = AudioState.SHOULD_ENABLE

                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel, Surface and startTime parameters cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.PLAY_PAUSE -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null && isPlaying != null) {
                            device.playOrPause(channel, isPlaying)
                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel and isPlaying parameters cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.UPDATE_CHANNEL_VIEW -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null && surface != null) {
                            val hasAudioEnabled = channel.audioState == AudioState.ENABLED
                            val isTwoWayAudioEnabled = device.isTwoWayAudioEnabled
                            device.updateChannelView(channel, surface)

                            if (hasAudioEnabled)
                                channel.audioState = AudioState.SHOULD_ENABLE

                            if (isTwoWayAudioEnabled)
                                device.twoWayAudioState = AudioState.SHOULD_ENABLE

                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel and surface parameters cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.STOP -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            device.stop(channel)

                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.FETCH_PLAY_INFO -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        // channel, startTime and both start flags must all be present; the result
                        // of fetchDevicePlayInfo is the emitted value.
                        if (channel != null && startTime != null && startFlagOne != null && startFlagTwo != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    device.fetchDevicePlayInfo(
                                        channel,
                                        startTime,
                                        startFlagOne,
                                        startFlagTwo
                                    )
                                )
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Parameters channelIndex, startTime and endTime cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.PLAYBACK_CURRENT_TIME -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.playbackCurrentTime(channel))
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Parameters channelIndex, startTime and endTime cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.CHANGE_SPEED -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        // speed is required, but currentSpeed may be null and is passed on
                        // unchanged.
                        if (channel != null && surface != null && speed != null) {
                            device.changeSpeed(channel, surface, currentSpeed, speed)
                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel index, Surface and Speed cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.FRAME_ADVANCE -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            device.frameAdvance(channel)
                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.PICTURE -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }

                        if (channel != null) {
                            if (!emitter.isDisposed)
                                // getPicture receives the emitter and signals it itself; this
                                // branch never calls onSuccess.
                                device.getPicture(channel, emitter, pictureFlag)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.START_RECORD -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            device.startRecord(channel)
                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.STOP_RECORD -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            if (!emitter.isDisposed)
                                // stopRecord owns the emitter from here and is responsible for
                                // signalling it.
                                device.stopRecord(channel, emitter)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.ENABLE_TWO_WAY_AUDIO -> {
                    try {
                        device.connect()
                        device.enableTwoWayAudio()
                        if (!emitter.isDisposed)
                            // Emits the resulting flag rather than a fixed true, so false tells
                            // the caller two-way audio is still off.
                            emitter.onSuccess(device.isTwoWayAudioEnabled)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.DISABLE_TWO_WAY_AUDIO -> {
                    try {
                        device.connect()
                        // The state is set to SHOULD_DISABLED before disableTwoWayAudio runs; the
                        // emitted value is isTwoWayAudioEnabled afterwards, so true means two-way
                        // audio is still on.
                        device.twoWayAudioState = AudioState.SHOULD_DISABLED
                        device.disableTwoWayAudio()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.isTwoWayAudioEnabled)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.ENABLE_AUDIO -> {
                    try {
                        device.connect()
                        if (channelIndex != null) {
                            // This branch uses getChannelByIndex instead of scanning _channels; a
                            // null index or no match throws, and the catch below turns that into
                            // onError.
                            device.getChannelByIndex(channelIndex)?.let { channel ->
                                device.enableAudio(channel)
                                if (!emitter.isDisposed)
                                    // True only when the state ended as ENABLED; a channel left as
                                    // SHOULD_ENABLE reports false.
                                    emitter.onSuccess(channel.audioState == AudioState.ENABLED)
                            } ?: throw IllegalArgumentException("Channel stream parameter cannot be null")
                        } else
                            throw IllegalArgumentException("Channel stream parameter cannot be null")
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.DISABLE_AUDIO -> {
                    try {
                        device.connect()
                        if (channelIndex != null) {
                            device.getChannelByIndex(channelIndex)?.let { channel ->
                                device.disableAudio(channel)
                                if (!emitter.isDisposed)
                                    // True whenever the state is anything but ENABLED, so
                                    // SHOULD_ENABLE also counts as disabled.
                                    emitter.onSuccess(channel.audioState != AudioState.ENABLED)
                            } ?: throw IllegalArgumentException("Channel stream parameter cannot be null")
                        } else
                            throw IllegalArgumentException("Channel stream parameter cannot be null")
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_IMAGE_CONFIG -> {
                    try {
                        device.connect()
                        channelIndex?.let {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    device.getImageColorInfo(
                                        it
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.SET_IMAGE_CONFIG -> {
                    try {
                        device.connect()
                        channelIndex?.let { index ->
                            imageColor ?: return
                            // The write is inside the isDisposed check, so a disposed emitter
                            // skips setImageColorInfo itself, not just the signal.
                            if (!emitter.isDisposed) {
                                device.setImageColorInfo(index, imageColor)
                                emitter.onSuccess(Unit)
                            }
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_CHANNEL_ENCODER -> {
                    try {
                        device.connect()
                        channelIndex?.let { index ->
                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.getChannelEncoder(index))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.SET_CHANNEL_ENCODER -> {
                    try {
                        device.connect()
                        channelIndex?.let { index ->
                            encodeInfo ?: return
                            if (!emitter.isDisposed)
                                // setChannelEncoder is evaluated inside the guard, so it is not
                                // called at all once the emitter is disposed.
                                emitter.onSuccess(device.setChannelEncoder(index, encodeInfo))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_CHANNEL_NAME -> {
                    try {
                        device.connect()
                        channelIndex?.let { index ->
                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.getChannelName(index))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.SET_CHANNEL_NAME -> {
                    try {
                        device.connect()
                        channelIndex?.let { index ->
                            channelName ?: return
                            if (!emitter.isDisposed)
                                // setChannelName is evaluated inside the guard, so the rename does
                                // not happen once the emitter is disposed.
                                emitter.onSuccess(device.setChannelName(index, channelName))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_CHANNEL_CAPS -> {
                    try {
                        device.connect()
                        channelIndex?.let { index ->
                            encodeInfo ?: return
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    device.getChannelEncoderCaps(
                                        index,
                                        encodeInfo
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.ZOOM -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            // A null scaleParams zooms with the defaults, scale 1 and no
                            // translation; the value returned by zoom is what gets emitted.
                            val responseParams = device.zoom(
                                scaleParams ?: VideoDevice.ScaleParams(),
                                channel
                            )
                            if (!emitter.isDisposed)
                                emitter.onSuccess(responseParams)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.RESET_ZOOM -> {
                    try {
                        device.connect()

                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            device.resetZoom(channel)
                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.PTZ_CONTROLLER -> {
                    try {
                        device.connect()
                        val channel =
                            device._channels.firstOrNull { channelIndex != null && it.index == channelIndex }
                        if (channel != null) {
                            // A new PtzController is built on every call from the login id, the
                            // channel index and the video type; nothing is kept on the device.
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    PtzController(
                                        device.getLoginId,
                                        channel.index,
                                        device.getVideoType
                                    )
                                )
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Channel parameter cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.CHANGE_PASSWORD -> {
                    try {
                        device.connect()

                        // Both passwords must be given; success carries true once changePassword
                        // returns without throwing.
                        if (password != null && newPassword != null) {
                            device.changePassword(
                                password,
                                newPassword
                            )

                            if (!emitter.isDisposed)
                                emitter.onSuccess(true)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "Password or new password cannot be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.STORAGE_DEVICE_INFO -> {
                    try {
                        device.connect()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.storageDeviceInfo())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.FORMAT_SD_CARD -> {
                    try {
                        device.connect()

                        if (!emitter.isDisposed) {
                            if (storage != null)
                                // formatMicroSd owns the emitter from here and is responsible for
                                // signalling it.
                                device.formatMicroSd(storage, emitter)
                            else
                                emitter.onError(IllegalArgumentException("Storage cannot be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_PORTS_INFO -> {
                    try {
                        device.connect()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getPortsInfo())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_NETWORK_INFO -> {
                    try {
                        device.connect()
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getNetworkInfo())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_WLAN_INFO -> {
                    try {
                        // initializeFirst chooses initializationConnect over connect; the WLAN,
                        // network list, NTP and device time branches share this switch.
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()

                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getWlanInfo())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_NETWORK_LIST -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()

                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getNetworkInfoList())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.SET_WLAN -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()

                        if (networkInfo != null) {
                            if (!emitter.isDisposed)
                                // setDeviceWifi owns the emitter from here and is responsible for
                                // signalling it.
                                device.setDeviceWifi(networkInfo, emitter)
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("Channel parameter cannot be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_DEVICE_TIME -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()

                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getDeviceTime())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.DOWNLOAD_BY_DATA_TYPE -> {
                    try {
                        device.connect()

                        channelIndex ?: return
                        startTime ?: return
                        endTime ?: return
                        dataType ?: return

                        if (!emitter.isDisposed)
                            // downloadByDataType owns the emitter from here and is responsible for
                            // signalling it.
                            device.downloadByDataType(
                                channelIndex,
                                startTime,
                                endTime,
                                dataType,
                                overwrite,
                                emitter
                            )
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.SET_NTP -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()

                        ntpEnabled ?: return
                        ntpValue ?: return

                        // The NTP write runs only while the subscriber is still there; success
                        // carries Unit.
                        if (!emitter.isDisposed) {
                            device.setDeviceNtp(ntpEnabled, ntpValue)
                            emitter.onSuccess(Unit)
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.SET_DEVICE_TIME -> {
                    try {
                        if (initializeFirst)
                            device.initializationConnect()
                        else
                            device.connect()
                        // The time write runs only while the subscriber is still there.
                        if (!emitter.isDisposed) {
                            // calendar is passed on even when null.
                            device.setDeviceTime(calendar)
                            emitter.onSuccess(Unit)
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.SUBSCRIBE_GPS_CALLBACK -> {
                    try {
                        device.connect()

                        // Both callback and subject are required; the value returned by
                        // subscribeGpsCallback is the one emitted.
                        if (callback != null && subject != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    device.subscribeGpsCallback(
                                        callback,
                                        subject
                                    )
                                )
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("Callback parameter cannot be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.RECORDED_DAYS_LOG -> {
                    try {
                        device.connect()

                        // Both channelIndex and selectedMonth are required before the recorded
                        // days are looked up.
                        if (channelIndex != null && selectedMonth != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(
                                    device.getDaysRecorded(
                                        selectedMonth,
                                        channelIndex
                                    )
                                )
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(
                                    IllegalArgumentException(
                                        "ChannelIndex and selectedMonth can't be null"
                                    )
                                )
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.UNSUBSCRIBE_GPS_CALLBACK -> {
                    try {
                        device.connect()

                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.unsubscribeGpsCallback())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                // Runs without any connect call, like INITIALIZATION_CONNECT, DISCONNECT,
                // UPDATE_DEVICE and UPDATE_IDS.
                ChannelOperation.INIT_DEVICE -> {
                    try {
                        if (!emitter.isDisposed) {
                            if (initInfo != null) {
                                device.initDevice(initInfo)
                                emitter.onSuccess(Unit)
                            } else {
                                emitter.onError(IllegalArgumentException("Device info cannot be null"))
                            }
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_SMD_EVENTS -> {
                    try {
                        device.connect()
                        eventParams ?: return
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getSMDEvents(eventParams))
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_IVS_EVENTS -> {
                    try {
                        device.connect()
                        eventParams ?: return
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getIvsEvents(eventParams))
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_FACE_RECOGNITION_EVENTS -> {
                    try {
                        device.connect()
                        faceEventParams ?: return
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getFaceRecognitionEvents(faceEventParams))
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_FACE_DETECTION_EVENTS -> {
                    try {
                        device.connect()
                        faceEventParams ?: return
                        if (!emitter.isDisposed)
                            emitter.onSuccess(device.getFaceDetectionEvents(faceEventParams))
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.DOWNLOAD_REMOTE_FILE -> {
                    try {
                        device.connect()
                        remoteFile ?: return
                        localFile ?: return
                        if (!emitter.isDisposed)
                            // The download is evaluated inside the guard and does not start once
                            // the emitter is disposed; its result is the emitted value.
                            emitter.onSuccess(device.downloadRemoteFile(remoteFile, localFile))
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.ALARM_OUTPUT_STATE -> {
                    try {
                        device.connect()

                        // getAlarmOutputsState runs only while the subscriber is there, and its
                        // result is not emitted; success carries only Unit.
                        if (!emitter.isDisposed) {
                            device.getAlarmOutputsState()
                            emitter.onSuccess(Unit)
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.LOCAL_ALARM_OUTPUT_COMMAND -> {
                    try {
                        device.connect()

                        alarmIndex ?: return
                        alarmCommand ?: return

                        // The command is evaluated inside the guard and is not sent once the
                        // emitter is disposed.
                        if (!emitter.isDisposed)
                            emitter.onSuccess(
                                device.sendLocalAlarmOutputCommand(
                                    alarmIndex,
                                    alarmCommand
                                )
                            )
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.MULTIBOX_INPUTS_OUTPUTS -> {
                    try {
                        device.connect()

                        // The multibox refresh is skipped entirely once the emitter is disposed.
                        if (!emitter.isDisposed) {
                            // Here the caller's multiboxFlag is passed, whereas UPDATE_DEVICE
                            // passes initGlobalRetrieval = false by name.
                            device.multiboxInputsAndOutputs(multiboxFlag)
                            emitter.onSuccess(Unit)
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.MULTIBOX_OUTPUT_COMMAND -> {
                    try {
                        device.connect()

                        alarmIndex ?: return
                        alarmCommand ?: return

                        // The command is evaluated inside the guard and is not sent once the
                        // emitter is disposed.
                        if (!emitter.isDisposed)
                            emitter.onSuccess(
                                device.sendMultiboxOutputCommand(
                                    alarmIndex,
                                    alarmCommand
                                )
                            )
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.REBOOT -> {
                    try {
                        device.connect()

                        if (!emitter.isDisposed)
                            // rebootDevice is evaluated inside the guard, so no reboot is
                            // requested once the emitter is disposed.
                            emitter.onSuccess(device.rebootDevice())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_VIDEO_CHANNEL_ALERT_STATUS -> {
                    try {
                        device.connect()

                        if (channelIndex != null) {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(device.getAlertStatus(channelIndex))
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("ChannelIndex can't be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.OPERATE_CAM_LIGHT_ALERT -> {
                    try {
                        device.connect()

                        if (channelIndex != null && alertOperation != null) {
                            // The light command is sent only while the subscriber is there;
                            // success carries Unit.
                            if (!emitter.isDisposed) {
                                device.operateLightAlert(channelIndex, alertOperation)
                                emitter.onSuccess(Unit)
                            }
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("ChannelIndex and alertOperationPair can't be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.OPERATE_CAM_SIREN_ALERT -> {
                    try {
                        device.connect()

                        if (channelIndex != null && alertOperation != null) {
                            // The siren command is sent only while the subscriber is there;
                            // success carries Unit.
                            if (!emitter.isDisposed) {
                                device.operateSirenAlert(channelIndex, alertOperation)
                                emitter.onSuccess(Unit)
                            }
                        } else {
                            if (!emitter.isDisposed)
                                emitter.onError(IllegalArgumentException("ChannelIndex and alertOperationPair can't be null"))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.CHECK_UPDATE -> {
                    try {
                        device.connect()
                        device.checkUpdate()
                        emitter.onSuccess(Unit)
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.EXECUTE_UPDATE -> {
                    try {
                        device.connect()
                        // The update runs only when the model already holds firmwareUpdateInfo.
                        device._videoDeviceModel.firmwareUpdateInfo?.let {
                            emitter.onSuccess(device.executeUpdate(it))
                        }
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                ChannelOperation.GET_UPDATE_STATE -> {
                    try {
                        device.connect()
                        emitter.onSuccess(device.getUpdateState())
                    } catch (e: Exception) {
                        if (!emitter.isDisposed)
                            emitter.onError(e)
                    }
                }
                else -> {}
            }
        }
    }
}
