/*
 * Shows partition items in a RecyclerView and refreshes single rows with partial-update payloads
 * instead of full rebinds. Callers identify a row by the partition's own index, and
 * getPartitionItem maps that to an adapter position. setProcessingActivation and
 * onUpdatePartitionName change the shared item, then notify that row with a payload. handlePayload
 * turns each payload into a call on the row's holder.
 */
package br.com.pelretra.guardianrefactor.modules.partitions

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.amt.AlarmDevice
import br.com.pelretra.guardianrefactor.databinding.ItemPartitionBinding

class PartitionsListAdapter(
    private val items: List<PartitionItem>,
    private val callback: (
        partitionIndex: Int,
        operation: AlarmDevice.AlarmOperation
    ) -> Unit,
    private val listener: PartitionListener
) : RecyclerView.Adapter<PartitionViewHolder>() {

    /**
     * Set by onUpdatePartitionName and cleared once an UPDATE_NAME payload finds the matching
     * item.
     */
    private var partitionIndex: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PartitionViewHolder {
        val binding = ItemPartitionBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PartitionViewHolder(binding, callback, listener)
    }

    override fun onBindViewHolder(holder: PartitionViewHolder, position: Int) {
        items.getOrNull(position)?.let(holder::bind)
    }

    /**
     * The elvis branch runs only when takeIf returns null, meaning no PartitionPayload is present,
     * as with a plain notifyItemChanged. In that case the super call falls back to a full bind.
     */
    override fun onBindViewHolder(holder: PartitionViewHolder, position: Int, payloads: MutableList<Any>) {
        payloads.mapNotNull { it as? PartitionPayload }
            .takeIf { it.isNotEmpty() }
            ?.forEach { handlePayload(it, position, holder) }
            ?: super.onBindViewHolder(holder, position, payloads)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Calling unbind here and in onFailedToRecycleView means it runs whether or not the view is
     * recycled successfully.
     */
    override fun onViewRecycled(holder: PartitionViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun onFailedToRecycleView(holder: PartitionViewHolder): Boolean {
        holder.unbind()
        return super.onFailedToRecycleView(holder)
    }

    /**
     * A null operation clears the item's flag and sends STOP_LOADING. Any other operation is
     * stored on the item for handlePayload to read back. Unknown partition indexes are ignored.
     */
    fun setProcessingActivation(partitionIndex: Int, operation: AlarmDevice.AlarmOperation?) {
        getPartitionItem(partitionIndex)?.let { (index, item) ->
            val payload = when (operation) {
                null -> {
                    item.isProcessingActivation = null
                    PartitionPayload.STOP_LOADING
                }
                else -> {
                    item.isProcessingActivation = operation
                    PartitionPayload.LOADING
                }
            }
            notifyItemChanged(index, payload)
        }
    }

    fun onUpdatePartitionName(partitionIndex: Int, name: String) {
        getPartitionItem(partitionIndex)?.let { (index, item) ->
            this.partitionIndex = partitionIndex
            item.friendlyName = name
            notifyItemChanged(index, PartitionPayload.UPDATE_NAME)
        }
    }

    /**
     * Matches on PartitionItem.index rather than list position. For items with indexes [3, 5],
     * getPartitionItem(5) returns (1, item), and any unmatched index returns null.
     */
    private fun getPartitionItem(partitionIndex: Int): Pair<Int, PartitionItem>? {
        var indexOfPartition = items.indexOfFirst { it.index == partitionIndex }

        return when (indexOfPartition) {
            -1 -> null
            else -> Pair(indexOfPartition, items[indexOfPartition])
        }
    }

    private fun handlePayload(payload: PartitionPayload, position: Int, holder: PartitionViewHolder) {
        when (payload) {
            PartitionPayload.LOADING -> {
                // The operation is read at bind time, so if STOP_LOADING has already cleared it,
                // no loading starts.
                items.getOrNull(position)?.isProcessingActivation?.let {
                    holder.runActivationLoading(it)
                }
            }
            PartitionPayload.STOP_LOADING -> {
                holder.stopActivationLoading()
            }
            PartitionPayload.UPDATE_NAME -> {
                // Looks up the row through the stored partitionIndex rather than through position.
                partitionIndex?.let {
                    getPartitionItem(it)?.let { (index, item) ->
                        if (item?.friendlyName == null) return@let

                        partitionIndex = null
                        holder.updateName()
                    }
                }
            }
            else -> {}
        }
    }
}
