/*
 * Shows one camera channel as a snapshot thumbnail over a video surface, with play/pause, replay,
 * share and download buttons, and hands each user action to callbacks the host registers. The host
 * calls setupListeners and then setupView, because setupView captures the selection callback for
 * thumbnail clicks at that moment. Playback callbacks receive the bound ChannelPair, the
 * VideoSurface and setupVideoCallback. The host reports PlayerState changes back through
 * setupVideoCallback, which redraws the controls. currentState is shared by these paths and
 * decides whether surface loss or releaseResources notify the host. releaseResources unbinds
 * everything so the view can be reused.
 */
package br.com.pelretra.guardianrefactor.utils.view

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ViewPlayerVideoBinding
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.video.ChannelStream
import br.com.pelretra.guardianrefactor.video.VideoManager
import br.com.pelretra.guardianrefactor.video.models.ChannelPair
import br.com.pelretra.guardianrefactor.video.utils.enums.PlayerState
import io.reactivex.rxjava3.disposables.Disposable

class PlayerVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Inflated in init and attached directly to this FrameLayout, so the layout's children become
     * children of this view.
     */
    private val binding: ViewPlayerVideoBinding

    /**
     * Only setupVideoCallback, setupView and releaseResources change it; PLAYING is the only value
     * that makes surface destruction or release notify the host.
     */
    private var currentState = PlayerState.STOPPED

    private var channelPair: ChannelPair? = null
    private var bookmarkId: Int? = null
    private var supportsReplay = false
    private var supportsShareAndDownload = false

    /**
     * The bitmap this view owns; it is recycled when replaced or released, so it must not be
     * shared with other views.
     */
    private var thumbnailBitmap: Bitmap? = null

    /**
     * Pending snapshot load; it is disposed before each new load so a slower, older result cannot
     * overwrite a newer one.
     */
    private var bitmapDisposable: Disposable? = null

    private var onSelectedListener: ((List<ChannelPair>, Int?) -> Unit)? = null
    /**
     * Each playback callback gets the pair, the surface to render into, and a function the host
     * calls with new PlayerState values.
     */
    private var onPlayListener: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null
    private var onStopListener: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null
    private var onSurfaceDestroyedListener: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null
    private var onPauseListener: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null
    private var onReplayListener: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null
    private var onShareListener: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null
    private var onDownloadListener: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null

    init {
        binding = ViewPlayerVideoBinding.inflate(LayoutInflater.from(context), this, true)
        currentState = PlayerState.STOPPED
        // Set once here because both handlers read channelPair and the listener fields at event
        // time, so they stay valid across setupView calls.
        setOnSurfaceDestroyedListener()
        setupReplayButton()
    }

    /**
     * Looks up the device by deviceId, then the channel whose index equals channelIndex; returns
     * null if no pair is bound, the device is unknown or no channel matches.
     */
    private fun getChannelStream(): ChannelStream? {
        return channelPair
            ?.deviceId
            ?.let { VideoManager.getVideoDeviceByDeviceId(it) }
            ?.getChannels
            ?.find { it.index == channelPair?.channelIndex }
    }

    private fun isPlaying(): Boolean {
        return currentState == PlayerState.PLAYING
    }

    /**
     * Resets to STOPPED without calling the host's stop callback; the fields must be assigned
     * before showThumbnailImage because it reads channelPair and supportsShareAndDownload.
     */
    fun setupView(
        channelPair: ChannelPair,
        bookmarkId: Int? = null,
        videoDevicePosition: Int? = null,
        supportsReplay: Boolean = false,
        supportsShareAndDownload: Boolean = false
    ) {
        currentState = PlayerState.STOPPED
        this.channelPair = channelPair
        this.bookmarkId = bookmarkId
        this.supportsReplay = supportsReplay
        this.supportsShareAndDownload = supportsShareAndDownload
        // ignoreEmpty is false here, so a failed snapshot load shows the no-snapshot icon.
        showThumbnailImage()
        setupThumbnailClickListeners()
        setupVideoControls()
        setupContentDescription(channelPair, bookmarkId, videoDevicePosition)
    }

    /**
     * Replaces every callback at once; any argument left out becomes null and disables that
     * action.
     */
    fun setupListeners(
        onSelected: ((List<ChannelPair>, Int?) -> Unit)? = null,
        onPlay: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null,
        onStop: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null,
        onSurfaceDestroyed: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null,
        onPause: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null,
        onReplay: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null,
        onShare: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null,
        onDownload: ((Triple<ChannelPair, VideoSurface, (PlayerState) -> Unit>) -> Unit)? = null
    ) {
        onSelectedListener = onSelected
        onPlayListener = onPlay
        onStopListener = onStop
        onSurfaceDestroyedListener = onSurfaceDestroyed
        onPauseListener = onPause
        onReplayListener = onReplay
        onShareListener = onShare
        onDownloadListener = onDownload
    }

    /**
     * Applies the STOPPED visuals locally without telling the host.
     */
    fun forceStoppedState() {
        setupVideoCallback(PlayerState.STOPPED)
    }

    /**
     * stopPlayingVideo must run first, while channelPair, currentState and onStopListener are
     * still set; after clearListeners the host could no longer be told to stop.
     */
    fun releaseResources() {
        stopPlayingVideo()
        recycleCurrentBitmap()
        clearListeners()
        clearDisposables()
        restorePlayState()
        currentState = PlayerState.STOPPED
        supportsReplay = false
        channelPair = null
        bookmarkId = null
    }

    private fun setOnSurfaceDestroyedListener() {
        // Only a surface lost while PLAYING is reported, giving the host a chance to tear down the
        // stream that was rendering into it.
        binding.videoSurface.setOnDestroyListener {
            channelPair?.let { pair ->
                if (isPlaying()) {
                    onSurfaceDestroyedListener?.invoke(
                        Triple(pair, binding.videoSurface, ::setupVideoCallback)
                    )
                }
            }
        }
    }

    /**
     * Stores any state it receives, but only the four listed states change the visuals; other
     * PlayerState values are kept without a redraw.
     */
    private fun setupVideoCallback(state: PlayerState) {
        currentState = state
        when (state) {
            PlayerState.STOPPED -> setupStoppedState()
            PlayerState.TRYING_TO_PLAY -> setupTryingToPlayState()
            PlayerState.PLAYING -> setupPlayingState()
            PlayerState.PAUSED -> setupPausedState()
            else -> {}
        }
    }

    private fun setupStoppedState() {
        setupVideoControls()
        // ignoreEmpty is true, so if reloading the snapshot fails after a stop, the image already
        // shown stays instead of the no-snapshot icon.
        showThumbnailImage(true)
    }

    private fun setupTryingToPlayState() {
        // The thumbnail stays visible under the spinner until frames arrive; setupPlayingState
        // then hides it.
        binding.thumbnail.visibility = VISIBLE
        binding.videoSurface.visibility = VISIBLE
        binding.loadingProgressBar.visibility = VISIBLE
        binding.playerButton.visibility = GONE
        binding.replayButton.visibility = GONE
        binding.shareButton.visibility = GONE
        binding.downloadButton.visibility = GONE
    }

    private fun setupPausedState() {
        setupVideoControls()
    }

    private fun setupPlayingState() {
        binding.thumbnail.visibility = GONE
        binding.loadingProgressBar.visibility = GONE
        // Replay is offered only while playing, and only when setupView enabled it.
        binding.replayButton.visibility = if (supportsReplay) VISIBLE else GONE
        binding.shareButton.visibility = if (supportsShareAndDownload) VISIBLE else GONE
        binding.downloadButton.visibility = if (supportsShareAndDownload) VISIBLE else GONE
        setupPauseButton()
    }

    private fun setupThumbnailClickListeners() {
        val thumbnailImageView = binding.thumbnail
        val videoSurface = binding.videoSurface

        // The listener is captured here, so later changes to the field don't affect these clicks
        val onClickListener = onSelectedListener?.let { listener ->
            OnClickListener {
                // The stream is resolved again on each click; if it can't be found the click does
                // nothing, otherwise the host gets a one-item list plus the bookmarkId current at
                // click time.
                getChannelStream()?.let {
                    listener.invoke(
                        listOf(ChannelPair(it.deviceId, it.index)),
                        bookmarkId
                    )
                }
            }
        }

        if (onClickListener == null) {
            thumbnailImageView.isClickable = false
            videoSurface.isClickable = false
            return
        }

        thumbnailImageView.isClickable = true
        thumbnailImageView.setOnClickListener(onClickListener)

        videoSurface.isClickable = true
        videoSurface.setOnClickListener(onClickListener)
    }

    /**
     * Reloads the snapshot and resets the overlay; the player button is left to
     * setupVideoControls.
     */
    private fun showThumbnailImage(ignoreEmpty: Boolean = false) {
        setupSnapshotBitmap(ignoreEmpty)
        binding.loadingProgressBar.visibility = GONE
        binding.replayButton.visibility = GONE
        binding.thumbnail.visibility = VISIBLE
        binding.shareButton.visibility = if (supportsShareAndDownload) VISIBLE else GONE
        binding.downloadButton.visibility = if (supportsShareAndDownload) VISIBLE else GONE
    }

    private fun setupSnapshotBitmap(ignoreEmpty: Boolean) {
        bitmapDisposable?.dispose()
        // If the channel stream can't be resolved, the no-snapshot icon is shown whatever
        // ignoreEmpty is.
        getChannelStream()?.let {
            // A channel without a camera gets the camera-off icon, and no snapshot load is
            // started.
            if (!it.channelState.hasCamera()) {
                setupNoChannelImage(); return
            }

            bitmapDisposable = DiskLruImageCache
                .getBitmapForChannel(it.run { ChannelPair(deviceId, index) })
                .subscribe({
                    // Recycles the previous bitmap before keeping the new one, so only one
                    // snapshot bitmap is held at a time.
                    recycleCurrentBitmap()
                    thumbnailBitmap = it
                    binding.thumbnail.scaleType = ImageView.ScaleType.FIT_XY
                    binding.thumbnail.setImageBitmap(thumbnailBitmap)
                }, {
                    if (!ignoreEmpty) {
                        setNoImage()
                    }
                })
        } ?: setNoImage()
    }

    private fun setupNoChannelImage() {
        binding.thumbnail.apply {
            scaleType = ImageView.ScaleType.CENTER
            setImageDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.ic_videocam_off
                )
            )
        }
    }

    private fun setNoImage() {
        binding.thumbnail.apply {
            scaleType = ImageView.ScaleType.CENTER
            setImageDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.ic_no_snapshot
                )
            )
        }
    }

    private fun recycleCurrentBitmap() {
        // The view is detached from the bitmap before it is recycled so it never draws a recycled
        // bitmap.
        binding.thumbnail.setImageBitmap(null)
        thumbnailBitmap?.recycle()
        thumbnailBitmap = null
    }

    /**
     * Returns the player button to its play icon and handler, which is how both STOPPED and PAUSED
     * end up showing play.
     */
    private fun setupVideoControls() {
        setupPlayButton()
        setupShareButton()
        setupDownloadButton()
    }

    private fun setupPlayButton() {
        binding.playerButton.apply {
            setImageResource(R.drawable.ic_play_guardian)
            visibility = VISIBLE
            // onPlayListener is read at click time, so setupListeners called after setupView still
            // takes effect here.
            setOnClickListener {
                channelPair?.let {
                    onPlayListener
                        ?.invoke(Triple(it, binding.videoSurface, ::setupVideoCallback))
                }
            }
        }
    }

    /**
     * The channel number is 1-based and a bookmark takes priority for the tag, but the position is
     * appended whenever given. For example, index 0 with bookmark 5 gives "1_BOOKMARK", index 2
     * with position 3 gives "3_VIDEO_DEVICE_3", and index 0 with both gives "1_BOOKMARK_3".
     */
    private fun setupContentDescription(
        channelPair: ChannelPair,
        bookmarkId: Int? = null,
        videoDevicePosition: Int? = null
    ) {
        val tag = when {
            bookmarkId != null -> "BOOKMARK"
            videoDevicePosition != null -> "VIDEO_DEVICE"
            else -> null
        }
        val identifiers = listOfNotNull(channelPair.channelIndex + 1, tag, videoDevicePosition)
            .map { it.toString() }
            .toTypedArray()
        binding.thumbnail.apply {
            ContentDescriptionValues.setContentId(
                this, "VIDEO_CHANNEL", identifiers.joinToString("_")
            )
        }
        binding.playerButton.apply {
            ContentDescriptionValues.setContentId(
                this, "PLAY_PAUSE_BUTTON", identifiers.joinToString("_")
            )
        }
    }

    private fun setupPauseButton() {
        binding.playerButton.apply {
            setImageResource(R.drawable.ic_pause_guardian)
            visibility = VISIBLE
            // With no pair bound, the icon changes but the button's click handler is not replaced.
            val pair = channelPair ?: return
            val args = Triple(pair, binding.videoSurface, ::setupVideoCallback)

            // Falls back to the stop listener when no pause listener is set
            setOnClickListener {
                onPauseListener?.invoke(args) ?: onStopListener?.invoke(args)
            }
        }
    }

    private fun setupShareButton() {
        binding.shareButton.apply {
            visibility = if (supportsShareAndDownload) VISIBLE else GONE
            // The pair is captured when the button is set up, while the share callback itself is
            // read at click time.
            val pair = channelPair ?: return
            val args = Triple(pair, binding.videoSurface, ::setupVideoCallback)

            setOnClickListener { onShareListener?.invoke(args) }
        }
    }

    private fun setupDownloadButton() {
        binding.downloadButton.apply {
            visibility = if (supportsShareAndDownload) VISIBLE else GONE
            val pair = channelPair ?: return
            val args = Triple(pair, binding.videoSurface, ::setupVideoCallback)

            setOnClickListener { onDownloadListener?.invoke(args) }
        }
    }

    /**
     * Reads channelPair at click time, so this single handler from init follows whatever setupView
     * last bound.
     */
    private fun setupReplayButton() {
        binding.replayButton.apply {
            setOnClickListener {
                channelPair?.let {
                    onReplayListener
                        ?.invoke(Triple(it, binding.videoSurface, ::setupVideoCallback))
                }
            }
        }
    }

    /**
     * Clears the player button's handler and makes it visible; its icon is not reset here.
     */
    private fun restorePlayState() {
        binding.playerButton.apply {
            setOnClickListener(null)
            visibility = VISIBLE
        }
        binding.replayButton.visibility = GONE
        binding.shareButton.visibility = if (supportsShareAndDownload) VISIBLE else GONE
        // Same rule as the share button, written the other way round: visible only when share and
        // download are supported.
        binding.downloadButton.visibility =
            if (!supportsShareAndDownload) GONE else VISIBLE
    }

    private fun stopPlayingVideo() {
        // Only PLAYING triggers the host's stop, so a view still in TRYING_TO_PLAY is released
        // without notifying the host.
        if (channelPair != null && isPlaying()) {
            onStopListener?.invoke(
                Triple(
                    channelPair!!, binding.videoSurface, ::setupVideoCallback
                )
            )
        }
    }

    private fun clearDisposables() {
        // Disposing drops a pending snapshot result, so a load that finishes after release cannot
        // set an image on the view.
        bitmapDisposable?.dispose()
        bitmapDisposable = null
    }

    private fun clearListeners() {
        onSelectedListener = null
        onPlayListener = null
        onStopListener = null
        onSurfaceDestroyedListener = null
        onPauseListener = null
        onReplayListener = null
        onShareListener = null
        onDownloadListener = null
    }
}
