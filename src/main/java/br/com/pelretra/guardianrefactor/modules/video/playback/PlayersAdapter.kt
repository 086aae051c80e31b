/*
 * Feeds a RecyclerView with video player cells, one PlayerViewHolder per pair of order and
 * ChannelHelper. In single view mode, fillWithNulls first pads the list so every order has a slot
 * and there is a free empty slot, and the PlaybackListener is told the page count. updateChannels
 * compares the new list with the old one by index and sends a true payload for changed slots. The
 * payload overload of onBindViewHolder turns that payload into a rebind plus a refresh request.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ViewVideoBinding
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper

class PlayersAdapter(
    channels: List<Pair<Int, ChannelHelper?>>,
    private val playbackListener: PlaybackListener,
    private val isSingleView: Boolean = false
) : RecyclerView.Adapter<PlayerViewHolder>() {

    /**
     * In single view mode this holds the padded list, so its positions can differ from the list
     * the caller passed in.
     */
    private var channels: List<Pair<Int, ChannelHelper?>>

    init {
        if (isSingleView) {
            this.channels = fillWithNulls(channels)
            playbackListener.onPagesChanged(this.channels.size)
        } else {
            this.channels = channels
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerViewHolder {
        // Single view inflates against the parent without attaching, so the root gets layout
        // params from the parent; grid cells are inflated with no parent.
        val binding = if (isSingleView) {
            ViewVideoBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        } else {
            ViewVideoBinding.inflate(LayoutInflater.from(parent.context))
        }

        return PlayerViewHolder(binding, playbackListener, isSingleView)
    }

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {
        holder.bind(channels[position])
    }

    override fun onBindViewHolder(
        holder: PlayerViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only updateChannels sends a payload, the Boolean true; any other payload falls back to a
        // full bind.
        val isNewLayout = payloads.filterIsInstance<Boolean>().isNotEmpty()
        if (isNewLayout) {
            val channel = channels[position]
            holder.bind(channel)
            playbackListener.onClickRefresh(channel)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun getItemCount(): Int = channels.size

    override fun onViewRecycled(holder: PlayerViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    fun updateChannels(newChannels: List<Pair<Int, ChannelHelper?>>) {
        val oldChannels = channels

        channels = if (isSingleView) {
            fillWithNulls(newChannels)
        } else {
            newChannels
        }

        // Removals are reported before the per-index pass, which walks only the new, shorter list.
        if (oldChannels.size > channels.size) {
            notifyPageRemoved(oldChannels.size)
        }

        channels.forEachIndexed { index, channel ->
            try {
                // An index past the end of the old list throws here and is reported as an
                // insertion instead.
                if (oldChannels[index] != channel) {
                    notifyItemChanged(index, true)
                }
            } catch (e: IndexOutOfBoundsException) {
                notifyItemInserted(index)
            }
        }

        if (isSingleView && channels.size != oldChannels.size) {
            playbackListener.onPagesChanged(channels.size)
        }
    }

    // Fills gaps in the channel order with empty slots and appends a trailing empty slot when none is free
    private fun fillWithNulls(list: List<Pair<Int, ChannelHelper?>>): List<Pair<Int, ChannelHelper?>> {
        val newList = list.toMutableList()
        val lastChannelOrder = list.lastOrNull()?.first ?: -1
        // Example: orders 0 and 2 give a size of 2 against 3 expected, so (1, null) is inserted at
        // index 1; orders 0 and 1 have no gap, so (2, null) is appended below.
        if (list.size != lastChannelOrder + 1) {
            IntRange(start = 0, endInclusive = lastChannelOrder).forEach { currentPosition ->
                if (currentPosition < newList[currentPosition].first) {
                    newList.add(currentPosition, Pair(currentPosition, null))
                }
            }
        }

        if (list.isEmpty() || newList.all { it.second != null }) {
            newList.add(Pair(newList.size, null))
        }
        return newList.toList()
    }

    private fun notifyPageRemoved(oldSize: Int) {
        // Notifies from the end downward so each removed position is still valid when it is
        // reported.
        for (position in oldSize - 1 downTo channels.size) {
            notifyItemRemoved(position)
        }
        // Only single view counts its items as pages; a grid page's cells are not pages.
        if (isSingleView) playbackListener.onPagesChanged(channels.size)
    }
}
