/*
 * Binds alarm output devices into rows where at most one row is expanded at a time. The expanded
 * index lives in expandedDevicePosition, whose setter flips the item's isExpanded flag and sends
 * partial-change payloads, so only the arrow and the nested list are redrawn. All rows share one
 * recycled view pool for their nested output lists.
 */
package br.com.pelretra.guardianrefactor.modules.video.alarmOutputs

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.pelretra.guardianrefactor.databinding.ItemAlarmOutputsListDefaultBinding
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem

class AlarmOutputsAdapter(
    private var alarmOutputItemList: List<AlarmOutputItem>,
    private val listener: AlarmOutputsListener
) : RecyclerView.Adapter<AlarmOutputsViewHolder>() {

    /**
     * Shared by every row's nested list so inner item views can be reused across rows.
     */
    private val outputsRecyclerPool = RecyclerView.RecycledViewPool()

    var expandedDevicePosition: Int? = null
        set(value) {
            // Setting the current value again toggles it off: with 3 expanded, assigning 3
            // collapses row 3 and stores null, while assigning 5 collapses 3, expands 5 and stores
            // 5.
            if (value == field) {
                collapseDeviceInPosition(value)
                field = null
            } else {
                field = changeExpandedDevice(field, value)
            }
        }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AlarmOutputsViewHolder {
        val binding = ItemAlarmOutputsListDefaultBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return AlarmOutputsViewHolder(binding, outputsRecyclerPool, listener)
    }

    override fun onBindViewHolder(holder: AlarmOutputsViewHolder, position: Int) {
        holder.bind(alarmOutputItemList[position])
    }

    override fun onBindViewHolder(
        holder: AlarmOutputsViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only this enum's payloads take the light path; any other payload, or none, falls back to
        // a full bind.
        val payloadsList = payloads.mapNotNull { it as? AlarmConfigItemsPayload }
        if (payloadsList.isNotEmpty()) {
            for (payload in payloadsList) {
                holder.setupExpandedOrCollapsedState(alarmOutputItemList[position])
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewRecycled(holder: AlarmOutputsViewHolder) {
        holder.unbind()
        super.onViewRecycled(holder)
    }

    private fun collapseDeviceInPosition(
        oldPosition: Int?
    ) {
        oldPosition?.let { old ->
            alarmOutputItemList[old].isExpanded = false
            notifyItemChanged(old, AlarmConfigItemsPayload.ITEM_COLLAPSED)
        }
    }

    /**
     * Both positions must be valid indices of the list or the lookup throws; a null position is
     * skipped.
     */
    private fun changeExpandedDevice(
        oldPosition: Int?,
        newPosition: Int?,
    ): Int? {
        oldPosition?.let { old ->
            alarmOutputItemList[old].isExpanded = false
            notifyItemChanged(old, AlarmConfigItemsPayload.ITEM_COLLAPSED)
        }

        newPosition?.let { new ->
            alarmOutputItemList[new].isExpanded = true
            notifyItemChanged(new, AlarmConfigItemsPayload.ITEM_EXPANDED)
        }
        return newPosition
    }

    override fun getItemCount() = alarmOutputItemList.size

    enum class AlarmConfigItemsPayload {
        ITEM_EXPANDED,
        ITEM_COLLAPSED
    }
}
