/*
 * Splits a flat channel list into pages of four and shows each page through a ThumbnailsGrid
 * holder. Every holder is given the same RecycledViewPool when it is bound. Until updateItems is
 * called, the adapter has no pages and reports zero items. updateItems replaces the pages and the
 * listener together and sends range notifications instead of a full refresh. Recycled holders are
 * unbound before the default recycling runs.
 */
package br.com.pelretra.guardianrefactor.modules.video.dashboard

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemImageListBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

class ThumbnailPagesAdapter(
    private val videoRecyclerPool: RecyclerView.RecycledViewPool,
    private val bookmarkId: Int? = null,
    private val isFromBookmark: Boolean = false,
    private val devicePosition: Int? = null,
) : RecyclerView.Adapter<ThumbnailsGrid>() {

    private var cardListener: HomeListener.VideoCardListener? = null
    /**
     * This stays null until the first updateItems call.
     */
    private var pages: List<List<ChannelPair>>? = null

    companion object {
        private const val PAGE_SIZE = 4
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ThumbnailsGrid {
        val binding =
            ItemImageListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ThumbnailsGrid(binding, bookmarkId, isFromBookmark, devicePosition)
    }

    override fun onBindViewHolder(holder: ThumbnailsGrid, position: Int) {
        // A position past the end of the page list leaves the holder as it was.
        val page = pages?.getOrNull(position)

        if (page != null) {
            holder.bind(videoRecyclerPool, cardListener, page)
        }
    }

    override fun getItemCount(): Int = pages?.size ?: 0

    override fun onViewRecycled(holder: ThumbnailsGrid) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    fun updateItems(
        channelModels: List<ChannelPair>,
        cardListener: HomeListener.VideoCardListener,
    ) {
        val oldCount = itemCount
        pages = channelModels.chunked(PAGE_SIZE)
        this.cardListener = cardListener
        // Pages both lists hold are reported as changed, the rest as inserted or removed.
        notifyItemRangeChanged(0, minOf(oldCount, itemCount))
        // For example, 3 old pages and 5 channels give 2 new pages, so pages 0 to 1 are reported
        // as changed and one page is removed at index 2. Equal counts send a removal of zero
        // items.
        if (itemCount > oldCount) notifyItemRangeInserted(oldCount, itemCount - oldCount)
        else notifyItemRangeRemoved(itemCount, oldCount - itemCount)
    }
}
