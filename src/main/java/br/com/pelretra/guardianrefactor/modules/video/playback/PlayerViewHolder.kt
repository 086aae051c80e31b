/*
 * Shows one channel tile of a video grid in a RecyclerView: either a live video surface over a
 * cached snapshot, or an add slot when the bound pair has no channel. bind hands the channel this
 * holder's surface and updateHolderState as its callback, so the channel's later state changes
 * switch the tile's overlays. The pair field holds the position index and channel, and click
 * handlers read it when they fire. Snapshot bitmaps load asynchronously, and each is recycled
 * before it is replaced. unbind detaches the surface, callback and pending load before the holder
 * is reused.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ViewVideoBinding
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelStateEnum
import br.com.pelretra.guardianrefactor.utils.constants.ContentDescriptionValues
import br.com.pelretra.guardianrefactor.utils.storage.DiskLruImageCache
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import io.reactivex.rxjava3.disposables.Disposable

class PlayerViewHolder(
    private val binding: ViewVideoBinding,
    private val playbackListener: PlaybackListener,
    private val isSingleView: Boolean,
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    /**
     * Read on every access, so the long-press checks follow the current orientation rather than
     * the one at bind time.
     */
    private val isLandscape: Boolean
        get() = itemView.context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    /**
     * recordingBorder is nullable in the binding; when it is absent this is false, so taps are
     * never blocked.
     */
    private val isRecording: Boolean
        get() = binding.recordingBorder?.visibility == View.VISIBLE

    /**
     * first is the grid position passed to the listener; second is the channel, or null for an
     * empty slot.
     */
    private var pair: Pair<Int, ChannelHelper?>? = null
    private var snapshotImage: Bitmap? = null
    private var bitmapDisposable: Disposable? = null
    /**
     * Built once per holder and reused by every PICTURE state.
     */
    private val colorAnimator = setupColorAnimator()

    fun bind(pair: Pair<Int, ChannelHelper?>) {
        this.pair = pair

        if (pair.second != null) {
            // Copies into a non-null pair so the helpers below need no null checks.
            val pairNonNull = Pair(pair.first, pair.second!!)
            setSnapshot(pairNonNull)
            // setupVideoSurface shows the progress bar and setIdleState then hides it unless the
            // channel is still loading video, so this order keeps the spinner only for a load in
            // progress.
            setupVideoSurface(pairNonNull)
            setIdleState(binding, pairNonNull.second)
            updateSelected()
        } else {
            setupNoChannel()
        }
    }

    /**
     * The default reads the channel's own selection flag, so a missing pair or channel counts as
     * unselected.
     */
    private fun updateSelected(isSelected: Boolean = pair?.second?.isSelected == true) {
        binding.apply {
            whiteView.visibility = if (isSelected) View.VISIBLE else View.GONE
            iconCheck.visibility = if (isSelected) View.VISIBLE else View.GONE
        }
    }

    private fun setupVideoSurface(
        pair: Pair<Int, ChannelHelper>,
    ) {
        val index = pair.first
        val channel = pair.second

        binding.apply {
            // Hide controls
            icAdd.visibility = View.GONE
            icRefresh.visibility = View.GONE

            progressBar.visibility = View.VISIBLE

            // Make video surface visible
            videoSurface.visibility = View.VISIBLE

            // Surface and callback are set before onChannelBind, so the listener finds the channel
            // wired to this holder.
            channel.surface = videoSurface
            channel.callback = ::updateHolderState

            playbackListener.onChannelBind(pair)

            videoSurface.setOnClickListener {
                // Taps are ignored while the recording border shows.
                if (isRecording) return@setOnClickListener
                playbackListener.onClickChannel(index)
                updateSelected()
            }

            videoSurface.setOnLongClickListener {
                // Returning false leaves the long press unconsumed in single view or landscape.
                if (isSingleView || isLandscape) return@setOnLongClickListener false
                playbackListener.onLongClickChannel(index)
                updateSelected()
                true
            }

            // The id is one-based, so channelIndex 0 gives "1"; a null channelPair or channelIndex
            // gives the text "null".
            ContentDescriptionValues.setContentId(
                videoSurface,
                "VIDEO_CHANNEL",
                channel.channelPair?.channelIndex?.plus(1).toString(),
            )
            // Uses the adapter position rather than the channel index, so position 2 gives "3".
            ContentDescriptionValues.setContentId(
                icRefresh,
                "REFRESH_CHANNEL",
                (absoluteAdapterPosition + 1).toString(),
            )
        }
    }

    /**
     * Fades the surface background from the translucent white to 0, a fully transparent ARGB
     * color, over 500 ms as a brief flash.
     */
    private fun setupColorAnimator(): ObjectAnimator {
        return ObjectAnimator.ofObject(
            binding.videoSurface,
            "backgroundColor",
            ArgbEvaluator(),
            itemView.context.getColor(R.color.white_transparency),
            0,
        ).setDuration(ANIMATION_DURATION)
    }

    private fun showProgressBar() {
        binding.apply {
            icRefresh.visibility = View.GONE
            icAdd.visibility = View.GONE

            progressBar.visibility = View.VISIBLE
            videoSurface.visibility = View.VISIBLE
            videoSurface.background = AppCompatResources.getDrawable(
                itemView.context,
                R.color.transparent,
            )
        }
    }

    private fun setSnapshot(pair: Pair<Int, ChannelHelper>) {
        val snapshot = binding.snapshot
        val channelPair = pair.second.channelPair

        // Cancels any earlier load so a late result for the previous channel cannot overwrite this
        // snapshot.
        bitmapDisposable?.dispose()
        bitmapDisposable = DiskLruImageCache.getBitmapForChannel(channelPair).subscribe(
            { bitmap ->
                recycleCurrentBitmap()
                snapshotImage = bitmap

                snapshot.scaleType = ImageView.ScaleType.FIT_XY
                snapshot.setImageBitmap(snapshotImage)
            },
            { },
        )
    }

    /**
     * Reached through channel.callback, so it runs whenever the channel reports a new state.
     */
    internal fun updateHolderState(state: ChannelStateEnum) {
        with(binding) {
            when (state) {
                ChannelStateEnum.PLAYING -> {
                    snapshot.visibility = View.INVISIBLE
                    progressBar.visibility = View.GONE
                    videoSurface.background =
                        AppCompatResources.getDrawable(itemView.context, R.color.transparent)
                    recordingBorder?.visibility = View.INVISIBLE
                    // isLoadingVideo is read by setIdleState on the next bind to decide whether
                    // the progress bar stays visible.
                    pair?.second?.isLoadingVideo = false
                }

                ChannelStateEnum.PICTURE -> {
                    colorAnimator.start()
                    pair?.second?.isLoadingVideo = false
                }

                ChannelStateEnum.LOADING -> {
                    showProgressBar()
                    snapshot.visibility = View.VISIBLE
                    pair?.second?.isLoadingVideo = true
                }

                ChannelStateEnum.NO_CAMERA -> {
                    snapshot.visibility = View.INVISIBLE
                    recordingBorder?.visibility = View.INVISIBLE
                    setupStoppedChannel()
                    pair?.second?.isLoadingVideo = false
                }

                ChannelStateEnum.STOPPED -> {
                    snapshot.visibility = View.INVISIBLE
                    recordingBorder?.visibility = View.INVISIBLE
                    setupStoppedChannel()
                    pair?.second?.isLoadingVideo = false
                }

                // No channel is passed here, so the progress bar is always hidden in this state.
                ChannelStateEnum.IDLE -> setIdleState(binding)
                ChannelStateEnum.NO_RECORDS -> setupNoRecordsChannel()
                // Only the border changes; every other view keeps its previous state.
                ChannelStateEnum.RECORDING -> {
                    recordingBorder?.visibility = View.VISIBLE
                }

                ChannelStateEnum.NO_CHANNEL -> {
                    setupNoChannel()
                    pair?.second?.isLoadingVideo = false
                }

                else -> {}
            }
        }
    }

    /**
     * Takes a binding argument that shadows the field; a null channelHelper hides the progress
     * bar.
     */
    private fun setIdleState(
        binding: ViewVideoBinding,
        channelHelper: ChannelHelper? = null,
    ) {
        binding.apply {
            snapshot.visibility = View.VISIBLE

            if (channelHelper?.isLoadingVideo != true) {
                progressBar.visibility = View.GONE
            }

            icRefresh.visibility = View.GONE
            noRecordsLayout.visibility = View.GONE
            recordingBorder?.visibility = View.INVISIBLE
        }
    }

    private fun recycleCurrentBitmap() {
        // The view is cleared before recycling so it never draws a recycled bitmap.
        binding.snapshot.setImageBitmap(null)
        snapshotImage?.recycle()
        snapshotImage = null
    }

    private fun setupStoppedChannel() {
        binding.apply {
            progressBar.visibility = View.GONE
            icAdd.visibility = View.GONE
            icRefresh.visibility = View.VISIBLE
            noRecordsLayout.visibility = View.GONE

            // Each call replaces the earlier listeners rather than adding to them.
            icRefresh.setOnClickListener {
                // Refresh gets the whole pair, while the other handlers get only its index.
                pair?.let { p -> playbackListener.onClickRefresh(p) }
                updateSelected()
            }

            icRefresh.setOnLongClickListener {
                if (isSingleView || isLandscape) return@setOnLongClickListener false
                pair?.let { p -> playbackListener.onLongClickChannel(p.first) }
                updateSelected()
                true
            }
        }
    }

    private fun setupNoRecordsChannel() {
        // The snapshot is released because this state hides it.
        recycleCurrentBitmap()
        binding.apply {
            recordingBorder?.visibility = View.INVISIBLE
            snapshot.visibility = View.GONE
            progressBar.visibility = View.GONE
            icRefresh.visibility = View.GONE
            icAdd.visibility = View.GONE
            noRecordsLayout.visibility = View.VISIBLE
            noRecordsLayout.setOnLongClickListener {
                if (isSingleView || isLandscape) return@setOnLongClickListener false
                pair?.let { p -> playbackListener.onLongClickChannel(p.first) }
                updateSelected()
                true
            }
            noRecordsLayout.setOnClickListener {
                pair?.let { p -> playbackListener.onClickChannel(p.first) }
                updateSelected()
            }
        }
    }

    /**
     * Resets the tile to an empty add slot.
     */
    private fun setupNoChannel() {
        // Keep the position but drop the channel
        pair?.let { p ->
            val index = p.first
            // The add button's handler reads this index later, and updateSelected defaults to
            // unselected because the channel is gone.
            pair = Pair(index, null)
        }
        recycleCurrentBitmap()
        binding.apply {

            // Passes false explicitly so selection views hide however the channel was flagged.
            updateSelected(false)

            noRecordsLayout.visibility = View.GONE

            // INVISIBLE rather than GONE keeps the surface's place in the layout.
            videoSurface.visibility = View.INVISIBLE

            snapshot.visibility = View.GONE
            progressBar.visibility = View.GONE
            icRefresh.visibility = View.GONE
            // The add button is the tile's only control in this state.
            icAdd.visibility = View.VISIBLE
            icAdd.setOnClickListener {
                pair?.let { p -> playbackListener.onAddChannelClicked(p.first) }
            }
            ContentDescriptionValues.setContentId(
                icAdd,
                "ADD_CHANNEL",
                (absoluteAdapterPosition + 1).toString(),
            )
        }
    }

    /**
     * Must run before the holder is rebound.
     */
    override fun unbind() {
        binding.videoSurface.apply {
            setOnClickListener(null)
            setOnLongClickListener(null)
        }

        recycleCurrentBitmap()
        // Stops a pending load from setting a bitmap into a holder that may already show another
        // channel.
        bitmapDisposable?.dispose()
        // The channel no longer draws into or reports to this holder, which may be rebound to another.
        pair?.second?.apply {
            surface = null
            callback = null
        }
        // Clearing pair makes any handler that still fires do nothing, since each reads pair
        // through a null check.
        pair = null
    }

    companion object {
        private const val ANIMATION_DURATION = 500L
    }
}
