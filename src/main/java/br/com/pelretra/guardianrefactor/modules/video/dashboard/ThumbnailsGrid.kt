/*
 * A view holder that shows one page of channel thumbnails as a nested grid. The inner list is set
 * up once at construction, and each bind attaches the shared recycled-view pool, builds a grid
 * sized to the page, refreshes the holder's single adapter and attaches it. Unbind detaches that
 * adapter, so bind must run again before the grid shows anything.
 */
package br.com.pelretra.guardianrefactor.modules.video.dashboard

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemImageListBinding
import br.com.pelretra.guardianrefactor.modules.dashboard.fragments.home.HomeListener
import br.com.pelretra.guardianrefactor.utils.decorators.ThumbnailDecorator
import br.com.pelretra.guardianrefactor.utils.viewholders.Unbindable
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

class ThumbnailsGrid(
    private val binding: ItemImageListBinding,
    bookmarkId: Int? = null,
    isFromBookmark: Boolean,
    devicePosition: Int? = null
) : RecyclerView.ViewHolder(binding.root), Unbindable {

    private val thumbnailsAdapter = ThumbnailsAdapter(bookmarkId, devicePosition, isFromBookmark)

    init {
        with(binding.rvPlayers) {
            addItemDecoration(ThumbnailDecorator(4))
            setHasFixedSize(true)
            isNestedScrollingEnabled = false
            itemAnimator = null
        }
    }

    fun bind(
      videoRecyclerPool: RecyclerView.RecycledViewPool,
      cardListener: HomeListener.VideoCardListener?,
      currentPage: List<ChannelPair>
    ) {
        // More than one channel gives two columns and exactly one gives a single full-width
        // column, so three channels fill a 2-then-1 layout.
        val columns = if (currentPage.size > 1) 2 else currentPage.size
        val rvPlayers = binding.rvPlayers

        rvPlayers.apply {
            setRecycledViewPool(videoRecyclerPool)
            // A new layout manager is built on every bind so that the column count follows the
            // page now shown.
            layoutManager = GridLayoutManager(itemView.context, columns).apply {
                initialPrefetchItemCount = 4
            }
        }
        // The adapter gets the new page and listener before it is attached, so it never shows the
        // previous page's data.
        thumbnailsAdapter.updateThumbnails(currentPage, cardListener)
        rvPlayers.adapter = thumbnailsAdapter
    }

    override fun unbind() {
        // Libera o adapter do RecyclerView
        binding.rvPlayers.adapter = null
    }
}
