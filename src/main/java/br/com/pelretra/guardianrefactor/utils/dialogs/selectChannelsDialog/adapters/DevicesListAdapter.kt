/*
 * Shows devices as expandable cards, each bound to the channel list stored under one map key.
 * Expansion state lives only in expandedDevicePositionList. handleExpansion edits that set and
 * calls notifyItemChanged, and the rebind then reads the card's new isExpanded flag. In
 * single-selection mode, opening a card first closes the open one.
 */
package br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemSelectChannelsCardBinding
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelListItem
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.utils.ChannelsListInterface
import br.com.pelretra.guardianrefactor.utils.dialogs.selectChannelsDialog.viewHolders.DeviceViewHolder

class DevicesListAdapter(
    private val items: Map<String, List<ChannelListItem>>,
    private val isSingleSelection: Boolean,
    private val listener: ChannelsListInterface,
): RecyclerView.Adapter<DeviceViewHolder>() {
    /**
     * Holds positions rather than keys, so it stays right only while the map's order and size stay
     * fixed.
     */
    private val expandedDevicePositionList = mutableSetOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val binding = ItemSelectChannelsCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return DeviceViewHolder(
            binding = binding,
            listener = listener
        )
    }

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        // Position n shows the nth entry in the map's iteration order.
        holder.bind(
            items = items.entries.elementAt(position).value,
            isExpanded = expandedDevicePositionList.contains(position)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null position changes nothing. With card 2 open in single-selection mode,
     * handleExpansion(5, true) collapses and refreshes 2, then expands and refreshes 5.
     */
    fun handleExpansion(position: Int?, shouldExpand: Boolean) {
        if(!shouldExpand) {
            collapseDeviceInPosition(position)
        } else if (isSingleSelection && shouldExpand) {
            collapseDeviceInPosition(expandedDevicePositionList.firstOrNull())
            expandDeviceInPosition(position)
        } else {
            expandDeviceInPosition(position)
        }
    }

    override fun onViewRecycled(holder: DeviceViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    private fun collapseDeviceInPosition(position: Int?) {
        position?.let {
            expandedDevicePositionList.remove(it)
            notifyItemChanged(it)
        }
    }

    private fun expandDeviceInPosition(position: Int?) {
        position?.let {
            expandedDevicePositionList.add(it)
            notifyItemChanged(it)
        }
    }

}
