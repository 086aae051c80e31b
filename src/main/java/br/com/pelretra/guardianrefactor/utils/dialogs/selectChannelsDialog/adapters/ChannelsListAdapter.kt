/*
 * Shows a fixed list of channel rows, one ChannelViewHolder per ChannelListItem. Each holder is
 * inflated from the channel row layout and given the shared listener. Binding passes the holder
 * the item at its adapter position. Holders are unbound both when RecyclerView recycles them and
 * when it fails to recycle them.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemChannelToSelectBinding
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelListItem
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelsListInterface
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.viewHolders.ChannelViewHolder
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

class ChannelsListAdapter(private val items: List<ChannelListItem>, private val listener:ChannelsListInterface): RecyclerView.Adapter<ChannelViewHolder>() {

    private companion object : DiffUtil.ItemCallback<ChannelPair>() {
        override fun areItemsTheSame(
            oldItem: ChannelPair,
            newItem: ChannelPair,
        ): Boolean {
            return oldItem == newItem
        }

        override fun areContentsTheSame(oldItem: ChannelPair, newItem: ChannelPair): Boolean {
            return oldItem.channelIndex == newItem.channelIndex &&
                    oldItem.deviceId == newItem.deviceId
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder {

        val binding = ItemChannelToSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ChannelViewHolder(
            binding = binding,
            listener = listener,
        )
    }

    /**
     * The position is always below getItemCount, which reads this same list, so the index stays in
     * range.
     */
    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * Calls unbind before the base handling runs, so the holder lets go of its item before the
     * pool can reuse it.
     */
    override fun onViewRecycled(holder: ChannelViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    /**
     * Unbinds here too, because a view that fails to recycle never reaches onViewRecycled. The
     * base result is returned unchanged and decides whether the view is recycled anyway.
     */
    override fun onFailedToRecycleView(holder: ChannelViewHolder): Boolean {
        holder.unbind()
        return super.onFailedToRecycleView(holder)
    }

    override fun getItemCount(): Int {
        return items.size
    }

}
