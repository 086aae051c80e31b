package br.com.pelretra.guardianrefactor.video

import android.view.SurfaceView
import br.com.pelretra.guardianrefactor.settings.SettingsManager
import br.com.pelretra.guardianrefactor.utils.extensions.toMillis
import br.com.pelretra.guardianrefactor.utils.storage.FileManager
import br.com.pelretra.guardianrefactor.utils.view.VideoSurface
import br.com.pelretra.guardianrefactor.video.models.VideoDeviceModel
import br.com.pelretra.guardianrefactor.video.sdk.VideoConnection
import br.com.pelretra.guardianrefactor.video.utils.enums.AudioState
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import br.com.pelretra.guardianrefactor.video.utils.enums.VideoMode
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.IPlaySDKError
import br.com.pelretra.guardianrefactor.video.utils.enums.errors.NetSDKError
import br.com.pelretra.guardianrefactor.video.utils.exceptions.IPlaySDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.NetSDKException
import br.com.pelretra.guardianrefactor.video.utils.exceptions.VideoChannelException
import br.com.pelretra.guardianrefactor.video.utils.extensions.toNET_TIME
import com.company.NetSDK.CB_fDataCallBack
import com.company.NetSDK.CB_fDownLoadPosCallBack
import com.company.NetSDK.CB_pfAudioDataCallBack
import com.company.NetSDK.INetSDK
import com.company.NetSDK.NET_TALK_TRANSFER_PARAM
import com.company.NetSDK.SDKDEV_TALKFORMAT_LIST
import com.company.PlaySDK.IPlaySDK
import com.company.PlaySDK.IPlaySDKCallBack
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import timber.log.Timber

class VideoDevice {

    companion object {
        /**
         * Enables or disables GDPR video and audio encryption.
         */
        @JvmStatic
        fun setVideoAndAudioEncryption(isEncryptionEnabled: Boolean) {
            // Static SDK call; it is not tied to any VideoDevice instance.
            INetSDK.SetGDPREnable(isEncryptionEnabled)
        }
    }

    internal val connection: VideoConnection

    /**
     * Model for everything about the device.
     */
    private val _videoDeviceModel: VideoDeviceModel

    /**
     * Contains the device channels, with video, connection, port and state
     * information about them.
     */
    private lateinit var _channels: List<ChannelStream>

    /**
     * 0 means no talk session is open; disableTwoWayAudio and the audio callbacks rely on this.
     */
    private var talkHandle: Long = 0

    private lateinit var talkFormatList: SDKDEV_TALKFORMAT_LIST

    private lateinit var twoWayAudioState: AudioState

    private fun playLiveCallback(
        subject: PublishSubject<Boolean>?,
        channel: ChannelStream,
        port: Int,
        info: IPlaySDKCallBack.FRAME_DECODE_INFO,
        ex: IPlaySDKCallBack.FRAME_INFO_EX,
        frameTime: Long
    ) {
        // On the first decoded frame of type 0, notify and unregister this callback
        if (info.nFrameType == 0) {
            subject?.onNext(true)

            // Unregisters on channel.sdkPort, not on the port argument.
            IPlaySDK.PLAYSetVisibleDecodeCallBack(channel.sdkPort, null, 1)
        }
    }

    @Throws(VideoChannelException::class)
    private fun playOrPause(
        channel: ChannelStream,
        shouldPause: Boolean
    ) = synchronized(channel) {
        // Pause and resume need an open session handle.
        if (channel.playHandle == 0L) {
            throw VideoChannelException("ERROR - [PAUSE] Play handle was 0")
        }

        // 1 pauses, 0 resumes.
        IPlaySDK.PLAYPause(channel.sdkPort, (if (shouldPause) 1 else 0).toShort())

        channel.playerState = if (shouldPause) {
            PlayerState.PAUSED
        } else {
            PlayerState.PLAYING
        }
    }

    @Throws(IPlaySDKException::class, NetSDKException::class, VideoChannelException::class)
    private fun playback(
        channel: ChannelStream,
        surface: VideoSurface,
        startTime: Long,
        callbackEmitter: PublishSubject<Boolean>?
    ) = synchronized(channel) {

        // Any current session on this channel is torn down first so its handle and port are not
        // overwritten while still open.
        if (channel.isPlaying) {
            // If video is already playing, stop it before starting playback
            stop(channel)
        }

        // Channels at or after localChannelsCount count as IP channels; a null count is taken as
        // 0, so every channel counts. Only IP channels without a camera are rejected here.
        val isIpChannel = _channels.subList(_videoDeviceModel.localChannelsCount ?: 0, _channels.size)
            .find { it.index == channel.index } != null

        if (!channel.channelState.hasCamera() && isIpChannel) {
            throw NetSDKException(NetSDKError.NO_CHANNEL)
        }

        val playbackVideoQuality = channel.playbackVideoQuality

        val port = IPlaySDK.PLAYGetFreePort()

        channel.playerState = PlayerState.TRYING_TO_PLAY
        channel.videoMode = VideoMode.PLAYBACK
        // sdkPort is set before the decode callback is registered on it.
        channel.sdkPort = port

        INetSDK.SetDeviceMode(getLoginId, 6, playbackVideoQuality.playbackQuality())


        val downLoadPosCallBack = CB_fDownLoadPosCallBack { lPlayHandle, dwTotalSize, dwDownLoadSize ->

        }

        // The window is one hour from startTime: startTime 0 gives endTime 3,600,000 ms.
        val endTime = startTime + TimeUnit.HOURS.toMillis(1L)
        val stStartTime = startTime.toNET_TIME()
        val stTimeEnd = endTime.toNET_TIME()

        Timber.tag("VIDEO_DEVICE").d(
            """
                startTime=$startTime
                endTime=$endTime
                stStartTime=${stStartTime.toMillis()}
                stTimeEnd=${stTimeEnd.toMillis()}
                timeDifference=${connection.getTimeDifference}
            """.trimIndent()
        )

        // Played time and buffers are reset so the new stream does not reuse state left on the
        // port.
        IPlaySDK.PLAYSetPlayedTimeEx(port, 0)
        IPlaySDK.PLAYResetBuffer(port, 1)

        var tries = 3
        IPlaySDK.PLAYResetBuffer(port, 3)

        // Data is fed to the port only while the channel is playing in playback mode under this
        // exact handle, so late data from a stopped or replaced session is dropped and 0 is
        // returned.
        val fDataCallBack = CB_fDataCallBack { lPlayHandle, dwDataType, pBuffer, dwBufSize ->
            return@CB_fDataCallBack if (
                channel.isPlaying &&
                VideoMode.isPlayback(channel.videoMode) &&
                lPlayHandle == channel.playHandle
            ) {
                IPlaySDK.PLAYInputData(port, pBuffer, pBuffer.size)
            } else 0

        }

        // Registered before PlayBackByTimeEx so the first decoded frame is not missed; it
        // unregisters itself on the first frame of type 0.
        val callbackDecode = IPlaySDKCallBack.fCBDecode { nPort, pFrameDecodeInfo, pFrameInfoEx, nUser ->
            if (pFrameDecodeInfo.nFrameType == 0) {
                callbackEmitter?.onNext(true)
                IPlaySDK.PLAYSetVisibleDecodeCallBack(channel.sdkPort, null, 1)
            }
        }
        IPlaySDK.PLAYSetVisibleDecodeCallBack(channel.sdkPort, callbackDecode, 1)

        // Up to 3 attempts while the handle stays 0; no-record and empty-list errors throw at
        // once, since retrying cannot change them.
        while (tries > 0 && channel.playHandle == 0L) {
            channel.playHandle = INetSDK.PlayBackByTimeEx(
                connection.getLoginId,
                channel.index,
                stStartTime,
                stTimeEnd,
                downLoadPosCallBack,
                fDataCallBack
            )
            tries -= 1
            if (channel.playHandle == 0L) {
                val errorCode = INetSDK.GetLastError()
                val netSdkError = NetSDKError.from(errorCode)

                when (netSdkError) {
                    NetSDKError.NET_NO_RECORD_FOUND,
                    NetSDKError.NET_EMPTY_LIST -> throw NetSDKException(NetSDKError.from(netSdkError.code))
                    else -> Timber.tag("VIDEO_DEVICE").e("[PLAYBACK] Playback handle was 0, returning failure. Remaining retries: $tries")
                }

            }
        }

        if (channel.playHandle != 0L) {
            val streamRes = IPlaySDK.PLAYOpenStream(port, null, 0, 102400000)

            // Set stream open mode
            IPlaySDK.PLAYSetStreamOpenMode(port, 1)

            val svHolder = surface.holder
            val holderSurface = svHolder.surface
            val isSurfaceValid = holderSurface.isValid

            // If res = 0 or surface is not valid, failed to start stream
            if (streamRes == 0 || !isSurfaceValid) {
                IPlaySDK.PLAYStop(port)
                IPlaySDK.PLAYCloseStream(port)
                IPlaySDK.PLAYSetDisplayRegion(port, 0, null, null, 1)

                channel.sdkPort = IPlaySDK.PLAYReleasePort(port)
                channel.playerState = PlayerState.TRYING_TO_PLAY

                val lastError = IPlaySDK.PLAYGetLastError(port)
                Timber.tag("VIDEO_DEVICE")
                    .e("[LIVE] Stream Ret was $streamRes and surface is ${holderSurface.isValid}, returning failure. Last error: 0x%X", lastError)

                if (!isSurfaceValid) {
                    throw VideoChannelException("Invalid SurfaceView")
                } else {
                    throw IPlaySDKException(IPlaySDKError.fromValue(lastError))
                }
            }

            // Should show IVS data
            if (SettingsManager.isIvsDrawingEnabled()) {

                IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 1)


            }

            // Stream mode started correctly
            val playRet = IPlaySDK.PLAYPlay(port, holderSurface)

            // If PLAYPlay was unsuccessful, PLAYCloseStream
            if (playRet != 0) {
                // PLAYPlay returns nonzero on success; the view is then told the surface size.
                IPlaySDK.PLAYViewResolutionChanged(channel.sdkPort, surface.width, surface.height, 0)
                channel.playerState = PlayerState.PLAYING
            } else {
                IPlaySDK.PLAYStop(port)
                IPlaySDK.PLAYCloseStream(port)
                IPlaySDK.PLAYSetDisplayRegion(port, 0, null, null, 1)

                channel.sdkPort = IPlaySDK.PLAYReleasePort(port)
                channel.playerState = PlayerState.TRYING_TO_PLAY

                val lastError = IPlaySDK.PLAYGetLastError(port)
                Timber.tag("VIDEO_DEVICE").e("[LIVE] Play Ret was 0, returning failure. Last error: 0x%X", lastError)
                throw IPlaySDKException(IPlaySDKError.fromValue(lastError))
            }
        } else {
            // Reached only when all attempts left the handle at 0; stop() resets the channel
            // before the error is thrown.
            val errorCode = INetSDK.GetLastError()
            val sdkError = NetSDKError.from(errorCode)
            Timber.tag("VIDEO_DEVICE").e("[PLAYBACK] PlayBackByTimeEx (channel ${channel.index}) ($sdkError)")

            stop(channel)
            throw NetSDKException(sdkError)
        }
    }

    @Throws(IPlaySDKException::class, VideoChannelException::class)
    private fun updateChannelView(
        channel: ChannelStream,
        surface: VideoSurface
    ) = synchronized(channel) {
        // The surface can only change on an open stream. Channel audio and two-way talk are shut
        // off before the swap.
        if (!channel.isPlaying) {
            throw VideoChannelException("Channel should be playing to update view")
        }

        if (channel.audioState == AudioState.ENABLED) {
            disableAudio(channel)
        }

        disableTwoWayAudio()

        val sdkPort = channel.sdkPort
        val width = surface.width
        val height = surface.height

        val ret = IPlaySDK.PLAYSurfaceChange(sdkPort, surface)

        // If ret = 1, ok
        if (ret != 1) {
            val lastError = IPlaySDK.PLAYGetLastError(sdkPort)
            throw IPlaySDKException(IPlaySDKError.fromValue(lastError))
        }

        // Should show IVS data
        if (SettingsManager.isIvsDrawingEnabled()) {

            // IVS rendering is turned off and back on so it is applied again after the surface
            // change.
            IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 0)
            IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 1)


        }



        IPlaySDK.PLAYViewResolutionChanged(sdkPort, width, height, 0)
    }

    /**
     * Stops everything about the [channel].
     */
    @Throws(IPlaySDKException::class)
    private fun stop(channel: ChannelStream): Unit = synchronized(channel) {
        // if not playing, return
        if (channel.playerState == PlayerState.STOPPED) {
            return
        }

        val playMode = channel.videoMode
        val playbackHandler = channel.playHandle
        val playPort = channel.sdkPort

        IPlaySDK.PLAYSetDisplayRegion(playPort, 0, null, null, 1)
        Timber.tag("VIDEO_DEVICE").d("Channel " + channel.index + " stopping port " + playPort)
        // Try to stop recording if necessary
        try {
            if (FileManager.hasPendingRecord(channel)) {
                stopRecord(channel)
            }
        } catch (e: Exception) {
            Timber.tag("VIDEO_DEVICE").e(e)
        }
        // Stop video transmission based on current mode
        when (playMode) {
            VideoMode.LIVE -> {
                // Channel was playing live video
                INetSDK.StopRealPlayEx(playbackHandler)
                disableTwoWayAudio()
            }
            VideoMode.PLAYBACK -> {
                // Channel was playing record
                INetSDK.StopPlayBack(playbackHandler)
                IPlaySDK.PLAYStopDataRecord(playPort)
            }
            else -> {
                // Nothing to stop for other modes
            }
        }

        // Shut down the data transmission itself
        IPlaySDK.PLAYStop(playPort)
        IPlaySDK.PLAYCloseStream(playPort)
        IPlaySDK.PLAYReleasePort(playPort)

        disableAudio(channel)

        // Stop IVS drawing
        if (SettingsManager.isIvsDrawingEnabled()) {

            // channel.sdkPort still holds the port here; it is cleared only below.
            IPlaySDK.PLAYRenderPrivateData(channel.sdkPort, 0)

        }

        // Set every state to 0/false
        channel.playHandle = 0
        channel.sdkPort = 0
        channel.playerState = PlayerState.STOPPED

    }

    @Throws(IPlaySDKException::class, NetSDKException::class)
    private fun changeSpeed(
        channel: ChannelStream,
        surface: VideoSurface,
        currentSpeed: Float?,
        speed: Float = 1F
    ) = synchronized(channel) {
        // Buffers are reset only when the device has no local channels and the current speed is
        // not 1; a null currentSpeed counts as not 1.
        if (getLocalChannels().isEmpty() && currentSpeed != 1f) {
            IPlaySDK.PLAYResetBuffer(channel.sdkPort, 1)
            IPlaySDK.PLAYResetBuffer(channel.sdkPort, 3)
        }
        /**
         * Resume normal playback before applying the speed.
         */
        IPlaySDK.PLAYPlay(channel.sdkPort, surface)
        // Speed steps are applied from normal speed, so the device goes back to 1x before
        // stepping.
        INetSDK.NormalPlayBack(channel.playHandle)
        channel.playerState = PlayerState.PLAYING

        // A speed of exactly 1 leaves playback at normal speed.
        if (speed != 1F) {
            if (speed > 1F) {
                playFast(speed, channel)
            } else {
                playSlow(speed, channel)
            }
        }


    }

    /**
     * Applies the slow down for the [channel]. This could be /2, /4, /8...
     *
     * @param speed the speed to apply
     */
    @Throws(IPlaySDKException::class, NetSDKException::class)
    private fun playSlow(speed: Float, channel: ChannelStream) {
        // Each step halves the speed on both the local decoder and the device. Speed 0.25 takes
        // two steps (exp 0.5, then 0.25); 0.3 takes one; 0.7 takes none. If a step fails, the
        // steps already done stay applied.
        var exp = .5F

        while (exp >= speed) {
            val control = IPlaySDK.PLAYSlow(channel.sdkPort)

            // PLAYSlow returns 0 on failure
            if (control == 0) {
                throw IPlaySDKException(IPlaySDKError.fromValue(IPlaySDK.PLAYGetLastError(channel.sdkPort)))
            }

            if (!INetSDK.SlowPlayBack(channel.playHandle)) {
                val errorCode = INetSDK.GetLastError()
                val error = NetSDKError.from(errorCode)

                throw NetSDKException(error)
            }
            exp /= 2
        }
    }

    /**
     * Applies the speed up for the [channel]. This could be x2, x4, x8...
     *
     * @param speed the speed to apply
     */
    @Throws(IPlaySDKException::class, NetSDKException::class)
    private fun playFast(speed: Float, channel: ChannelStream) {
        // Each step doubles the speed. Speed 4 takes two steps (exp 2, then 4); 3 takes one. If a
        // step fails, the steps already done stay applied.
        var exp = 2

        while (exp <= speed) {
            val control = IPlaySDK.PLAYFast(channel.sdkPort)

            // PLAYFast returns 0 on failure
            if (control == 0) {
                throw IPlaySDKException(IPlaySDKError.fromValue(IPlaySDK.PLAYGetLastError(channel.sdkPort)))
            }

            if (!INetSDK.FastPlayBack(channel.playHandle)) {
                val errorCode = INetSDK.GetLastError()
                val error = NetSDKError.from(errorCode)

                throw NetSDKException(error)
            }
            exp *= 2
        }
    }

    /**
     * Advances one frame at a time.
     */
    @Throws(NetSDKException::class)
    private fun frameAdvance(channel: ChannelStream) = synchronized(channel) {
        // Any result other than 1 is reported as DEFAULT_ERROR.
        val control = IPlaySDK.PLAYOneByOne(channel.sdkPort)
        if (control != 1) {
            throw NetSDKException(NetSDKError.DEFAULT_ERROR)
        }


    }

    /**
     * Enables the main audio for this device.
     * <p>
     * Blocks thread until finished.
     * </p>
     */
    @Throws(IPlaySDKException::class)
    private fun enableAudio(channel: ChannelStream): Unit = synchronized(this) {
        // Locks the device rather than the channel, so audio changes on different channels run one
        // at a time.
        if (channel.audioState == AudioState.ENABLED) {
            return
        }

        // Noise reduction is set before sound starts on the port.
        IPlaySDK.PLAYSetSEnhanceMode(channel.sdkPort, SettingsManager.getNoiseReductionLevel())

        val ret = IPlaySDK.PLAYPlaySound(channel.sdkPort)

        // When greater than 0, audio as been enabled
        if (ret > 0) {
            channel.audioState = AudioState.ENABLED
        } else {
            // The state is marked DISABLED before throwing, so a failed enable never reads as
            // enabled.
            channel.audioState = AudioState.DISABLED
            throw IPlaySDKException(IPlaySDKError.fromValue(IPlaySDK.PLAYGetLastError(channel.sdkPort)))
        }
    }

    /**
     * Disables the main audio for this device.
     * <p>
     * Blocks thread until finished.
     * </p>
     */
    @Throws(IPlaySDKException::class)
    private fun disableAudio(channel: ChannelStream): Unit = synchronized(this) {
        // SHOULD_ENABLE is cleared without any SDK call, since no sound is playing yet.
        if (channel.audioState == AudioState.DISABLED || channel.audioState == AudioState.SHOULD_ENABLE) {
            channel.audioState = AudioState.DISABLED
            return
        }

        // PLAYStopSound takes no port. On failure the state is left as it was.
        val ret = IPlaySDK.PLAYStopSound()

        // If returns 1, audio stopped sucessfully
        if (ret <= 0) {
            throw IPlaySDKException(IPlaySDKError.PLAY_DEC_AUDIO_ERROR)
        }

        channel.audioState = AudioState.DISABLED
    }

    /**
     * Enables the two-way audio for this device.
     */
    @Throws(NetSDKException::class)
    private fun enableTwoWayAudio(): Unit = synchronized(this) {
        if (isTwoWayAudioEnabled) {
            return
        }

        // The first talk format is overwritten with 8000 Hz, 16-bit; startAudioRecord reads these
        // same fields. talkFormatList must be set before this runs.
        talkFormatList.type[0].apply {
            encodeType = 1
            dwSampleRate = 8000
            nAudioBit = 16
            nPacketPeriod = 25
        }

        // See more in SetDeviceMode documentation
        val succeededTalk = INetSDK.SetDeviceMode(getLoginId, 2, talkFormatList.type.first())

        if (!succeededTalk) {
            throw NetSDKException(NetSDKError.from(INetSDK.GetLastError()))
        }

        // Disable talk transfer
        val talkInfo = NET_TALK_TRANSFER_PARAM().apply { bTransfer = false }
        val forceClientSucceeded =
            INetSDK.SetDeviceMode(
                getLoginId, 11, talkInfo
            )

        if (!forceClientSucceeded) {
            throw NetSDKException(NetSDKError.from(INetSDK.GetLastError()))
        }

        // talkHandle is read when the callback fires, so data from an earlier talk is ignored.
        val pfAudioDataCallBack = CB_pfAudioDataCallBack { lTalkHandle, pDataBuf, byAudioFlag ->
            // Play audio data with flag 1 that belongs to the current talk on port 99
            if (1 == byAudioFlag.toInt() && talkHandle == lTalkHandle) {
                IPlaySDK.PLAYInputData(99, pDataBuf, pDataBuf.size)
            }
        }

        talkHandle = INetSDK.StartTalkEx(getLoginId, pfAudioDataCallBack)

        if (talkHandle == 0L) {
            val lastError = NetSDKError.from(INetSDK.GetLastError())
            when (lastError) {
                NetSDKError.NET_ERROR_TALK_RIGHTLESS -> throw NetSDKException(NetSDKError.from(lastError.code))
                else -> throw NetSDKException(lastError)
            }
        }

        // If local recording fails, the talk is stopped and the handle cleared before throwing, so
        // no half-open session is left.
        if (!startAudioRecord()) {
            INetSDK.StopTalkEx(talkHandle)
            talkHandle = 0

            throw NetSDKException(NetSDKError.from(INetSDK.GetLastError()))
        }


        // The state is set only after every step has succeeded.
        twoWayAudioState = AudioState.ENABLED
    }


    private fun disableTwoWayAudio(): Unit = synchronized(this) {
        // A handle of 0 means no talk is open; only the state is reset.
        if (talkHandle == 0L) {
            twoWayAudioState = AudioState.DISABLED
            return
        }

        // Recording is closed first so its callback stops sending, then port 99 is shut, and the
        // talk is stopped last.
        IPlaySDK.PLAYCloseAudioRecord()

        // Close the two-way audio port
        IPlaySDK.PLAYStop(99)
        IPlaySDK.PLAYStopSoundShare(99)
        IPlaySDK.PLAYCloseStream(99)

        INetSDK.StopTalkEx(talkHandle)
        talkHandle = 0
        twoWayAudioState = AudioState.DISABLED


    }

    /**
     * Port 99 carries both device talk audio and local playback. Each failure undoes the earlier
     * steps in reverse before returning false.
     */
    private fun startAudioRecord(): Boolean {
        // Open the two-way audio port
        var ret = IPlaySDK.PLAYOpenStream(99, null, 0, 1048576)

        if (ret == 0) {
            return false
        }

        // Start play
        ret = IPlaySDK.PLAYPlay(99, null as SurfaceView?)

        if (ret == 0) {
            IPlaySDK.PLAYCloseStream(99)
            return false
        }

        // Start playing audio from the port.
        IPlaySDK.PLAYPlaySoundShare(99)

        // Open audio record and send the recorded audio to the talk.
        val pfPlayAudioData = IPlaySDKCallBack.pCallFunction { dwAudioData, dwAudioLen, dwUser ->
            try {
                // The handle is read when each captured block arrives, not when the callback is
                // created.
                val handle = talkHandle
                val audioData = audioRecord(dwAudioData)
                INetSDK.TalkSendData(handle, audioData)
            } catch (e: Exception) {
                throw e
            }
        }

        val firstTalkFormat = talkFormatList.type[0]
        // Recording uses the bit depth and sample rate from the first talk format.
        ret = IPlaySDK.PLAYOpenAudioRecord(
            pfPlayAudioData,
            firstTalkFormat.nAudioBit,
            firstTalkFormat.dwSampleRate,
            1024,
            0
        )

        if (ret == 0) {
            IPlaySDK.PLAYStopSoundShare(99)
            IPlaySDK.PLAYStop(99)
            IPlaySDK.PLAYCloseStream(99)

            return false
        }

        return true
    }

}
