/*
 * Binds one channel to the player view of a thumbnail card. It forwards the view's select, play
 * and stop events to the card listener and sends analytics for select and play. The listener, the
 * bookmark flag and the device position are fixed at construction, while bind supplies the channel
 * and the bookmark id used for that binding. unbind releases the player's resources, and
 * ThumbnailsAdapter calls it when the holder is recycled.
 */
package br.com.pelretra.guardianrefactor.modules.video.dashboard

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemThumbnailBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener
import br.com.pelretra.guardianrefactor.utils.helpers.FirebaseAnalyticsHelper
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

class ThumbnailViewHolder(
    private val binding: ItemThumbnailBinding,
    private val cardListener: HomeListener.VideoCardListener?,
    private val bookmarkId: Int? = null,
    private val isFromBookmark: Boolean,
    private val devicePosition: Int? = null,
) :
    RecyclerView.ViewHolder(binding.root), Unbindable {

    fun bind(item: ChannelPair, bookmarkId: Int?) {
        setupPlayerView(item, bookmarkId)
    }

    /**
     * The bookmarkId parameter, not the constructor field, is the value sent with a selection and
     * passed to setupView.
     */
    private fun setupPlayerView(pair: ChannelPair, bookmarkId: Int?) {
        binding.playerVideoView.run {
            setupListeners(
                onSelected = { channels, _ ->
                    FirebaseAnalyticsHelper.sendOpenChannelVisualizationEvent(pair.channelIndex)
                    cardListener?.onThumbnailSelected(channels, bookmarkId)
                },
                onPlay = {
                    FirebaseAnalyticsHelper.sendPlayChannelEvent(pair.channelIndex)
                    cardListener?.onPlayThumbnail(it, isFromBookmark)
                },
                onStop = { cardListener?.onStopThumbnail() },
                onSurfaceDestroyed = { cardListener?.onStopThumbnail(pair.deviceId) }
            )
            setupView(
                channelPair = pair,
                bookmarkId = bookmarkId,
                videoDevicePosition = devicePosition
            )
        }
    }

    override fun unbind() {
        binding.playerVideoView.releaseResources()
    }
}
