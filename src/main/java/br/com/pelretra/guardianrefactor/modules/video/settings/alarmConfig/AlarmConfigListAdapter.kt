package br.com.pelretra.guardianrefactor.modules.video.settings.alarmConfig

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import br.com.pelretra.guardianrefactor.databinding.ItemAlarmOutputsListDefaultBinding
import br.com.pelretra.guardianrefactor.modules.video.alarmOutputs.utils.AlarmOutputItem

/**
 * One row per AlarmOutputItem. At most one row is expanded at a time, tracked by
 * expandedDevicePosition.
 */
class AlarmConfigListAdapter(
    var alarmOutputItemList: List<AlarmOutputItem>,
    private val listener: AlarmConfigListener
) :
    RecyclerView.Adapter<AlarmConfigViewHolder>() {

    //region COMPANION AND HELPER OBJECTS

    /**
     * We use a shared pool so nested recyclerviews can get views more
     * easily
     */
    private val outputsRecyclerPool = RecyclerView.RecycledViewPool()

    /**
     * Easy way to expand or collapse devices. Collapsing devices includes
     * applying a payload (see AlarmConfigItemsPayload)
     */
    var expandedDevicePosition: Int? = getInitialExpandedDevicePosition()
        set(value) {
            // Assigning the current position toggles it closed. With 2 open, setting 2 collapses 2
            // and stores null. Setting 4 collapses 2, expands 4 and stores 4.
            field = if (value == field) {
                collapseDeviceInPosition(value)
                null
            } else {
                changeExpandedDevice(field, value)
            }
        }

    /**
     * Used to indicate that we will apply a partially expanded or
     * collapsed animation to the view.
     */
    enum class AlarmConfigItemsPayload {
        ITEM_EXPANDED,
        ITEM_COLLAPSED
    }

    //endregion

    //region OVERRIDDEN METHODS

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmConfigViewHolder {
        val binding = ItemAlarmOutputsListDefaultBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)

        return AlarmConfigViewHolder(
            binding,
            outputsRecyclerPool,
            listener
        )
    }

    override fun onBindViewHolder(holder: AlarmConfigViewHolder, position: Int) {
        holder.bind(alarmOutputItemList[position])
    }

    override fun onBindViewHolder(
        holder: AlarmConfigViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Payloads of other types are ignored. If none of ours remain, super falls back to a full
        // bind.
        val payloadsList =
            payloads.filterIsInstance<AlarmConfigItemsPayload>()

        if (payloadsList.isNotEmpty()) {
            // Every payload triggers the same call. The item's isExpanded is already updated
            // before notifying, so the holder just reads it.
            for (payload in payloadsList) {
                // to animate the opening and closure of
                // the views, without reinflating them
                holder.setupExpandedOrCollapsedState(alarmOutputItemList[position])
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onViewRecycled(holder: AlarmConfigViewHolder) {
        // Lets the holder let go of its item before the view is reused for another row.
        holder.unbind()
        super.onViewRecycled(holder)
    }

    override fun getItemCount() = alarmOutputItemList.size

    //endregion

    //region AUXILIARY METHODS

    private fun collapseDeviceInPosition(firstPosition: Int?) {
        if (firstPosition != null) {
            // Item state changes before notifyItemChanged, so the payload bind sees the new value.
            alarmOutputItemList[firstPosition].isExpanded = false
            notifyItemChanged(firstPosition, AlarmConfigItemsPayload.ITEM_COLLAPSED)
        }
    }

    private fun changeExpandedDevice(firstPosition: Int?, secondPosition: Int?): Int? {
        if (firstPosition != null) {
            alarmOutputItemList[firstPosition].isExpanded = false
            notifyItemChanged(firstPosition, AlarmConfigItemsPayload.ITEM_COLLAPSED)
        }

        if (secondPosition != null) {
            alarmOutputItemList[secondPosition].isExpanded = true
            notifyItemChanged(secondPosition, AlarmConfigItemsPayload.ITEM_EXPANDED)
        }

        return secondPosition
    }

    private fun getInitialExpandedDevicePosition(): Int? {
        val expandedIndex = alarmOutputItemList.indexOfFirst { it.isExpanded }

        // indexOfFirst returns -1 when no item is expanded, which is mapped to null.
        return if (expandedIndex == -1) null else expandedIndex
    }

    //endregion

}
