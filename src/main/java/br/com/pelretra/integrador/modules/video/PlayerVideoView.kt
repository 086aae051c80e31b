/*
 * Binds one camera's video to an embedded VideoSurface and switches it between live viewing and a
 * two-hour playback window, with a loading spinner, a no-video image and an edit overlay.
 * setupCamera either rebinds the current DahuaStreamPlayer to the surface or swaps it for a new
 * one from rebuildStreamPlayer. play then either reuses that player or stops it, and
 * playForCurrentType hands off to the live play(errorCallback) or to playBack. The hasChanged flag
 * is set by the playType and playbackTime setters and cleared in playForCurrentType, which drives
 * that choice. The companion hdStreamPlayer is shared by every instance, and disposable holds the
 * current live or playback subscription, which each new start disposes first.
 */
package br.com.pelretra.integrador.modules.video

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import br.com.pelretra.integrador.R
import br.com.pelretra.integrador.SDK.DahuaSDK
import br.com.pelretra.integrador.SDK.DahuaStreamPlayer
import br.com.pelretra.integrador.SDK.Models.Camera
import br.com.pelretra.integrador.SDK.customviews.VideoSurface
import br.com.pelretra.integrador.model.ChannelState
import br.com.pelretra.integrador.modules.base.BaseViewGroup
import br.com.pelretra.integrador.utils.FileManager
import br.com.pelretra.integrador.utils.cache.DiskLruImageCache
import br.com.pelretra.integrador.utils.enums.PlayType

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.util.Date

import timber.log.Timber

class PlayerVideoView : BaseViewGroup {

    /**
     * Epoch milliseconds of the playback start, defaulting to when the view was created. The
     * setter only ever raises hasChanged: setting the same value again leaves the flag as it was.
     */
    var playbackTime: Long = Date().time
        set(value) {
            hasChanged = hasChanged || field != value
            field = value
        }

    /**
     * Like playbackTime, a real change raises hasChanged, which forces play to stop the player and
     * start again instead of reusing it.
     */
    var playType: PlayType = PlayType.LIVE
        set(value) {
            hasChanged = hasChanged || field != value
            field = value
        }
    /**
     * Starts true, so the first play on a new view always takes the stop-or-rebuild branch.
     */
    private var hasChanged: Boolean = true

    private var isPaused = false

    /**
     * Compared with equals in setupCamera to decide whether the existing player can simply be
     * rebound to the surface.
     */
    var camera: Camera? = null
    /**
     * Replaced by rebuildStreamPlayer, which sets it to null until DahuaSDK emits a new player, so
     * every use goes through a null-safe call.
     */
    var streamPlayer: DahuaStreamPlayer? = null
    /**
     * Debug name serve para identificar os devices, já que temos muitos players sendo criados.
     */
    var debugName: String = "Unset"
        set(value){
            field = value
            // Pushed to the current player here, and again in play and playForCurrentType, because
            // rebuildStreamPlayer may have swapped the player since the name was set.
            streamPlayer?.debugName = value
        }

    // Option to know if the player has finish or no to play the stream.
    var isLoading: Boolean = false
        set(value) {
            Timber.tag(TAG).d("$debugName - Loading called with value: $value")
            field = value
            // While loading, the surface is painted black behind the spinner. When loading ends,
            // the background turns transparent so the decoded video shows through.
            if(value) {
                makeVideoBlack()
            } else {
                makeVideoTransparent()
            }

            findViewById<ProgressBar>(R.id.progressBar).visibility = if(!value) View.GONE else View.VISIBLE
        }

    /**
     * Only live play and playBack assign this. clearAndStop and clearView dispose it but leave the
     * reference in place.
     */
    var disposable: Disposable? = null

    companion object {
        const val TAG = "PlayerVideoView"

        /**
         * Player que esta sendo usado para visualizar a câmera em HD. Apenas um player por vez é marcado como HD.
         */
        var hdStreamPlayer: DahuaStreamPlayer? = null
    }

    constructor(context: Context) : super(context) {
        // Every constructor goes through setup, so the layout is inflated before any findViewById
        // in the members below runs.
        setup(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setup(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(context, attrs)
    }

    fun setPaused(isPaused: Boolean) {
        // Only stores the flag. isPaused() and pause() decide from the player's own state.
        this.isPaused = isPaused
    }

    fun isPaused(): Boolean {
        // Returns false when there is no player.
        return streamPlayer?.state == DahuaStreamPlayer.PlayerState.PAUSED
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (isInEditMode) return
    }

    private fun setup(context: Context, attrs: AttributeSet?) {
        // Inflating with attachToRoot true puts the layout's children directly in this group,
        // which is where each findViewById lookup finds them.
        LayoutInflater.from(context).inflate(R.layout.view_video, this, true)
        setupView()
    }

    override fun setVisibility(visibility: Int) {
        // The surface is changed explicitly, before the group, so its own visibility always
        // matches the visibility requested for the whole view.
        findViewById<VideoSurface>(R.id.videoView).visibility = visibility
        super.setVisibility(visibility)
    }

    private fun setupView() {
        // isLoading = false afterwards hides the spinner and makes the surface background
        // transparent.
        findViewById<VideoSurface>(R.id.videoView).holder.setFormat(PixelFormat.OPAQUE)
        isLoading = false
    }

    fun setupCamera(camera: Camera, playType: PlayType, callback: (Boolean) -> Unit) {
        Timber.tag(TAG).d("$debugName - Setting up camera $camera. Old camera: ${this.camera}")
        // Computed before the field is overwritten. Assigning playType next may raise hasChanged.
        val sameCamera = this.camera == camera
        this.camera = camera
        this.playType = playType

        findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE
        findViewById<ImageView>(R.id.noVideoImageView).visibility = View.GONE
        findViewById<VideoSurface>(R.id.videoView).visibility = View.VISIBLE

        // stopLoadingCallback only logs and forwards the result. Nothing on this path sets
        // isLoading back to false, so that is left to the caller's callback or to a later play.
        isLoading = true

        val stopLoadingCallback = { success: Boolean ->
            Timber.tag(TAG).d(this.debugName + " - stopLoadingCallback called")
            callback(success)
        }

        if (sameCamera) {
            // Same camera: the existing player is rebound to the surface and its boolean result is
            // forwarded. If there is no player, the chain is null and the elvis rebuilds one
            // instead.
            streamPlayer?.updateView(findViewById<VideoSurface>(R.id.videoView))
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { success ->
                        stopLoadingCallback(success)
                    },  { _ ->
                        stopLoadingCallback(false)
                    })
                ?: rebuildStreamPlayer(stopLoadingCallback)
        } else {
            // New camera: the old player is first detached from the view, and a new player is
            // built whether the detach succeeds or fails. With no old player, it rebuilds straight
            // away.
            streamPlayer?.updateView(null)
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        rebuildStreamPlayer(stopLoadingCallback)
                    },  { _ ->
                        rebuildStreamPlayer(stopLoadingCallback)
                    })
                ?: rebuildStreamPlayer(stopLoadingCallback)
        }
    }

    fun showEditViewIfNeeded() {
        // The overlay is only shown when a camera is assigned.
        if (camera == null){
            return
        }
        findViewById<RelativeLayout>(R.id.editView).visibility = View.VISIBLE
    }

    fun hideEditView() {
        findViewById<RelativeLayout>(R.id.editView).visibility = View.GONE
    }

    fun clearAndStop(callback: ((Boolean) -> Unit)?) {
        // The empty listener replaces any pending surface-ready callback from play, so a stopped
        // view does not rebind the player later.
        findViewById<VideoSurface>(R.id.videoView).setOnReadyListener { }
        disposable?.dispose()
        stop { success ->
            val camera = this.camera ?: return@stop callback?.invoke(success) ?: Unit
            val connection = DahuaSDK.getOrConnect(camera.device)
            connection.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    { _ ->
                        callback?.invoke(true) ?: Unit
                    }, { _->
                        callback?.invoke(false) ?: Unit
                    }) ?: callback?.invoke(success) ?: Unit
        }
    }

    fun clearView() {
        // Detaches the player from the surface. Both the result and any error are ignored.
        disposable?.dispose()
        streamPlayer?.updateView(null)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { _ ->
                }, { throwable ->
                })
    }

    fun reloadView() {
        // Does nothing without a player. Otherwise it rebinds the player to the surface and
        // ignores the outcome.
        val streamPlayer = this.streamPlayer ?: return
        streamPlayer.updateView(findViewById<VideoSurface>(R.id.videoView))
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(
                { _ ->

                },  { _ ->

                })
    }

    /**
     * Verifica se o streamPlayer atual estava em HD.
     *
     * Retorna:
     * - true: Se o streamPlayer atual era o player HD (que deixa de ser), ou se a camera dele está em HD
     *   (e ele passa a ser o player HD)
     * - false: Caso contrario
     */
    private fun checkIfWasHd(): Boolean {
        // This is a reference check, so two nulls also match. With no player here and no HD player
        // marked, it returns true, and play goes down the stop-or-rebuild branch.
        if (streamPlayer == hdStreamPlayer) {
            hdStreamPlayer = null
            return true
        }
        // A player whose camera is in HIGH quality claims the shared HD slot, taking it from
        // whichever player held it before.
        if (streamPlayer?.camera?.streamQuality == DahuaStreamPlayer.VideoQuality.HIGH) {
            hdStreamPlayer = streamPlayer
            return true
        }
        return false
    }

    fun play(playType: PlayType, errorCallback: (() -> Unit)? = null, successCallback: ((Boolean) -> Unit)? = null) {
        // play(playType, ...) decides between reusing the current player and restarting it. The
        // playType assignment below can raise hasChanged before that decision.
        Timber.tag(TAG).d("$debugName - [play] has changed: $hasChanged")
        streamPlayer?.debugName = debugName

        if(camera != null){
            // The UI is switched to loading only when a camera is assigned. The rest of the method
            // still runs without one.
            isLoading = true
            findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE
            findViewById<ImageView>(R.id.noVideoImageView).visibility = View.GONE
            findViewById<VideoSurface>(R.id.videoView).visibility = View.VISIBLE
        }

        this.playType = playType

        /** Mantém a qualidade do stream do player igual à da camera **/
        streamPlayer?.camera?.streamQuality = camera?.streamQuality

        /** Sem alterações e sem troca de HD, reaproveita o player atual; caso contrário para e toca de novo **/
        if (!hasChanged && !checkIfWasHd()) {
            // Reuse branch. It is reached only when nothing changed and checkIfWasHd returned
            // false. Because of short-circuit evaluation, checkIfWasHd, and its change to
            // hdStreamPlayer, runs only when hasChanged is false.
            val isPlaying = streamPlayer?.state == DahuaStreamPlayer.PlayerState.PLAYING
            Timber.tag(TAG).d("$debugName - [play] isPlaying: $isPlaying")
            if (isPlaying) {
                // Both reuse paths wait for the surface-ready listener. A playing player is only
                // rebound. An idle one is rebound and then started through playForCurrentType.
                // successCallback is not passed on either path.
                findViewById<VideoSurface>(R.id.videoView).setOnReadyListener {
                    streamPlayer?.updateView(findViewById<VideoSurface>(R.id.videoView))
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(
                            {
                                isLoading = false
                            }, { throwable ->
                                Timber.tag(TAG).e(throwable, "[play] update view fail")
                                isLoading = false
                            })
                }
            } else {
                findViewById<VideoSurface>(R.id.videoView).setOnReadyListener {
                    streamPlayer?.updateView(findViewById<VideoSurface>(R.id.videoView))
                        ?.subscribeOn(Schedulers.io())
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe(
                            {
                                playForCurrentType(errorCallback)
                            }, { throwable ->
                                Timber.tag(TAG).e(throwable, "[play] update view fail")
                                playForCurrentType(errorCallback)
                            })
                }
            }
        } else {
            // Restart branch: stop, then start for the current type. A failed stop still starts
            // playback but drops successCallback. With no player, one is rebuilt, and playback
            // starts whatever the rebuild reported.
            streamPlayer?.stop()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe(
                    {
                        playForCurrentType(errorCallback, successCallback)
                    }, {
                        playForCurrentType(errorCallback)
                    })

                ?: rebuildStreamPlayer { playForCurrentType(errorCallback, successCallback) }
        }
    }

    fun playForCurrentType(errorCallback: (() -> Unit)? = null, successCallback: ((Boolean) -> Unit)? = null) {
        // Without a camera this returns before hasChanged is cleared.
        if (camera == null) return
        streamPlayer?.debugName = debugName
        // Cleared here, so the next play with the same playType and playbackTime can reuse the
        // player.
        hasChanged = false
        val callback = { when {
                // The player is already playing in the wanted mode, so it is only rebound to the
                // surface. A false result or an error shows the no-video image.
                streamPlayer?.videoMode == this.playType.toVideoMode() && streamPlayer?.state == DahuaStreamPlayer.PlayerState.PLAYING -> {
                    this.isLoading = true
                    streamPlayer?.updateView(findViewById<VideoSurface>(R.id.videoView))
                        ?.observeOn(AndroidSchedulers.mainThread())
                        ?.subscribe({
                            this.isLoading = false
                            if (!it) {
                                showErrorView()
                            }
                        }, { _ ->
                            showErrorView()
                        })
                }

                // Live: the reconnect hook calls play() without errorCallback, so a failed
                // reconnect falls through to the built-in error view.
                this.playType == PlayType.LIVE -> {
                    play (errorCallback)
                    streamPlayer?.reconnectCallback = {
                        play ()
                    }
                }

                // Playback: the window runs from playbackTime to two hours later. The reconnect
                // hook reads playbackTime again when it fires, so it follows any seek made in the
                // meantime.
                this.playType == PlayType.PLAYBACK -> {
                    val startDate = playbackTime
                    val endDate = calculateEndDate(playbackTime)
                    playBack(startDate, endDate, successCallback)
                    streamPlayer?.reconnectCallback = {
                        playBack(playbackTime, calculateEndDate(playbackTime), successCallback)
                    }
                }

                else -> Unit
            }
        }

        // callback() runs only when a player exists. The when yields null only if the first
        // branch's updateView chain gives no subscription, and the live and playback branches
        // yield Unit. With no player, the branch runs only after a rebuild, whatever its result.
        if (this.streamPlayer == null || callback() == null) {
            rebuildStreamPlayer { callback() }
        }
    }

    fun pause(shouldPause: Boolean) {
        // Pausing is a toggle on the player, so each call first checks the player's state and only
        // sends a change. Without a player, both calls do nothing.
        if (shouldPause) {
            if (!isPaused()) streamPlayer?.pause(true)
        }
        else {
            if (isPaused()) streamPlayer?.pause(false)
        }
    }

    @SuppressLint("WrongThread")
    fun updateCameraSnapshot() {
        // Up to three attempts, retried only while getPicture returns no path. Any exception,
        // including the NullPointerException thrown when there is no camera thumbnailId, logs once
        // and stops.
        for (i in 0..2) {
            try {
                val path = streamPlayer?.getPicture(context.cacheDir)
                if (path != null) {
                    val bitmap = BitmapFactory.decodeFile(path)
                    val stream = ByteArrayOutputStream()
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
                    // The decoded bitmap is stored in the disk image cache under the camera's
                    // thumbnailId.
                    DiskLruImageCache.getInstance().putBitmap(camera?.thumbnailId ?: throw NullPointerException(), bitmap)
                    break
                }
            } catch (ex: Exception){
                Timber.tag(TAG).e(debugName + " - Erro atualizando snapshot")
                break
            }
        }
    }

    fun getPicture() {
        // Up to three attempts. A path that was added to the gallery shows a toast and ends the
        // method. Other exceptions count as a failed attempt.
        for (i in 0..2) {
            try {
                val path = streamPlayer?.getPicture(context.cacheDir)
                if (path != null) {
                    if (FileManager.addMediaToGallery(path, context) == true){
                        Toast.makeText(context, context.getString(R.string.save_picture_message), Toast.LENGTH_SHORT).show()
                        return
                    }
                }
            } catch (ex: Exception){
                // A storage-space failure stops retrying at once and shows its own dialog instead
                // of the generic one below.
                if (ex.message.equals("INSUFFICIENT_STORAGE_SIZE")) {
                    showErrorDialog(context.getString(R.string.insufficient_storage_space))
                    return
                }
            }
        }
        // Reached only after all three attempts fail.
        showErrorDialog(context.getString(R.string.error_save_picture))
    }


    fun startRecordVideo() {
        streamPlayer?.startRecord()
    }

    fun stopRecordVideo() {
        val path = streamPlayer?.stopRecord()
        // A null or empty path and a failed gallery insert both end at the error toast below.
        if (!path.isNullOrEmpty()) {
            if (FileManager.addMediaToGallery(path, context) == true){
                Toast.makeText(context, context.getString(R.string.saved_video_record_message), Toast.LENGTH_SHORT).show()
                return
            }
        }
        Toast.makeText(context, context.getString(R.string.error_record_video), Toast.LENGTH_SHORT).show()
    }

    internal fun showErrorView() {
        // Clearing isLoading also makes the surface background transparent, although the surface
        // itself is hidden next.
        isLoading = false
        findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE
        findViewById<VideoSurface>(R.id.videoView).visibility = View.GONE
        findViewById<ImageView>(R.id.noVideoImageView).visibility = View.VISIBLE
    }

    private fun makeVideoBlack() {
        findViewById<VideoSurface>(R.id.videoView).setBackgroundColor(Color.BLACK)
    }

    private fun makeVideoTransparent() {
        findViewById<VideoSurface>(R.id.videoView).setBackgroundColor(Color.TRANSPARENT)
    }

    private fun rebuildStreamPlayer(callback: (Boolean) -> Unit) {
        Timber.tag(TAG).d("$debugName - Rebuilding streamPlayer")

        // Cleared first, so other methods see no player until the SDK emits the new one.
        streamPlayer = null
        // The result is kept only to detect that nothing was started. It is null when there is no
        // camera or when getStreamPlayer gives no observable.
        val disposable = camera?.let { currentCamera ->
            DahuaSDK.getStreamPlayer(currentCamera)
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.doOnNext { player ->
                    Timber.tag(TAG).d("$debugName - Got new streamPlayer: $player")
                    // Assigned on the main thread, before the io-thread step below uses the
                    // player.
                    streamPlayer = player
                    streamPlayer?.debugName = debugName
                }
                ?.observeOn(Schedulers.io())
                ?.flatMap { player ->
                    when (player?.videoMode == playType.toVideoMode()) {
                        // A player already in the mode matching playType is bound to the surface.
                        // Any other player is stopped, so playForCurrentType can start it in the
                        // right mode.
                        true -> player?.updateView(findViewById<VideoSurface>(R.id.videoView))
                        else -> player?.stop()
                    }
                }
                ?.subscribeOn(Schedulers.io())
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    Timber.tag(TAG).d("$debugName - Returning streamPlayer: $streamPlayer")
                    // Reports true for every emission, without reading the boolean the update or
                    // stop produced.
                    callback(true)
                }, { error ->
                    Timber.tag(TAG).e(error, "$debugName - Rebuilding streamPlayer - Error")
                    // On error the no-video image is shown before the caller is told false.
                    showErrorView()
                    val deviceName = currentCamera.device.name
                    val message = error.localizedMessage
                    if (!message.isNullOrBlank() && deviceName != null) {
                        val hasDeviceName = deviceName.isNotBlank()
                    }
                    callback(false)
                })
        }

        // Reports false at once, so callers are never left waiting when nothing was subscribed.
        if (disposable == null) {
            Timber.tag(TAG).e("$debugName - Rebuilding streamPlayer - Camera was null")
            callback(false)
        }
    }

    internal fun playBack(startDate: Long, endDate : Long, successCallback: ((Boolean) -> Unit)? = null) {
        Timber.tag(TAG).d("$debugName - Starting playback")
        // playBack disposes the previous live or playback subscription before replacing it, so
        // only one ever updates this view.
        isLoading = true

        findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE
        findViewById<ImageView>(R.id.noVideoImageView).visibility = View.GONE
        findViewById<VideoSurface>(R.id.videoView).visibility = View.VISIBLE

        disposable?.dispose()
        disposable = streamPlayer?.playback(findViewById<VideoSurface>(R.id.videoView), startDate, endDate)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({
                Timber.tag(TAG).d("$debugName - Playback success")
                isLoading = false
                // On success, the callback gets whether the player's camera is in HIGH quality.
                successCallback?.invoke(streamPlayer?.camera?.streamQuality == DahuaStreamPlayer.VideoQuality.HIGH)
            }, { error ->
                Timber.tag(TAG).e(error, "$debugName - Playback error")
                isLoading = false
                showErrorView()
            })
    }

    fun play(errorCallback: (() -> Unit)? = null){
        // The cached thumbnail is removed for DISCONNECT and EMPTY channels and kept for other
        // states. With no camera, channelState is null, matching neither, so nothing is removed.
        if (camera?.channelState != ChannelState.DISCONNECT) {
            if (camera?.channelState == ChannelState.EMPTY){
                DiskLruImageCache.getInstance().remove(camera?.thumbnailId)
            }
        }
        else {
            DiskLruImageCache.getInstance().remove(camera?.thumbnailId)
        }

        Timber.tag(TAG).d("$debugName - Starting live play. StreamPlayer: $streamPlayer")
        isLoading = true
        findViewById<RelativeLayout>(R.id.emptyView).visibility = View.GONE
        findViewById<ImageView>(R.id.noVideoImageView).visibility = View.GONE
        findViewById<VideoSurface>(R.id.videoView).visibility = View.VISIBLE

        disposable?.dispose()
        // The first step emits once, when the surface reports ready. It is subscribed on the main
        // thread because it registers a listener on the view.
        disposable = Observable.create<Boolean> waitForSurface@ { emitter ->
            Timber.tag(TAG).d("$debugName - waiting for videoView to be ready")
            findViewById<VideoSurface>(R.id.videoView).setOnReadyListener {
                Timber.tag(TAG).d("$debugName - videoView is ready!")
                if (!emitter.isDisposed)  emitter.onNext(true)
                if (!emitter.isDisposed) emitter.onComplete()
            }
        }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(Schedulers.io())
            .flatMap { streamPlayer?.updateView(findViewById<VideoSurface>(R.id.videoView)) }
            .flatMap { viewIsPlaying: Boolean ->
                // Se não estiver dando play, play
                if (!viewIsPlaying) {
                    streamPlayer?.play(findViewById<VideoSurface>(R.id.videoView))
                } else {
                    // Se já estiver passando, apenas emite sucesso
                    Observable.just(true)
                }
            }
            .doOnError { Timber.tag(TAG).e(it, "$debugName - Playing error") }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ success ->
                Timber.tag(TAG).d("$debugName - Playing success: $success")
                // Disposing after the first result ends this one-shot chain and stops it from
                // acting on later emissions.
                disposable?.dispose()
                isLoading = false
                if(!success) showErrorView()
            }, {
                // A supplied errorCallback takes over completely. The spinner and the error image
                // are then left for that callback to handle.
                if (errorCallback != null) {
                    errorCallback()
                }
                else {
                    Timber.tag(TAG).e(it, "$debugName - Error playing")
                    disposable?.dispose()
                    isLoading = false
                    showErrorView()
                }
            })
    }

    private fun stop(callback: ((Boolean) -> Unit)?) {
        // Cleared before stopping, so the stopped player no longer calls back into play or
        // playBack.
        streamPlayer?.reconnectCallback = null
        streamPlayer?.stop()?.observeOn(AndroidSchedulers.mainThread())?.subscribe({
            callback?.invoke(it)
        }, {
            callback?.invoke(false)
        }) ?: callback?.invoke(false)
    }

    internal fun calculateEndDate(startDate: Long): Long {
        // 120 × 60 × 1000 = 7,200,000 ms. A start of 1,000,000 gives an end of 8,200,000.
        return startDate + (120 * 60 * 1000) // Adding 120 minutes
    }
}
