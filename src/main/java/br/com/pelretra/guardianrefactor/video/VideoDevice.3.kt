package br.com.pelretra.guardianrefactor.video

import br.com.pelretra.guardianrefactor.modules.video.editMosaic.models.EditMosaicChannelItem
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.helpers.PreferencesHelper
import br.com.pelretra.guardianrefactor.utils.models.ChannelCapabilities
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.utils.wrappers.IntegerWrapper
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.sdk.VideoConnection
import br.com.pelretra.guardianrefactor.video.utils.enums.ChannelState
import br.com.pelretra.guardianrefactor.video.utils.enums.ConnectionMethod
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoConnectionState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoQuality
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.IPlaySDKError
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.DifferentDeviceException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.IPlaySDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoChannelException
import com.company.NetSDK.CB_fRealDataCallBackEx
import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_IN_GET_CAMERA_STATEINFO
import com.company.NetSDK.NET_OUT_GET_CAMERA_STATEINFO
import com.company.PlaySDK.IPlaySDK
import com.company.PlaySDK.IPlaySDKCallBack
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import timber.log.Timber

class VideoDevice internal constructor(_videoDeviceModel: VideoDeviceModel, connection: VideoConnection) {

    private var stopDisposable: Disposable? = null
    private val _videoDeviceModel: VideoDeviceModel = _videoDeviceModel
    internal val connection: VideoConnection = connection

    private var _channels: List<ChannelStream> = mutableListOf()

    /**
     * Each call cancels the previous stop batch. With no indexes every channel stops. Unknown
     * indexes are dropped, so if none match, every channel stops as well.
     */
    fun forceStopChannels(vararg channelsIndexes: Int) {
        stopDisposable?.dispose()

        val channels =
            channelsIndexes.mapNotNull { index -> _channels.firstOrNull { it.index == index } }
        stopDisposable =
            Observable.fromIterable(channels.ifEmpty { _channels }).flatMapCompletable { channel ->
                Completable.fromAction {
                    // Each stop runs on the io scheduler and its error is swallowed, so one
                    // failing channel does not cancel the others.
                    stop(channel)
                }.onErrorComplete().subscribeOn(Schedulers.io())
            }.subscribeOn(Schedulers.io()).subscribe()
    }

    fun getChannelByIndex(index: Int): ChannelStream? =
        getChannels.firstOrNull { it.index == index }

    fun getChannelById(id: Int): ChannelStream? =
        getChannels.firstOrNull { it.id == id }

    fun updateChannelsOrder(channels: List<Int>) {
        // A channel's order becomes its position in the list. Indexes with no matching channel are
        // skipped.
        channels.forEachIndexed { index, channelIndex ->
            _videoDeviceModel.channels.find { it.index == channelIndex }?.let {
                it.order = index
            }
        }
    }

    fun updateChannelsVisibility(channels: List<EditMosaicChannelItem>) {
        PreferencesHelper.updateChannelsVisibility(
            getId,
            channels.map {
                ChannelCapabilities(
                    it.channelIndex,
                    VideoQuality.LOW,
                    VideoQuality.HIGH,
                    it.isVisible
                )
            }
        )
        // Channels missing from the list fall back to visible.
        _videoDeviceModel.channels.forEach { channel ->
            channel.visible = channels.find { it.channelIndex == channel.index }?.isVisible ?: true
        }
    }

    fun updateDeviceBuildDate(newBuildDate: String?) {
        _videoDeviceModel.buildDate = newBuildDate
    }

    private fun connect(
        lastConnectionMethod: ConnectionMethod? = null,
        isAdding: Boolean = false,
        isUpdating: Boolean = false
    ) {
        // SE JA ESTÁ CONECTADO NÃO É NECESSÁRIO CONECTAR!
        if (connection.isConnected) return

        // Connecting and disconnecting lock on the device, so two callers never drive the
        // connection at once.
        @Suppress("SynchronizeOnThis")
        synchronized(this) {
            connection.refreshConnectionMethods()

            // Adding never passes a previous connection method. Updating passes it along with the
            // update flag.
            if (isAdding) connection.connect(null, true)
            else if (isUpdating) connection.connect(lastConnectionMethod, false, true)
            else connection.connect(lastConnectionMethod, false)
        }
    }

    private fun initializationConnect() {
        connection.initializationConnect()
    }

    private fun disconnect(forceDisconnection: Boolean = false) {
        // SE JA ESTÁ DESCONECTADO NÃO É NECESSÁRIO DESCONECTAR!
        if (connection.isDisconnected) return

        @Suppress("SynchronizeOnThis")
        synchronized(this) {
            connection.disconnect(forceDisconnection)
        }
    }

    private fun updateDevice(deviceModel: VideoDeviceModel) {
        // The old connection is forced down before the model is changed, so the new fields are
        // used on reconnect.
        disconnect(forceDisconnection = true)
        val lastVideoDeviceModel = getVideoDeviceModel
        // Update the video device object, in case it goes wrong, we restore to keep the last state
        _videoDeviceModel.updateFieldsWith(deviceModel)
        try {
            connect(isUpdating = true)
            // Verify if the serial was changed
            if (getVideoDeviceModel.serial != lastVideoDeviceModel.serial)
                throw DifferentDeviceException("device serial can't be different from the actual one")
            PreferencesHelper.setLastConnectionMethod(getId, getConnectionMethod())
        } catch (e: Throwable) {
            disconnect(forceDisconnection = true)
            _videoDeviceModel.updateFieldsWith(lastVideoDeviceModel)
            try {
                connect()
            } catch (reconnectionError: Throwable) {
                throw e
            }
            throw e
        }
    }

    /**
     * Ids are matched by channel index. Channels with no match keep their current id.
     */
    private fun updateIds(deviceModel: VideoDeviceModel) {
        _videoDeviceModel.id = deviceModel.id
        _videoDeviceModel.channels.forEach { channel ->
            deviceModel.channels.find { channel.index == it.index }?.let {
                channel.id = it.id
            }
        }
    }

    private fun updateConnectionState(state: VideoConnectionState) {
        connection.setConnectionState(state)
    }

    @Synchronized
    internal fun updateChannels(isAdding: Boolean) {
        // Adding builds fresh streams from the model. Otherwise the existing channel list is
        // refreshed. Camera states are always queried afterwards.
        _channels =
            if (isAdding) {
                _videoDeviceModel.channels.map { ChannelStream(it) }
            } else {
                getUpdatedChannels()
            }
        fetchCameraStates()
    }

    @Synchronized
    internal fun updateMultiboxes() {
        multiboxInputsAndOutputs(false)
    }

    private fun playbackCurrentTime(channel: ChannelStream): Long {
        synchronized(channel) {
            // Playback time can only be read from an open play port.
            if (!channel.isPlaying) {
                throw VideoChannelException("Channel must be playing to get playback Time")
            }
            val buffer = IntegerWrapper(0)
            val byteArray = ByteArray(4096)
            if (IPlaySDK.PLAYQueryInfo(
                    channel.sdkPort,
                    1,
                    byteArray,
                    4096,
                    buffer.value
                ) == 0
            ) {
                val error = IPlaySDK.PLAYGetLastError(channel.sdkPort)
                Timber.tag("VIDEO_DEVICE").e("Last Error: $error")
                throw IPlaySDKException(IPlaySDKError.fromValue(error))
            }

            // The buffer holds little-endian ints: year, month, day, hour, minute, second. Month
            // is 1-based there but 0-based in Calendar, so 3 becomes 2 (March). Milliseconds keep
            // the current time's value.
            val intBuffer =
                ByteBuffer.wrap(byteArray).order(ByteOrder.LITTLE_ENDIAN).asIntBuffer()
            val cal: Calendar = Calendar.getInstance()
            cal.set(Calendar.YEAR, intBuffer.get(0))
            cal.set(Calendar.MONTH, intBuffer.get(1) - 1)
            cal.set(Calendar.DAY_OF_MONTH, intBuffer.get(2))
            cal.set(Calendar.HOUR_OF_DAY, intBuffer.get(3))
            cal.set(Calendar.MINUTE, intBuffer.get(4))
            cal.set(Calendar.SECOND, intBuffer.get(5))

            Timber.tag("VIDEO_DEVICE").d("Playback Current Time: ${cal.time}")
            return cal.timeInMillis
        }
    }

    private fun playbackPlayedTime(channel: ChannelStream): Int =
        synchronized(this) {
            IPlaySDK.PLAYGetPlayedTimeEx(channel.sdkPort)
        }

    private fun fetchCameraStates() {
        val cameraStates = NET_IN_GET_CAMERA_STATEINFO().apply { bGetAllFlag = true }
        // The result is sized for every known channel. The query times out after 2000 ms.
        val cameraStatesResult = NET_OUT_GET_CAMERA_STATEINFO(_channels.size)

        // 14 is the camera state query type
        if (INetSDK.QueryDevInfo(
                getLoginId,
                14,
                cameraStates,
                cameraStatesResult,
                null,
                1000 * 2
            )
        ) {
            val channelMap = _channels.associateBy { it.index }
            val channelsCount = cameraStatesResult.nValidNum
            // Only the first nValidNum entries are filled. Channel numbers with no matching stream
            // are ignored.
            for (index in 0 until channelsCount) {
                val channelID = cameraStatesResult.pCameraStateInfo[index].nChannel
                val state = ChannelState.fromValue(
                    cameraStatesResult.pCameraStateInfo[index].emConnectionState
                )
                channelMap[channelID]?.channelState = state
                Timber.tag("VIDEO_DEVICE").d("channelID $channelID state $state")
            }
        } else {
            // If the query fails, no state can be trusted, so every channel is marked unknown.
            val error = INetSDK.GetLastError()
            Timber.tag("VIDEO_DEVICE").d("Channel Error: $error")
            _channels.forEach {
                it.channelState = ChannelState.UNKNOWN
            }
        }
    }

    private fun playLive(
        channel: ChannelStream,
        surface: VideoSurface,
        callbackEmitter: PublishSubject<Boolean>,
        videoQuality: VideoQuality? = null
    ) {
        synchronized(channel) {
            // Stop the channel if needed.
            if (channel.playerState != PlayerState.STOPPED) {
                // A channel is always stopped before replaying, so no old handle or port stays
                // attached.
                stop(channel = channel)
            }

            // Verify if the channel is an IP channel: on DVRs (/NVRs) those come after the local channels,
            // so we can identify it comparing the channel indexing with the local channels count
            val isIpChannel = _channels.subList(
                _videoDeviceModel.localChannelsCount ?: 0,
                _channels.size
            ).find { it.index == channel.index } != null

            // Only IP channels without a camera are rejected. Local channels try to play
            // regardless of their state.
            if (!channel.channelState.hasCamera() && isIpChannel) throw NetSDKException(NetSDKError.NO_CHANNEL)

            // Playing!
            val playPort = IPlaySDK.PLAYGetFreePort()
            channel.playerState = PlayerState.TRYING_TO_PLAY
            channel.videoMode = VideoMode.LIVE
            channel.sdkPort = playPort

            // An explicit quality overrides the channel's own live quality.
            val liveQuality = videoQuality?.liveQuality() ?: channel.liveVideoQuality.value

            var resumeRetry = 3
            // RealPlayEx is tried up to three times. The loop stops at the first non-zero handle.
            while (resumeRetry > 0 && channel.playHandle == 0L) {
                channel.playHandle =
                    INetSDK.RealPlayEx(connection.getLoginId, channel.index, liveQuality)
                resumeRetry--
                if (channel.playHandle == 0L) {
                    Timber.tag("VIDEO_DEVICE")
                        .d("Play handle was 0, returning failure. Remaining retries: $resumeRetry")
                }
            }
            if (channel.playHandle == 0L) {
                channel.playerState = PlayerState.TRYING_TO_PLAY
                throw VideoChannelException("Play handle was 0, returning failure. No more retries.")
            }

            // The stream buffer is 1024 * 100 * 1000 = 102,400,000 bytes.
            val streamOpen =
                IPlaySDK.PLAYOpenStream(playPort, null, 0, 1024 * 100 * 1000)
            IPlaySDK.PLAYSetStreamOpenMode(playPort, 0)
            // On failure the port is stopped, closed and released before throwing, so it is not
            // left in use.
            if (streamOpen == 0 || !surface.holder.surface.isValid) {
                val error = IPlaySDK.PLAYGetLastError(playPort)
                IPlaySDK.PLAYStop(playPort)
                IPlaySDK.PLAYCloseStream(playPort)
                channel.sdkPort = IPlaySDK.PLAYReleasePort(playPort)
                channel.playerState = PlayerState.TRYING_TO_PLAY
                throw IPlaySDKException(IPlaySDKError.fromValue(error))
            }

            if (SettingsManager.isIvsDrawingEnabled)
                IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 1)

            val play = IPlaySDK.PLAYPlay(playPort, surface.holder.surface)
            val isSurfaceValid = surface.holder.surface.isValid
            if (play == 0 || !isSurfaceValid) {
                val error = IPlaySDK.PLAYGetLastError(playPort)
                IPlaySDK.PLAYStop(playPort)
                IPlaySDK.PLAYCloseStream(playPort)
                channel.sdkPort = IPlaySDK.PLAYReleasePort(playPort)
                channel.playerState = PlayerState.TRYING_TO_PLAY
                // An invalid surface is reported ahead of the SDK error, even if play also failed.
                if (!isSurfaceValid) {
                    throw VideoChannelException("Invalid SurfaceView")
                }
                throw IPlaySDKException(IPlaySDKError.fromValue(error))
            }

            // Data reaches the decoder only while this channel is playing live under this same
            // handle. Data for a replaced handle is dropped.
            val liveCallback = CB_fRealDataCallBackEx { lRealHandle, dwDataType, pBuffer, dwBufSize, param ->
                if (channel.isPlaying && VideoMode.isLive(channel.videoMode) && lRealHandle == channel.playHandle) {
                    IPlaySDK.PLAYInputData(playPort, pBuffer, pBuffer.size)
                }
            }

            val fCBDecode = IPlaySDKCallBack.fCBDecode { nPort, buf, nSize, frameInfo -> playLiveDecodeCallback(callbackEmitter, channel, nPort, buf, nSize, frameInfo) }
            IPlaySDK.PLAYSetVisibleDecodeCallBack(channel.sdkPort, fCBDecode, 1)

            INetSDK.SetRealDataCallBackEx(channel.playHandle, liveCallback, 1)
            IPlaySDK.PLAYSetDisplayRegion(playPort, 0, null, surface.holder.surface, 1)
            IPlaySDK.PLAYViewResolutionChanged(channel.sdkPort, surface.width, surface.height, 0)

            // PLAYING is set only after every callback and display setting is in place.
            channel.playerState = PlayerState.PLAYING
        }
    }

}
