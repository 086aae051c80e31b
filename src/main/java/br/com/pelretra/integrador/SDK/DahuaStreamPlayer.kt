/*
 * Drives one camera channel's video from the vendor network SDK into the vendor play SDK and onto
 * an Android surface, either as a live stream or as playback of a recorded time range. play and
 * playback first run stop and take a free play port. They then open a network handle whose data
 * callback feeds matching packets into that port with PLAYInputData, and wait for the first packet
 * through a PublishSubject before they emit. port, playHandle, videoMode and state are shared by
 * these Rx chains, the SDK callbacks and stop, and 0 in port or playHandle means none is held.
 * Zoom, snapshot and recording calls act on whatever port is open at the time.
 */
package br.com.pelretra.integrador.SDK

import android.content.Context
import android.view.SurfaceView
import br.com.pelretra.integrador.IntegradorApplication
import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.Models.NetSDKError
import br.com.pelretra.integrador.SDK.Models.NetSDKException
import br.com.pelretra.integrador.SDK.Utils.toCalendar
import br.com.pelretra.integrador.SDK.Utils.toNET_TIME
import br.com.pelretra.integrador.model.hasCamera
import br.com.pelretra.integrador.utils.FileManager
import br.com.pelretra.integrador.utils.analytics.AnalyticsHelper
import br.com.pelretra.integrador.utils.mainThread
import com.company.NetSDK.CB_fDataCallBack
import com.company.NetSDK.CB_fDownLoadPosCallBack
import com.company.NetSDK.CB_fRealDataCallBackEx
import com.company.NetSDK.INetSDK.GetLastError
import com.company.NetSDK.INetSDK.PlayBackByTimeEx
import com.company.NetSDK.INetSDK.RealPlayEx
import com.company.NetSDK.INetSDK.SetDeviceMode
import com.company.NetSDK.INetSDK.SetRealDataCallBackEx
import com.company.NetSDK.INetSDK.StopPlayBack
import com.company.NetSDK.INetSDK.StopRealPlayEx
import com.company.PlaySDK.IPlaySDK.PLAYCatchPicEx
import com.company.PlaySDK.IPlaySDK.PLAYCleanScreen
import com.company.PlaySDK.IPlaySDK.PLAYCloseStream
import com.company.PlaySDK.IPlaySDK.PLAYGetFreePort
import com.company.PlaySDK.IPlaySDK.PLAYGetScale
import com.company.PlaySDK.IPlaySDK.PLAYGetTranslateX
import com.company.PlaySDK.IPlaySDK.PLAYGetTranslateY
import com.company.PlaySDK.IPlaySDK.PLAYInputData
import com.company.PlaySDK.IPlaySDK.PLAYOpenStream
import com.company.PlaySDK.IPlaySDK.PLAYPause
import com.company.PlaySDK.IPlaySDK.PLAYPlay
import com.company.PlaySDK.IPlaySDK.PLAYReleasePort
import com.company.PlaySDK.IPlaySDK.PLAYResetBuffer
import com.company.PlaySDK.IPlaySDK.PLAYScale
import com.company.PlaySDK.IPlaySDK.PLAYSetDisplayRegion
import com.company.PlaySDK.IPlaySDK.PLAYSetIdentity
import com.company.PlaySDK.IPlaySDK.PLAYSetPlayedTimeEx
import com.company.PlaySDK.IPlaySDK.PLAYSetStreamOpenMode
import com.company.PlaySDK.IPlaySDK.PLAYStartDataRecord
import com.company.PlaySDK.IPlaySDK.PLAYStop
import com.company.PlaySDK.IPlaySDK.PLAYStopDataRecord
import com.company.PlaySDK.IPlaySDK.PLAYStopSound
import com.company.PlaySDK.IPlaySDK.PLAYStopSoundShare
import com.company.PlaySDK.IPlaySDK.PLAYTranslate
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import timber.log.Timber

/**
 * One instance controls one camera. loginId and timeDifference are replaced by refresh, and
 * loginId also by reconnects inside the retry logic; videoMode follows the last started path.
 */
class DahuaStreamPlayer(
    var loginId: Long,
    val camera: Camera,
    var timeDifference: Long,
    var videoMode: VideoMode = VideoMode.LIVE
) {
    /**
     * Set to PLAYING only after a start attaches its surface, to PAUSED or PLAYING by pause, and
     * to STOPPED by stop or a failed start chain; both data callbacks drop packets unless it is
     * PLAYING.
     */
    var state: PlayerState = PlayerState.STOPPED

    /**
     * Only used as a prefix in log lines; stays "undefined" unless set from outside.
     */
    var debugName: String = "undefined"

    // These flags are useful to avoid multiple logs
    private var shouldLogLive: Boolean = false
    /**
     * Both flags are set by the subscribe hooks in play, playback and updateView and cleared by
     * the first matching packet, so each wait logs at most one packet.
     */
    private var shouldLogPlayback: Boolean = false

    /**
     * Application context, used here only to read error message strings.
     */
    private val context: Context = IntegradorApplication.applicationContext()
    /**
     * Play SDK port taken from getFreePort. 0 means no port is held: updateView then returns false
     * at once, and stop, playInView failures and failed live starts reset it to 0.
     */
    var port: Int = 0
    /**
     * Network handle from RealPlayEx or PlayBackByTimeEx; the data callbacks ignore packets whose
     * handle differs from it, so packets from a handle being replaced never reach the new port.
     */
    internal var playHandle: Long = 0

    /**
     * Run on the main thread by refresh when the login changes while no start is in progress.
     */
    var reconnectCallback: (() -> Unit)? = null

    /**
     * Path of the file opened by the last startRecord, or empty if that start failed; stopRecord
     * hands it to FileManager.saveFile.
     */
    private var videoFilePath: String = ""

    /**
     * Real-data callback that play registers on live handles through SetRealDataCallBackEx.
     */
    private val livePlayCallback =
        CB_fRealDataCallBackEx { playHandle, dataType, buffer, bufferSize, extra ->
            if (dataType == 0 && state == PlayerState.PLAYING && playHandle == this.playHandle) {
                when (videoMode) {
                    VideoMode.LIVE -> {
                        if (shouldLogLive) {
                            shouldLogLive = false
                            Timber.tag(TAG)
                                .d(
                                    "$debugName: [LIVE] LivePlay: $loginId | dataType: $dataType | buffer size: ${buffer.size} | playHandle: ${this.playHandle}}"
                                )
                        }

                        // Wakes play's first-packet wait and updateView; a PublishSubject does not
                        // replay, so only subscribers already waiting see this packet.
                        livePlayCallbackEmitter.onNext(true)

                        // Hands the raw bytes to the play SDK port, which draws on the surface set
                        // by PLAYSetDisplayRegion.
                        PLAYInputData(port, buffer, buffer.size)
                    }
                    else -> {}
                }
            }
        }

    /**
     * Data callback passed to PlayBackByTimeEx, so it serves playback handles; its LIVE branch
     * feeds nothing.
     */
    private val dataCallback =
        CB_fDataCallBack { lPlayHandle: Long, dwDataType: Int, pBuffer: ByteArray, dwBufSize: Int ->
            if (dwDataType == 0 && state == PlayerState.PLAYING && lPlayHandle == playHandle) {
                when (videoMode) {
                    VideoMode.LIVE -> {
                        /** LIVE não passa pelo callback de playback */
                        0
                    }
                    VideoMode.PLAYBACK -> {
                        // Empty buffers are still passed to PLAYInputData but do not count as the
                        // first playback data.
                        if (pBuffer.isNotEmpty()) {
                            if (shouldLogPlayback) {
                                shouldLogPlayback = false
                                Timber.tag(TAG)
                                    .d(
                                        "$debugName: [PLAYBACK] Playback: $loginId | dataType: $dwDataType | buffer size: ${pBuffer.size} | playHandle: $playHandle"
                                    )
                            }
                            playbackCallbackEmitter.onNext(true)
                        }
                        PLAYInputData(port, pBuffer, pBuffer.size)
                    }
                }
            } else 0
        }

    enum class VideoMode {
        LIVE, PLAYBACK
    }

    /**
     * value is passed to SetDeviceMode in playback; live play maps the quality to its own stream
     * type numbers instead.
     */
    enum class VideoQuality(val value: Int) {
        LOW(2),
        HIGH(1)
    }

    /**
     * TRYING_TO_PLAY covers the span from taking a port to a finished start; refresh skips
     * reconnectCallback during it.
     */
    enum class PlayerState {
        PLAYING, STOPPED, PAUSED, TRYING_TO_PLAY
    }

    /**
     * Emit when the SDK callbacks deliver data for the current play handle
     */
    private var livePlayCallbackEmitter: PublishSubject<Boolean> =
        PublishSubject.create<Boolean>()

    /**
     * Wakes playback's final flatMap and updateView in PLAYBACK mode on the first non-empty
     * playback packet.
     */
    private var playbackCallbackEmitter: PublishSubject<Boolean> =
        PublishSubject.create<Boolean>()

    /**
     * Moves the open port's video onto another surface and emits true once data flows again. It
     * emits false when no port is held, when the region change fails, or after 6 seconds.
     */
    fun updateView(surface: SurfaceView?): Observable<Boolean> {
        if (port == 0) {
            Timber.tag(TAG)
                .d("$debugName: [UPDATE VIEW] Wasn't playing. playHandle:$playHandle port:$port mode: $videoMode")

            return Observable.just(false)
        }

        Timber.tag(TAG)
            .d("$debugName: [UPDATE VIEW] playHandle:$playHandle port:$port mode: $videoMode view:${System.identityHashCode(
                surface
            )} camera:$camera")

        // Clears what the port last drew before the new surface is attached.
        PLAYCleanScreen(port, 0f, 0f, 0f, 255f, 0)

        // The region call's result decides between emitting false and waiting for data.
        return PLAYSetDisplayRegion(port, 0, null, surface?.holder?.surface, 1).let {
            //0 if the operation fails
            if (it != 0) {
                // Without a network handle there is no data to wait for, so a successful region
                // change counts as success on its own.
                if (playHandle == 0L) Observable.just(true)
                else when (videoMode) {
                    // Waits for the next live packet; since the callbacks only emit while PLAYING,
                    // a paused player reaches the 6-second timeout and yields false.
                    VideoMode.LIVE -> {
                        livePlayCallbackEmitter
                            .doOnSubscribe {
                                shouldLogLive = true
                            }
                            .firstElement()
                            .toObservable()
                    }
                    VideoMode.PLAYBACK -> {
                        playbackCallbackEmitter
                            .doOnSubscribe {
                                shouldLogPlayback = true
                            }
                            .firstElement()
                            .toObservable()
                    }
                }
            } else Observable.just(false)
        }.timeout(6, TimeUnit.SECONDS, Observable.just(false))
    }

    /**
     * Toggles: a PLAYING player is paused, and any other state resumes through pause(false).
     */
    fun pause() {
        pause(state == PlayerState.PLAYING)
    }

    fun pause(pause: Boolean) {
        Timber.tag(TAG)
            .d("$debugName: [PAUSE] ($pause) called for $loginId - Channel ${camera.channel}")

        var shouldPause = pause

        // With no handle the call never pauses: PLAYPause gets 0 and the state becomes PLAYING.
        if (playHandle == 0L) {
            Timber.tag(TAG)
                .e("$debugName: [PAUSE] Play handle was 0")
            shouldPause = false
        }

        PLAYPause(port, if (shouldPause) 1.toShort() else 0)

        // The state follows the request alone; the PLAYPause result is not read.
        state =
            if (shouldPause) PlayerState.PAUSED
            else PlayerState.PLAYING

        Timber.tag(TAG)
            .d("$debugName: [PAUSE] Current state: ${state}")
    }

    /**
     * Carries a zoom request into zoom and the port's resulting scale and translation back out;
     * the defaults are the values that zoom treats as no change.
     */
    class ScaleParams(
        var scale: Float = 1f,
        var translateX: Float = 0f,
        var translateY: Float = 0f
    ) {
        override fun toString(): String {
            return "ScaleParams{" +
                    "scale=" + scale +
                    ", translate_x=" + translateX +
                    ", translate_y=" + translateY +
                    '}'
        }
    }

    /**
     * 1- Applies the scale and translation passed in the parameters to the player
     * 2- Returns the player's current translation and scale in the same parameters
     */
    fun zoom(params: ScaleParams): ScaleParams {
        // Scale 1 and a zero translation are skipped, so zoom(ScaleParams()) only reads current
        // values. For example, ScaleParams(2f, 0f, 0f) calls PLAYScale alone, then all three
        // fields are overwritten with what the port reports.
        if (params.scale != 1f) {
            PLAYScale(port, params.scale, 0)
        }
        if (!(params.translateX == 0f && params.translateY == 0f)) {
            PLAYTranslate(port, params.translateX, params.translateY, 0)
        }
        params.translateX = PLAYGetTranslateX(port, 0)
        params.translateY = PLAYGetTranslateY(port, 0)
        params.scale = PLAYGetScale(port, 0)
        return params
    }

    /**
     * Resets the scale and translation that zoom applied to the port.
     */
    fun resetZoom() {
        PLAYSetIdentity(port, 0)
    }

    /**
     * Starts live video of the camera's channel on view. When the channel state has no camera it
     * returns an error at once. Otherwise the Observable emits true after the first live packet,
     * and each retry rebuilds the whole chain from stop().
     */
    fun play(view: SurfaceView): Observable<Boolean> = synchronized(this) {
        Timber.tag(TAG)
            .d("$debugName: [LIVE] play called for $loginId - Channel ${camera.channel}")
        if (camera.channelState.hasCamera()) {
            // Because retryWhen resubscribes from here, every retry stops the previous handle and
            // port and takes a new port before RealPlayEx runs again.
            return stop()
                .observeOn(Schedulers.single())
                .doOnNext {
                    // Take a new port only after stop released the previous one
                    port = getFreePort()
                    state = PlayerState.TRYING_TO_PLAY
                }
                .observeOn(Schedulers.computation())
                .doOnNext {
                    // Set before the handle exists so that stop, updateView and the callbacks
                    // treat this player as live.
                    videoMode = VideoMode.LIVE
                }
                .flatMap {
                    Observable.create<Boolean> { emitter ->
                        val currentPort = port
                        // HIGH asks RealPlayEx for stream type 2 and every other quality for 3;
                        // VideoQuality.value is not used on this path.
                        val streamQuality =
                            when (camera.streamQuality) {
                                VideoQuality.HIGH -> 2
                                else -> 3
                            }

                        Timber.tag(TAG)
                            .d("$debugName: [LIVE] Login $loginId - Channel: ${camera.channel} - StreamType: $streamQuality - port $currentPort")

                        // This local handle is copied to the field only once the subscriber is
                        // known to still be there.
                        val playHandle = RealPlayEx(loginId, camera.channel.toInt(), streamQuality)
                        if (playHandle == 0L) {
                            val lastSdkError = GetLastError()

                            Timber.tag(TAG).e(
                                "$debugName: [LIVE] Play handle was 0, returning failure. Last error: ${
                                    String.format(
                                        "0x%X",
                                        lastSdkError
                                    )
                                } (${NetSDKError.from(lastSdkError)})"
                            )

                            // Releases the port taken for this attempt so that the next try starts
                            // without it.
                            stopNow(playHandle, currentPort, VideoMode.LIVE)
                            port = 0

                            // The SDK error code travels in NetSDKException so that retryWhen can
                            // choose how to recover.
                            if (!emitter.isDisposed) emitter.onError(
                                NetSDKException(
                                    lastSdkError
                                )
                            )
                            return@create
                        } else {
                            // If the subscriber left while RealPlayEx ran, the new handle is
                            // stopped here because nothing else holds it.
                            if (emitter.isDisposed) {
                                Timber.tag(TAG)
                                    .e("$debugName: [PLAYBACK] emitter was disposed! Stopping playhandle $playHandle and port $currentPort")
                                stopNow(playHandle, currentPort, VideoMode.LIVE)
                                port = 0
                                return@create
                            } else {
                                this.playHandle = playHandle
                            }
                        }

                        // playInView opens the stream in mode 0. On failure it has already
                        // released the port and set it to 0, and the plain Exception raised here
                        // is retried at once by retryWhen.
                        if (!playInView(view, 0)) {
                            Timber.tag(TAG)
                                .e("$debugName: [LIVE] playInView returned error, returning failure")

                            if (!emitter.isDisposed) {
                                emitter.onError(Exception(context.getString(R.string.error_on_play_video)))
                            }
                            return@create
                        }

                        // Live packets reach livePlayCallback from here on, but they are dropped
                        // until state becomes PLAYING below.
                        SetRealDataCallBackEx(playHandle, livePlayCallback, 1)

                        PLAYSetDisplayRegion(
                            currentPort,
                            0,
                            null,
                            view.holder.surface,
                            1
                        )

                        state = PlayerState.PLAYING

                        // Emits only that the handle is open; the flatMap below waits for the
                        // first packet.
                        if (!emitter.isDisposed)
                            emitter.onNext(true)
                    }
                }
                .doOnSubscribe {
                    // Arms one log of the first live packet per subscription.
                    shouldLogLive = true
                }
                .retryWhen { errors ->
                    // Retry 5 times
                    var attempts = 0
                    // At most 5 retries: the 6th error is passed on. For example, two
                    // NET_INVALID_HANDLE errors and then a success make three RealPlayEx calls.
                    errors.flatMap { error ->
                        if (++attempts > 5) return@flatMap Observable.error<Boolean>(error)
                        Timber.tag(TAG).e("$debugName: [LIVE] retryWhen with error ${error.message}")
                        // Errors other than NetSDKException, such as a playInView failure, get a
                        // null code and are retried at once.
                        val code = (error as? NetSDKException)?.netSDKError
                        code?.let {
                            when (it) {
                                // An invalid handle reuses or opens a device connection through
                                // DahuaSDK and stores its loginId before the retry.
                                NetSDKError.NET_INVALID_HANDLE -> {
                                    DahuaSDK.getOrConnect(camera.device) // Reconnect
                                        .subscribeOn(Schedulers.io())
                                        .doOnNext { connection -> loginId = connection.loginId }
                                        .map { true }
                                }
                                // No recorded data ends the retries and fails the chain.
                                NetSDKError.NET_NO_RECORD_FOUND -> {
                                    Observable.error(error)
                                }
                                else -> {
                                    // Any other SDK error drops the device connection and logs in
                                    // again, so the next RealPlayEx uses the new loginId.
                                    DahuaSDK.deleteConnection(camera.device)
                                        .observeOn(Schedulers.io())
                                        .flatMap { DahuaSDK.getOrConnect(camera.device) }
                                        .subscribeOn(Schedulers.io())
                                        .doOnNext { connection -> loginId = connection.loginId }.map { true }
                                }
                            }
                        } ?: run {
                            Observable.just(true)
                        }
                    }
                }
                .flatMap {
                    Timber.tag(TAG)
                        .d("$debugName: [LIVE] play SUCCESS! listening to livePlayCallback")
                    // Succeeds on the first live packet after state is PLAYING. If none arrives
                    // within TIMEOUT_IN_SECONDS the chain fails with a TimeoutException, which is
                    // not retried because retryWhen sits upstream.
                    livePlayCallbackEmitter
                        .firstElement()
                        .toObservable()
                        .timeout(
                            TIMEOUT_IN_SECONDS, TimeUnit.SECONDS,
                            Observable.error(TimeoutException(context.getString(R.string.timeout_message)))
                        )
                }
                .doOnNext {
                    AnalyticsHelper.livePlay(true)
                    Timber.tag(TAG)
                        .d("$debugName: [PLAYBACK] success! view:${System.identityHashCode(view)} playHandle:${playHandle}")
                }
                .doOnError {
                    // Any final error, including the timeout, is reported and marks the player
                    // STOPPED; the handle and port are not released here but by the next stop().
                    AnalyticsHelper.livePlay(false, it.message ?: "Unknown")
                    state = PlayerState.STOPPED
                }
        } else return Observable.error(Throwable(context.getString(R.string.without_channel)))
    }

    /**
     * Builds one playback attempt for begin to end. It sets the device mode, opens a
     * PlayBackByTimeEx handle whose data goes to dataCallback, attaches the surface through
     * playInView in mode 1, and emits true once the handle is open. Any exception goes to the
     * subscriber.
     */
    private fun createPlaybackObservable(
        surface: SurfaceView,
        begin: Long,
        end: Long,
        streamQuality: VideoQuality
    ) =
        Observable.create<Boolean> { emitter ->
            try {
                Timber.tag(TAG)
                    .d("$debugName: [PLAYBACK] port $port")

                val currentPort = port

                // The 6 and the quality value are passed to the SDK as they stand; playback
                // alternates the quality between retries.
                SetDeviceMode(
                    loginId,
                    6,
                    streamQuality.value
                )

                // Download progress is not used; the callback body is empty.
                var downloadPosCallBack =
                    CB_fDownLoadPosCallBack { lPlayHandle, dwTotalSize, dwDownLoadSize -> }

                // Both ends are shifted by timeDifference before conversion. For example, with a
                // timeDifference of 3_600_000 ms, a request for 10:00–10:05 asks the device for
                // 11:00–11:05.
                var startTime = (begin + timeDifference).toCalendar().toNET_TIME()
                var endTime = (end + timeDifference).toCalendar().toNET_TIME()

                // Resets the port's played time and buffers before new data arrives; the mode
                // numbers are passed as given.
                PLAYSetPlayedTimeEx(currentPort, 0)

                PLAYResetBuffer(currentPort, 1)
                PLAYResetBuffer(currentPort, 3)

                var playHandle =
                    PlayBackByTimeEx(
                        loginId,
                        camera.channel.toInt(),
                        startTime,
                        endTime,
                        downloadPosCallBack,
                        dataCallback
                    )

                // Unlike the live path, the port is not released here; the stop() that runs on
                // resubscription releases it.
                if (playHandle == 0L) {
                    val sdkError = GetLastError()
                    Timber.tag(TAG)
                        .e("$debugName: [PLAYBACK] PlayBackByTimeEx ${camera.device.serial}(${camera.channel}) ${
                            String.format(
                                "0x%X",
                                sdkError
                            )
                        } (${NetSDKError.from(sdkError)})")
                    if (!emitter.isDisposed) emitter.onError(NetSDKException(sdkError))
                    return@create
                } else {
                    // If the subscriber left while PlayBackByTimeEx ran, the new handle and port
                    // are torn down here because nothing else holds them.
                    if (emitter.isDisposed) {
                        Timber.tag(TAG)
                            .e("$debugName: [PLAYBACK] emitter was disposed! Stopping playhandle $playHandle and port $currentPort")
                        stopNow(playHandle, currentPort, VideoMode.PLAYBACK)
                        port = 0
                        return@create
                    } else {
                        this.playHandle = playHandle
                    }
                }

                // Playback opens the stream in mode 1; on failure playInView has already released
                // the port.
                if (playInView(surface, 1)) {
                    Timber.tag(TAG)
                        .d("$debugName: [PLAYBACK] playInView success!")
                    // Set before emitting so that dataCallback starts feeding the port.
                    state = PlayerState.PLAYING
                } else {
                    Timber.tag(TAG)
                        .e("$debugName: [PLAYBACK] playInView error!")
                    if (!emitter.isDisposed)
                        emitter.onError(Exception(context.getString(R.string.error_on_play_video)))
                    return@create
                }

                if (!emitter.isDisposed) emitter.onNext(true)
            } catch (error: Exception) {
                if (!emitter.isDisposed) {
                    emitter.onError(error)
                }
            }
        }

    /**
     * Starts playback of the camera's recordings between the two times on surface. It begins with
     * HIGH quality, retries through two layers, and emits on the main thread once the first
     * playback packet arrives. Disposing the subscription runs stop().
     */
    fun playback(surface: SurfaceView, startTimeInMilliseconds: Long, endTimeInMilliseconds: Long): Observable<Boolean> =
        synchronized(this) {
            Timber.tag(TAG)
                .d("$debugName: [PLAYBACK] called for $loginId - ${camera.channel}")
            if (camera.channelState.hasCamera()) {
                // A var captured by the flatMap below, so each resubscription builds its attempt
                // with the quality that the retry predicate last chose.
                var streamQuality = VideoQuality.HIGH
                // Written back to camera so that the chosen quality is visible outside this
                // player.
                camera.streamQuality = streamQuality

                stop()
                    .observeOn(Schedulers.single())
                    .doOnNext {
                        // Take a new port only after stop released the previous one
                        port = getFreePort()
                        state = PlayerState.TRYING_TO_PLAY
                    }
                    .observeOn(Schedulers.computation())
                    .doOnNext {
                        videoMode = VideoMode.PLAYBACK
                    }
                    .flatMap {
                        createPlaybackObservable(
                            surface,
                            startTimeInMilliseconds,
                            endTimeInMilliseconds,
                            streamQuality
                        )
                    }
                    // Switches the stream quality on every error; retries (up to 2x) only when no record was found
                    .retry(2) { error ->
                        Timber.tag(TAG).e("[PLAYBACK] retry called with ${error.message}")

                        // Example: HIGH fails with NET_NO_RECORD_FOUND, so LOW is tried, then HIGH
                        // again. A third such error is passed on without this predicate running,
                        // and retryWhen ends the chain. Any other error flips the quality once and
                        // goes on to retryWhen.
                        streamQuality =
                            if (streamQuality == VideoQuality.LOW) VideoQuality.HIGH else VideoQuality.LOW

                        camera.streamQuality = streamQuality

                        error is NetSDKException
                                && error.netSDKError == NetSDKError.NET_NO_RECORD_FOUND
                    }
                    .retryWhen { errors ->
                        // Retry 4x
                        var attempts = 0
                        // At most 4 retries of the whole chain, each starting again from stop().
                        errors.flatMap { error ->
                            if (++attempts > 4) return@flatMap Observable.error<Any>(error)
                            Timber.tag(TAG).e("[PLAYBACK] retry called with ${error.message}")
                            val code = (error as? NetSDKException)?.netSDKError
                            code?.let {
                                Timber.tag(TAG).e("[PLAYBACK] retrying. Error: ${it.code} ($it)")
                                when (it) {
                                    // This error only waits 250 ms before retrying, without
                                    // reconnecting.
                                    NetSDKError.ERR_INTERNAL_REOPEN_CHANNEL -> {
                                        Observable.timer(
                                            250L,
                                            TimeUnit.MILLISECONDS
                                        )
                                    }
                                    NetSDKError.NET_INVALID_HANDLE -> {
                                        DahuaSDK.getOrConnect(camera.device) // Reconnect
                                            .subscribeOn(Schedulers.io())
                                            .doOnNext { connection -> loginId = connection.loginId }
                                            .map { true }
                                    }
                                    // No recorded data is final here as well.
                                    NetSDKError.NET_NO_RECORD_FOUND -> Observable.error(error)
                                    else -> {
                                        DahuaSDK.deleteConnection(camera.device)
                                            .observeOn(Schedulers.io())
                                            .flatMap { DahuaSDK.getOrConnect(camera.device) }
                                            .subscribeOn(Schedulers.io())
                                            .doOnNext { connection -> loginId = connection.loginId }
                                            .map { true }
                                    }
                                }
                            } ?: run {
                                Observable.just(true)
                            }
                        }
                    }
                    .flatMap {
                        // Unlike play, there is no timeout on the first playback packet.
                        playbackCallbackEmitter
                            .firstElement()
                            .toObservable()
                    }
                    .doOnDispose {
                        // Disposing tears the current handle and port down in the background; its
                        // result and errors are discarded.
                        stop()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({}, {})
                    }
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext {
                        Timber.tag(TAG)
                            .d("[PLAYBACK] success $it")
                        AnalyticsHelper.playback(true)
                    }
                    .doOnError {
                        Timber.tag(TAG)
                            .e(it, "[PLAYBACK] error")
                        AnalyticsHelper.playback(false, it.message)
                        // Marks the player STOPPED; the handle and port are left for the next
                        // stop().
                        state = PlayerState.STOPPED
                    }
                    .doOnSubscribe {
                        shouldLogPlayback = true
                    }
            } else {
                return Observable.error(Throwable(context.getString(R.string.without_channel)))
            }
        }

    /**
     * Releases whatever handle and port are current and marks the player STOPPED. The work runs on
     * Schedulers.single() when subscribed, not when stop() is called.
     */
    fun stop(): Observable<Boolean> = synchronized(this) {
        Observable.create<Boolean> { emitter ->

            stopNow(playHandle, port, videoMode)
            // stopNow received the values held at subscription. Clearing them afterwards means a
            // later stop with nothing open passes 0 to the SDK.
            playHandle = 0L
            port = 0

            state = PlayerState.STOPPED

            if (!emitter.isDisposed) emitter.onNext(true)
        }
            .subscribeOn(Schedulers.single())
            .doOnNext {
                Timber.tag(TAG)
                    .d("$debugName: [STOP] Stop finished")
            }
            .doOnError {
                Timber.tag(TAG)
                    .e(it, "$debugName: [STOP]")
            }
    }

    /**
     * Takes a new login and time offset for the next play or playback, and asks the owner to
     * reconnect through reconnectCallback unless a start is in progress.
     */
    fun refresh(loginId: Long, timeDifference: Long) {
        this.loginId = loginId
        this.timeDifference = timeDifference

        if (this.state != PlayerState.TRYING_TO_PLAY) {
            mainThread { reconnectCallback?.invoke() }
        }
    }

    /**
     * Captures the current frame as a JPEG named from the device serial and channel, first into
     * cacheDir, then copied to FileManager's image path. Returns the final path, or null if a file
     * cannot be created, the capture fails or the copy is missing. Throws when the image folder
     * has less free space than the file.
     */
    fun getPicture(cacheDir: File): String? {
        val pictureName = FileManager.generateFileNameWithDate(
            arrayOf(
                "${camera.device.serial}",
                "${camera.channel}"
            ), ".jpg"
        )
        val picturePath = FileManager.getImagePath()
        val cachePath = "${cacheDir.absolutePath}/"

        return if (FileManager.createFile(pictureName, cachePath)) {
            // A non-zero result from PLAYCatchPicEx is taken as success.
            if (PLAYCatchPicEx(port, "$cachePath$pictureName", 1) != 0)
                run {
                    val picturePathWithName = "$picturePath$pictureName"

                    FileManager.createFile(pictureName, picturePath)

                    val cacheFile = FileManager.getFile("$cachePath$pictureName")

                    // Example: a 300000-byte capture with 200000 bytes free deletes the cached
                    // file and throws INSUFFICIENT_STORAGE_SIZE.
                    return if (cacheFile.length() > FileManager.getFreeSpace(picturePath)) {
                        Timber.tag("PICTURE")
                            .e("Insufficient strorage space ${cacheFile.length()}   /  free space ${FileManager.getFreeSpace(picturePath)}")
                        cacheFile.delete()
                        throw Exception("INSUFFICIENT_STORAGE_SIZE")
                    } else {
                        val targetFile = FileManager.getFile(picturePathWithName)

                        // copyTo overwrites any file of that name; the cached copy is deleted on
                        // both outcomes.
                        return if (cacheFile.copyTo(targetFile, true).exists()) {
                            cacheFile.delete()

                            picturePathWithName
                        } else {
                            cacheFile.delete()

                            null
                        }
                    }
                }
            else {
                // Removes the cache file created above, since the capture did not fill it.
                val cacheFile = FileManager.getFile("$cachePath$pictureName")
                cacheFile.delete()
                Timber.tag("PICTURE").e("Error to get picture")
                null
            }
        } else null
    }

    /**
     * Starts recording the port's stream to a .dav file in FileManager's video folder; only a
     * result of 1 from PLAYStartDataRecord counts as started.
     */
    fun startRecord(): Boolean {
        val recordName = FileManager.generateFileNameWithDate(
            arrayOf(
                "${camera.device.serial}",
                "${camera.channel}"
            ), ".dav"
        )
        val recordPath = FileManager.getVideoPath()

        return if (FileManager.createFile(recordName, recordPath)) {
            val recordNameWithPath = "$recordPath$recordName"
            val recordHandle =
                PLAYStartDataRecord(port, recordNameWithPath, 0, { i, l ->
                    Timber.tag("REC_VIDEO").e("Erro ao iniciar gravação i: $i l: $l")
                }, 0)

            // Cleared on failure, so a following stopRecord passes an empty path.
            videoFilePath = if (recordHandle == 1) recordNameWithPath else ""

            (recordHandle == 1)
        } else false
    }

    /**
     * Stops recording on the port and returns whatever FileManager.saveFile gives for the recorded
     * path.
     */
    fun stopRecord(): String {
        PLAYStopDataRecord(port)

        return FileManager.saveFile(videoFilePath)
    }

    /**
     * Opens the play stream on port and starts playing onto view's surface; playModel goes to
     * PLAYSetStreamOpenMode, with 0 from play and 1 from playback. On any failure it stops, closes
     * and releases the port and sets the field to 0, so callers need not clean the port up.
     */
    private fun playInView(view: SurfaceView, playModel: Int): Boolean = synchronized(this) {
        val streamOpenResult =
            PLAYOpenStream(
                port,
                null,
                0,
                1024 * 100 * 1000
            )

        PLAYSetStreamOpenMode(port, playModel)

        // The checks short-circuit: a failed open or an invalid surface skips PLAYPlay and goes
        // straight to the cleanup below.
        return if (streamOpenResult != 0
            && view.holder.surface.isValid
            && PLAYPlay(port, view.holder.surface) != 0
        ) {
            true
        } else {
            PLAYStop(port)
            PLAYCloseStream(port)
            PLAYSetDisplayRegion(port, 0, null, null as SurfaceView?, 1)
            PLAYReleasePort(port)
            port = 0

            false
        }

    }

    /**
     * Tears down the given handle and port rather than the fields, so callers can stop a handle
     * not yet stored or a port read earlier. The display is detached first, then the network side
     * is stopped by mode, then the play port is stopped, closed and released.
     */
    private fun stopNow(playHandle: Long, port: Int, videoMode: VideoMode) {
        synchronized(this) {
            PLAYSetDisplayRegion(port, 0, null, null as SurfaceView?, 1)

            when (videoMode) {
                VideoMode.LIVE -> {
                    StopRealPlayEx(playHandle)
                }
                VideoMode.PLAYBACK -> {
                    StopPlayBack(playHandle)
                    // In PLAYBACK mode any recording on the port is stopped as well; in LIVE mode
                    // recording is left to stopRecord.
                    PLAYStopDataRecord(port) //Está sendo parado record de playback
                }
            }

            Timber.tag(TAG).d("$debugName: Stopping port $port")

            PLAYStop(port)
            PLAYStopSoundShare(port)
            PLAYStopSound()

            PLAYCloseStream(port)
            PLAYReleasePort(port)
        }
    }

    companion object {
        /**
         * Seconds that play waits for the first live packet after the handle opens.
         */
        const val TIMEOUT_IN_SECONDS = 10L
        const val TAG: String = "DahuaStreamPlayer"

        /**
         * Locks the companion object, so port allocation is serialized across all players.
         */
        fun getFreePort(): Int = synchronized(this) {
            PLAYGetFreePort()
        }
    }
}
