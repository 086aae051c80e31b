/*
 * Shows a list of channels as a grid by nesting a RecyclerView that gets a fresh PlayersAdapter in
 * its non-single-view mode. bind must run before updateChannels, because unbind clears the adapter
 * and updateChannels casts it to PlayersAdapter.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.R
import br.com.pelretra.guardianrefactor.databinding.ItemImageListBinding
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable

import kotlin.math.sqrt

class PlayersGrid(
    private val binding: ItemImageListBinding,
    private val playbackListener: PlaybackListener
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    init {
        binding.rvPlayers.apply {
            setBackgroundColor(itemView.context.getColor(R.color.video_player_background))
            setHasFixedSize(true)
        }
    }

    fun bind(channels: List<Pair<Int, ChannelHelper?>>) {
        // The span is the floored square root of the channel count: 4 channels give 2 columns, 5
        // give 2 and 9 give 3.
        val spanCount = sqrt(channels.size.toFloat()).toInt()

        binding.rvPlayers.apply {
            adapter = PlayersAdapter(channels.toMutableList(), playbackListener)
            (layoutManager as GridLayoutManager).spanCount = spanCount
        }
    }

    fun updateChannels(channels: List<Pair<Int, ChannelHelper?>>) {
        (binding.rvPlayers.adapter as PlayersAdapter).updateChannels(channels)
    }

    override fun unbind() {
        binding.rvPlayers.adapter = null
    }
}
