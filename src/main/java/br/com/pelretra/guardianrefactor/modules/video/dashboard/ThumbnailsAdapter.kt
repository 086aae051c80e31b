/*
 * Shows a flat list of channel pairs, with one ThumbnailViewHolder for each pair. updateThumbnails
 * swaps the list and the listener and refreshes every row at once. Recycled holders release their
 * player before the default recycling runs.
 */
package br.com.pelretra.guardianrefactor.modules.video.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemThumbnailBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

class ThumbnailsAdapter(
    private val bookmarkId: Int? = null,
    private val devicePosition: Int? = null,
    private val isFromBookmark: Boolean
) : RecyclerView.Adapter<ThumbnailViewHolder>() {

    private var channelPairs: List<ChannelPair> = emptyList()
    private var cardListener: HomeListener.VideoCardListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailViewHolder {
        val binding = ItemThumbnailBinding.inflate(LayoutInflater.from(parent.context))
        // Each holder keeps the listener that was set at the moment it was created.
        return ThumbnailViewHolder(binding, cardListener, bookmarkId, isFromBookmark, devicePosition)
    }

    override fun onBindViewHolder(holder: ThumbnailViewHolder, position: Int) {
        // The adapter's bookmarkId is passed again on every bind, in addition to the value the
        // holder received at construction.
        holder.bind(channelPairs[position], bookmarkId)
    }

    override fun getItemCount(): Int = channelPairs.size

    override fun onViewRecycled(holder: ThumbnailViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    fun updateThumbnails(
        pairs: List<ChannelPair>,
        cardListener: HomeListener.VideoCardListener?
    ) {
        channelPairs = pairs
        this.cardListener = cardListener
        notifyDataSetChanged()
    }
}
