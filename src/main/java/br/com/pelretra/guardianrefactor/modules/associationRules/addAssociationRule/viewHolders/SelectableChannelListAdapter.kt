/*
 * Lists selectable channels in ChannelViewHolder rows, in the order of the list last passed to
 * setVideoChannelsList. A selection change sent through setChannelSelected travels as a Boolean
 * payload, so only the row's selected-state views change, while any other change rebinds the row
 * in full. A recycled row, or one that fails to recycle, is unbound so its subscriptions and
 * bitmap are released.
 */
package br.com.pelretra.guardianrefactor.modules.associationRules.addAssociationRule.viewHolders

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemChannelToSelectBinding
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelsListInterface
import br.com.pelretra.guardianrefactor.video.models.ChannelPair

class SelectableChannelListAdapter(
    private val listener: ChannelsListInterface,
) : RecyclerView.Adapter<ChannelViewHolder>() {
    /**
     * mutableSetOf keeps insertion order, so elementAt and indexOf match adapter positions. Items
     * that are equal to each other appear only once.
     */
    private var channels: MutableSet<ChannelListItem> = mutableSetOf()
    private var deviceId: String = ""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChannelViewHolder =
        ItemChannelToSelectBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        ).run {
            ChannelViewHolder(this, listener)
        }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int) {
        holder.bind(channels.elementAt(position))
    }

    override fun onBindViewHolder(holder: ChannelViewHolder, position: Int, payloads: MutableList<Any>) {
        // Booleans are applied in order, so the last one decides the state. With no Boolean
        // payload, the base class falls back to the full onBindViewHolder.
        payloads.filterIsInstance<Boolean>().let { isSelectedList->
            if (isSelectedList.isNotEmpty()) isSelectedList.forEach(holder::updateSelectedState)
            else super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewRecycled(holder: ChannelViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: ChannelViewHolder): Boolean {
        holder.unbind()
        // The holder is released here as well, and the default answer is returned unchanged.
        return super.onFailedToRecycleView(holder)
    }

    override fun getItemCount(): Int = channels.size

    /**
     * Sends the item's current isSelected as the payload, and an unknown pair is ignored. Example:
     * if the pair at position 3 has isSelected true, this calls notifyItemChanged(3, true), and
     * only updateSelectedState(true) runs for that row.
     */
    fun setChannelSelected(channelPair: ChannelPair) {
        channels.firstOrNull { channelPair == it.channelPair }?.let { channelListItem ->
            notifyItemChanged(channels.indexOf(channelListItem), channelListItem.isSelected)
        }
    }

    /**
     * No change is announced here, so rows already shown keep their old data until the adapter is
     * notified.
     */
    fun setVideoChannelsList(deviceId: String, channels: List<ChannelListItem>) {
        this.deviceId = deviceId
        this.channels = channels.toMutableSet()
    }

    private companion object : DiffUtil.ItemCallback<ChannelPair>() {
        override fun areItemsTheSame(oldItem: ChannelPair, newItem: ChannelPair): Boolean =
            oldItem == newItem

        override fun areContentsTheSame(oldItem: ChannelPair, newItem: ChannelPair): Boolean =
            oldItem.channelIndex == newItem.channelIndex && oldItem.deviceId == newItem.deviceId
    }
}
