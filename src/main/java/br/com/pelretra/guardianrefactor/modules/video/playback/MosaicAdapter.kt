/*
 * Splits numbered channel slots into pages for a pager, where each adapter item is one page of
 * pageSize slots bound to a PlayersGrid. Incoming channels are gap-filled and padded with empty
 * slots first, and pages chunks that list again on every access. updateChannels swaps the list,
 * reports added or removed pages, and sends each changed page its slot list as a payload, so the
 * grid updates channels in place instead of rebinding. The listener gets the page count on
 * creation and whenever it changes.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemImageListBinding
import br.com.pelretra.guardianrefactor.modules.video.playback.utils.ChannelHelper

internal class MosaicAdapter(
    channels: List<Pair<Int, ChannelHelper?>>,
    private val pageSize: Int,
    private val playbackListener: PlaybackListener
): RecyclerView.Adapter<PlayersGrid>() {

    private var allChannels = channels.fillWithNulls()

    /**
     * Recomputed on each access, so it always matches the current allChannels.
     */
    private val pages get() = allChannels.chunked(pageSize)

    init {
        playbackListener.onPagesChanged(totalPages)
    }

    private val totalPages get() = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayersGrid {
        val binding = ItemImageListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlayersGrid(binding, playbackListener)
    }

    override fun onBindViewHolder(holder: PlayersGrid, position: Int) {
        val items = pages[position]
        holder.bind(items)
    }

    /**
     * List payloads from updateChannels refresh the grid's channels in place. A list holding any
     * non-Pair item is passed on as empty, and with no list payload a full bind happens instead.
     */
    override fun onBindViewHolder(holder: PlayersGrid, position: Int, payloads: MutableList<Any>) {
        payloads
            .mapNotNull { if (it is List<*>) it else null  }
            .takeIf { it.isNotEmpty() }
            ?.forEach {
                holder.updateChannels(
                    if (it.all { item -> item is Pair<*, *>})
                        it as List<Pair<Int, ChannelHelper?>>
                    else
                        emptyList()
                )
            } ?: super.onBindViewHolder(holder, position, payloads)
    }

    override fun onViewRecycled(holder: PlayersGrid) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: PlayersGrid): Boolean {
        holder.unbind()
        return super.onFailedToRecycleView(holder)
    }

    override fun getItemCount(): Int = pages.size

    /***
     * This method will notify the grid only the pages whose items have changed
     */
    fun updateChannels(newChannels: List<Pair<Int, ChannelHelper?>>) {
        val oldTotalPages = pages.size
        val oldChannels = allChannels
        allChannels = newChannels.fillWithNulls()
        if (oldTotalPages < totalPages)
            notifyPagesInserted(oldTotalPages)
        else if (oldTotalPages > totalPages)
            notifyPageRemoved(oldTotalPages)
        allChannels.forEachIndexed { index, pair ->
            try {
                // Compares helpers slot by slot, so a page with several changed slots is notified
                // once per changed slot. Slots past the old list's end throw and are skipped.
                if (pair.second != oldChannels[index].second) {
                    val page = index.getPage()
                    val updatePayload: List<Pair<Int, ChannelHelper?>> = pages[page]
                    notifyItemChanged(page, updatePayload)
                }
            } catch (e: IndexOutOfBoundsException) {
                // The old list is shorter, nothing to compare with
            }
        }
    }

    /**
     * Maps a slot index to its page: index 9 with pageSize 4 is page 2.
     */
    fun Int.getPage(): Int {
        return this / pageSize
    }

    // Fills the gaps in the channel numbering and pads the last page with empty slots
    private fun List<Pair<Int, ChannelHelper?>>.fillWithNulls(): List<Pair<Int, ChannelHelper?>> {
        return this.toMutableList().also {
            val lastIndex = this.lastOrNull()?.first ?: -1
            // Assumes the pairs are sorted by number. For [(0,a),(2,b)], the slot (1,null) is
            // inserted before (2,b).
            if(this.size != lastIndex+1 && lastIndex >= 0) {
                for (i in 0..lastIndex) {
                    if (i < it[i].first)
                        it.add(i, Pair(i, null))
                }
            }
            // Pads to a multiple of pageSize, and adds a whole empty page when no empty slot
            // exists. With pageSize 4, three channels become four slots, four full channels become
            // eight, and an empty list becomes four empty slots.
            do {
                if (it.size % pageSize != 0 || it.none { it.second == null })
                    it.add(Pair(it.size, null))
                else
                    break
            } while (it.size % pageSize != 0)
        }
    }

    private fun notifyPagesInserted(oldTotalPages: Int) {
        for (i in oldTotalPages until totalPages) {
            notifyItemInserted(i)
        }

        playbackListener.onPagesChanged(totalPages)
    }

    private fun notifyPageRemoved(oldTotalPages: Int) {
        for (i in oldTotalPages-1 downTo totalPages) {
            notifyItemRemoved(i)
        }

        playbackListener.onPagesChanged(totalPages)
    }
}
