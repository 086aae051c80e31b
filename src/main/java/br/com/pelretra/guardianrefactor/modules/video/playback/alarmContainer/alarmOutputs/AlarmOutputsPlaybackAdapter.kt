/*
 * Shows alarm output devices as expandable rows and moves a single expanded row through
 * expandedDevicePosition. Its setter flips isExpanded on the affected items and sends an
 * AlarmConfigItemsPayload. The payload bind turns that into a refresh of only the expand state
 * rather than a full bind.
 */
package br.com.pelretra.guardianrefactor.modules.video.playback.alarmContainer.alarmOutputs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmOutputsListSubtitleBinding
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.AlarmOutputsListener
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem

class AlarmOutputsPlaybackAdapter(
    private val listener: AlarmOutputsListener
) : RecyclerView.Adapter<AlarmOutputsPlaybackViewHolder>() {

    var alarmOutputItemList = mutableListOf<AlarmOutputItem>()
    /**
     * Every row's nested outputs list shares this pool, so output item views can move between rows
     * instead of being inflated for each row.
     */
    private val outputsRecyclerPool = RecyclerView.RecycledViewPool()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmOutputsPlaybackViewHolder {
        return AlarmOutputsPlaybackViewHolder(
            binding = ItemAlarmOutputsListSubtitleBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            outputsRecyclerPool = outputsRecyclerPool,
            listener = listener
        )
    }

    override fun onBindViewHolder(holder: AlarmOutputsPlaybackViewHolder, position: Int) {
        holder.bind(alarmOutputItemList[position])
    }

    override fun onBindViewHolder(holder: AlarmOutputsPlaybackViewHolder, position: Int, payloads: MutableList<Any>) {
        // The payload's value is not read. The holder takes the state from the item's isExpanded,
        // which the setter has already changed. Without a matching payload, super falls back to
        // the full bind above.
        val partialUpdates = payloads.filterIsInstance<AlarmConfigItemsPayload>()

        when {
            partialUpdates.isNotEmpty() -> {
                partialUpdates.forEach { _ ->
                    holder.setupExpandedOrCollapsedState(alarmOutputItemList[position])
                }
            }
            else -> super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewRecycled(holder: AlarmOutputsPlaybackViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun getItemCount() = alarmOutputItemList.size

    fun updateOutputsList(newList: MutableList<AlarmOutputItem>) {
        // The list is kept by reference, not copied, so later isExpanded changes write into the
        // caller's list.
        this.alarmOutputItemList = newList
        notifyDataSetChanged()
    }

    private fun getInitialExpandedDevicePosition() = alarmOutputItemList.indexOfFirst { it.isExpanded }.takeIf { it != -1 }


    enum class AlarmConfigItemsPayload {
        ITEM_EXPANDED,
        ITEM_COLLAPSED
    }

    private fun collapseDeviceInPosition(position: Int?) {
        if (position == null) return

        alarmOutputItemList[position].isExpanded = false
        notifyItemChanged(position, AlarmConfigItemsPayload.ITEM_COLLAPSED)
    }

    /**
     * For old 2 and new 5, row 2 is collapsed, row 5 is expanded, and 5 becomes the stored
     * position. Either side may be null.
     */
    private fun changeExpandedDevice(oldPosition: Int?, newPosition: Int?): Int? {
        if (oldPosition != null) {
            alarmOutputItemList[oldPosition].isExpanded = false
            notifyItemChanged(oldPosition, AlarmConfigItemsPayload.ITEM_COLLAPSED)
        }

        if (newPosition != null) {
            alarmOutputItemList[newPosition].isExpanded = true
            notifyItemChanged(newPosition, AlarmConfigItemsPayload.ITEM_EXPANDED)
        }

        return newPosition
    }

    // Selecting the already expanded position collapses it; otherwise the expansion moves to the new position
    var expandedDevicePosition: Int? = getInitialExpandedDevicePosition()
        set(newPosition) {
            // With 3 stored, setting 3 collapses row 3 and stores null. Setting null collapses row
            // 3 through changeExpandedDevice and also stores null.
            field = when (newPosition) {
                field -> {
                    collapseDeviceInPosition(newPosition)
                    null
                }
                else -> changeExpandedDevice(field, newPosition)
            }
        }
}
